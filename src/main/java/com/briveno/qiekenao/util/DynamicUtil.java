/*
 * Turns each user action on a thread, post or feed item into one static call that sends the
 * request, shows a toast for the outcome and, only on success, reports back through a
 * DynamicListener. Most methods share the same three-branch ResultCallback: success shows a
 * message and calls the listener, a server error shows err.error_msg, and an exception shows the
 * network-error string. Because failures never reach the listener, a caller that updates its list
 * should do so in the listener rather than right after the call. Positions are never read here;
 * they only travel to the listener.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.PostApi;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.io.UnsupportedEncodingException;

/**
 * Holds no state. Each method needs a Context to reach the API singletons, and a non-null
 * callback, since every success branch calls it without a check.
 */
public class DynamicUtil {
	
	//对动态的点赞
	public static void addGood (final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// The thread wrappers below all use dyDetailInter and differ only in the integer action
		// code, the success message and which listener method they call; this one passes 2 and
		// ends in addGood.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 2,new ResultCallback<Void>() {
			
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.operator_success, Toast.LENGTH_SHORT);
				// feedPosition is captured from the outer call and returned unchanged, so the
				// caller can find the same row again when the asynchronous response arrives.
				callback.addGood(feedPosition);
				return;
			}
			
			@Override
			public void onEntityError(Result<Void> err) {
				// A rejection from the server shows the server's own message and leaves the
				// listener uncalled, so the caller's state stays as it was.
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onException(Result<Void> e) {
				// Transport or parsing failures end here with a generic message and likewise skip
				// the listener.
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	//对动态的置顶
	public static void addTop (final Context mContext, String threadid,final int feedPosition,final DynamicListener callback){
		// Same pattern with action code 3; success shows the generic operation message and calls
		// addTop.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 3,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.operator_success, Toast.LENGTH_SHORT);
				callback.addTop(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	//对置顶的动态取消置顶
	public static void delTop(final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// Action code 4; success is delivered to the listener's lower-case deltop method.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 4,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.operator_success, Toast.LENGTH_SHORT);
				callback.deltop(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	//对动态的删除
	public static void delDy(final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// Action code 1; unlike the other thread wrappers it shows the delete message, then calls
		// delDy with the same position.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 1,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
				callback.delDy(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	//对动态的收藏
	public static void addFavorite(final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// Action code 7; success shows the favorite-added message and calls addFavorite.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 7,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.add_favorite_success, Toast.LENGTH_SHORT);
				callback.addFavorite(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	//对动态取消收藏
	public static void delFavorite(final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// Action code 8; success shows the favorite-removed message and calls delFavorite.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 8,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.del_favorite_success, Toast.LENGTH_SHORT);
				callback.delFavorite(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	
	//对动态的举报
	public static void report(Context mContext,String threadid,final DynamicListener callback){
		// The only thread wrapper without a position; success calls the no-argument report(), so
		// the listener learns that a report went through but not for which item.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 9,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.operator_success, Toast.LENGTH_SHORT);
				callback.report();
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	
	//对动态的加赞
	public static void addLike(final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// Action code 5; its success message is the same like_success string that the feed-level
		// like method shows.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 5,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.like_success, Toast.LENGTH_SHORT);
				callback.addLike(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	
	
	//对动态取消加赞
	public static void delLike(final Context mContext,String threadid,final int feedPosition,final DynamicListener callback){
		// Action code 6; shares the like_cancel message with the feed-level cancelLike.
		ThreadApi.getInstance(mContext).dyDetailInter(threadid, 6,new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.like_cancel, Toast.LENGTH_SHORT);
				callback.delLike(feedPosition);
				return;
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);		
			}
		});
	}
	
	//删除帖子
	public static void delPost(final Context mContext,String postId,final int postPosition,final DynamicListener callback){
		// Deletes a post through PostApi instead of the thread endpoint, and reports success
		// through commentDelSuccess, so a subclass handles post removal in that method.
		PostApi.getInstance(mContext).del(postId, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
				callback.commentDelSuccess(postPosition);
				
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);				
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
				
			}
		});
	}
	
	//二级评论的删除
	public static void replyToreplyDel(final Context mContext,String cmtid,final int postPosition,final int commPosition,final DynamicListener callback){
		// Deletes a second-level reply by its comment id; both positions go back through
		// replyToReplyDelSuc so the caller can find the reply inside its post.
		PostApi.getInstance(mContext).commentdel(cmtid, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.operator_success, Toast.LENGTH_SHORT);
				callback.replyToReplyDelSuc(postPosition,commPosition);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);				
			}

			@Override
			public void onException(Result<Void> e) {
				// Resolves the text through mContext's resources, so this callback keeps a
				// reference to the Context until the request completes.
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}
	
	//添加评论（各级）
	public static void addComOrReply(final Context mContext,String postId,String content,final String replyid,final String replyuserid,final int postPosition,final DynamicListener callback){
		
		// Java requires every platform to support UTF-8, so the catch is not reached in practice;
		// if it were, the stack trace is printed, the length check is skipped and the request is
		// still sent.
		try {
			// The limit counts UTF-8 bytes, not characters: ASCII letters take 1 byte and common
			// CJK characters take 3. With a limit of 300, for example, a comment of 100 CJK
			// characters (300 bytes) passes, while 101 (303 bytes) is rejected because the test is
			// strictly greater-than.
			if(content.getBytes("utf-8").length>Constants.MAX_COMMENT){
				MessageToast.showToast(mContext.getResources().getString(R.string.limt_200), Toast.LENGTH_SHORT);
				// An over-long comment ends here with only the limit toast: no request is made and
				// the listener is not called.
				return;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// The same call serves top-level comments and replies; replyid and replyuserid are
		// forwarded to commentadd and also handed back unchanged to addComOrReplySuc.
		PostApi.getInstance(mContext).commentadd(postId,content,replyid,replyuserid,new ResultCallback<Comment>() {

			@Override
			public void onEntitySuccess(Result<Comment> entity) {
				MessageToast.showToast(R.string.sending_success, Toast.LENGTH_SHORT);
				// entity.data is the Comment object returned by commentadd, so the listener
				// receives the server's version of the new comment along with the caller's
				// position.
				callback.addComOrReplySuc(replyid,replyuserid,postPosition,entity.data);
			}

			@Override
			public void onEntityError(Result<Comment> err) {
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);				
			}

			@Override
			public void onException(Result<Comment> e) {
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}

	//动态（feed）的操作：成功后把列表的标签页 type 和位置 position 交回 callback

	public static void like(final Context mContext,final String feedId,final int type,final int position,final DynamicListener callback){
		// The feed methods from here on call FeedApi instead and hand back type, position and
		// feedId, matching DynamicListener's second group of callbacks; type is only passed
		// through.
		FeedApi.getInstance(mContext).addlike(feedId, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.like_success, Toast.LENGTH_SHORT);
				callback.like(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void cancelLike(final Context mContext,final String feedId,final int type,final int position,final DynamicListener callback){
		// Mirror of like using dellike; success shows the like_cancel message and calls
		// cancelLike.
		FeedApi.getInstance(mContext).dellike(feedId, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.like_cancel, Toast.LENGTH_SHORT);
				callback.cancelLike(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void favorite(final Context mContext,final String feedId,final int type,final int position,final DynamicListener callback){
		// The callback is typed for a Comment, but the returned data is ignored; only success or
		// failure matters here.
		FeedApi.getInstance(mContext).addfavorite(feedId, new ResultCallback<Comment>() {

			@Override
			public void onEntitySuccess(Result<Comment> entity) {
				MessageToast.showToast(R.string.add_favorite_success, Toast.LENGTH_SHORT);
				callback.favorite(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Comment> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Comment> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void cancelFavorite(final Context mContext,final String feedId,final int type,final int position,final DynamicListener callback){
		// Uses delfavoriteFeed as the counterpart of addfavorite; success calls cancelFavorite
		// with the same tab and position.
		FeedApi.getInstance(mContext).delfavoriteFeed(feedId, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.del_favorite_success, Toast.LENGTH_SHORT);
				callback.cancelFavorite(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void trans(final Context mContext,final String feedId,final int type,final int position,final DynamicListener callback){
		// Sends a fixed string literal along with feedId; success shows the forward message and
		// calls trans.
		FeedApi.getInstance(mContext).trans(feedId, "aphone-ng", new ResultCallback<Comment>() {

			@Override
			public void onEntitySuccess(Result<Comment> entity) {
				MessageToast.showToast(R.string.forward_success, Toast.LENGTH_SHORT);
				callback.trans(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Comment> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Comment> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void deleteSubject(final Context mContext,final String feedId,final int type,final int position,final DynamicListener callback){
		// Deletes the whole feed item; success calls deleteSubject so the caller can remove the
		// row at that position in that tab.
		FeedApi.getInstance(mContext).del(feedId, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
				callback.deleteSubject(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * content is the report text sent with the feed id; this overload checks neither its length
	 * nor its encoding before sending, unlike addComOrReply.
	 */
	public static void report(final Context mContext,final String feedId,final int type,final int position,String content,final DynamicListener callback){
		FeedApi.getInstance(mContext).reported(feedId, content, new ResultCallback<Comment>() {

			@Override
			public void onEntitySuccess(Result<Comment> entity) {
				MessageToast.showToast(R.string.operator_success, Toast.LENGTH_SHORT);
				callback.report(type, position, feedId);
			}

			@Override
			public void onEntityError(Result<Comment> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Comment> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Deletes a comment under a feed by cmtId; cmtId and both positions are returned to
	 * deleteComment so the caller can find the comment within that feed row.
	 */
	public static void deleteComment(final Context mContext,final String cmtId,final int type,final int feedPosition,final int feedComPosition,final DynamicListener callback){
		FeedApi.getInstance(mContext).delcomment(cmtId, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
				callback.deleteComment(type, feedPosition, feedComPosition, cmtId);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The only method here with no success toast; it builds a ParamCommentList from feedId and
	 * start_id and requests a page of comments for that feed.
	 */
	public static void getMoreCommentList(final Context mContext,final int type,final String feedId,String start_id,final int position,final DynamicListener callback){
		FeedApi.ParamCommentList param = new FeedApi.ParamCommentList();
		param.feedid = feedId;
		// Only feedid and start_id are set; every other field of the parameter object keeps its
		// default value.
		param.start_id = start_id;
		FeedApi.getInstance(mContext).commentlist(param, new ResultCallback<Page<Comment>>() {

			@Override
			public void onEntitySuccess(Result<Page<Comment>> entity) {
				// Passes entity.data.list straight through, so the listener receives the raw
				// comment list of the returned page together with the caller's type and position.
				callback.getMoreCommentList(type, feedId, position, entity.data.list);
			}

			@Override
			public void onEntityError(Result<Page<Comment>> err) {
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Page<Comment>> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}
}
