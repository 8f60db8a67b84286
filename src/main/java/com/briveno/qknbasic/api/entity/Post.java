/*
 * Serializable comment record with its author, image list and latest replies nested inside. Its
 * flags are plain ints, so unset ones read as 0, which the pic_flag and del_flag comments define
 * as no image and normal. Post defines no equals or hashCode, so two instances compare by
 * identity.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class Post implements Serializable{

	/**
	 * 评论信息
	 */
	private static final long serialVersionUID = 1L;
	
	public String id;			    //评论ID
	public String forumid;		    //话题/动态ID	
	public String userid;		    //用户id	    
	public String floorindex;	    //楼层数
	public String raw_add_time;	    //发布时间
	public String terminal;		    //终端描述	
	public String body;			    //评论描述	
	public int commentcnt;          //回复数
	public int  pic_flag;           //有无配图 (0:无 1:有)
	public int  del_flag;           //删除标记：0：正常,-1：已删除			
	public int  admin_flag;         //管理标记
	public int  audit_flag;         //审核标记
	public List<String> pics;       //图片
	public User userinfo;	        //评论作者
	public List<Comment> cmtlist;	//最新评论
	public boolean isShowPic;       //展示图片
	
	@Override
	public String toString() {
		return "Post [id=" + id + ", forumid=" + forumid + ", userid="
				+ userid + ", floorindex=" + floorindex + ", pic_flag="
				+ pic_flag + ", commentcnt=" + commentcnt + ", terminal="
				+ terminal + ", body=" + body + ", raw_add_time=" + raw_add_time
				 +", pics="+pics+ ", userinfo=" + userinfo +", cmtlist="
				+ cmtlist + "]";
	}

	
}
