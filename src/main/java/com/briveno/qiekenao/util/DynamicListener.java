/*
 * Every method here has an empty body, so a subclass overrides only the events it needs and
 * ignores the rest. DynamicUtil calls the matching method once a request succeeds, passing back
 * the positions and ids its caller supplied. The thread and post callbacks carry only list
 * positions. The feed callbacks also carry the list's tab type and the feed id, so one listener
 * can serve several tabs.
 */
package com.briveno.qiekenao.util;

import com.briveno.qknbasic.api.entity.Comment;

import java.util.List;

/**
 * Abstract although it declares no abstract methods, so it must be subclassed before an instance
 * can be handed to DynamicUtil.
 */
public abstract class DynamicListener  {
	
	public void addGood(int feedPosition){};
	public void addTop(int feedPosition){};
	/**
	 * DynamicUtil.delTop calls this lower-case name, so an override spelled delTop would never
	 * run.
	 */
	public void deltop(int feedPosition){};
	//删除动态
	public void delDy(int feedPosition){};
	public void addFavorite(int feedPosition){};
	public void delFavorite(int feedPosition){};
	/**
	 * Takes no position, so the listener cannot tell which item was reported;
	 * report(int,int,String) below is the feed variant.
	 */
	public void report(){};
	public void addLike(int feedPosition){};
	public void delLike(int feedPosition){};
	
	public void browseCount(int feedPosition){};
	
	public void commReplyClick(int postPosition){};
	//评论删除点击
	public void commentDelClick(int postPosition){};
	//评论删除成功
	public void commentDelSuccess(int postPosition){};
	
	//二级回复删除成功回调
	public void replyToReplyDelSuc(int postPosition,int commPosition){};
	
	//添加评论成功
	public void addComOrReplySuc(String replyid,String replyuserid,int postPosition,Comment comment){};
	//二级回复点击
	public void replyToReplyClick(int postPosition,String nickName,String postid,String replyid,String replyuserid){};
	//删除二级回复
	public void replyToReplyDel(String cmtid,int postPosition,int commPosition){};
	//点击评论回复人的昵称
	public void comNickClick(String userId){};
	//点击评论回复二级人的昵称
	public void comReplNickClick(String replyUserId){};
	//当前动态改变评论顺序
	public void feedComSequence(int feedPosition,int order){};
	//动态详情返回改变回复个数
	public void replyCount(int feedPosition){};
	
	//动态列表（feed）的回调：type 是列表的标签页，position 是动态在列表中的位置
	public void like(int type,int position,String feedId){};
	public void cancelLike(int type,int position,String feedId){};
	public void favorite(int type,int position,String feedId){};
	public void cancelFavorite(int type,int position,String feedId){};
	public void trans(int type,int position,String feedId){};
	public void report(int type,int position,String feedId){};
	public void deleteSubject(int type,int position,String feedId){};
	public void deleteComment(int type,int feedPosition,int feedComPosition,String cmtId){};
	public void addCommentOrReply(int type,int position,Comment comment){};
	public void getMoreCommentList(int type,String feedId,int feedPosition,List<Comment> list){};
	public void onHotHellNumber(int type,int position,String totalComment,String feedId){};
	public void ComContentClick(int type,String feedId,int feedPositon,int feedCommPosition,String feedCommUserId){};
}
