/*
 * Reply to a feed, with its author and replied-to user nested as User objects; toString prints
 * every field for logging.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class FeedReply implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	// 变量的命名要与服务器端一致，否则带回来对应不上
	public String id;
	public String userid;
	public String feedid;
	public String content;
	public String replycmtid;
	public String replyuserid;
	public String raw_add_time;
	public String status_flag;
	public String audit_flag;
	
	public User user_info;
	public User reply_user_info;

	/**
	 * The only int fields: they stay 0 when the reply lacks them, while the string ids stay null.
	 */
	public int floorid;
	public int cmtid;

	@Override
	public String toString()
	{
		return "FeedReply [id=" + id + ", userid=" + userid + ", feedid=" + feedid + ", content=" + content + ", replycmtid=" + replycmtid + ", replyuserid=" + replyuserid + ", raw_add_time="
				+ raw_add_time + ", status_flag=" + status_flag + ", audit_flag=" + audit_flag + ", user_info=" + user_info + ", reply_user_info=" + reply_user_info + ", floorid=" + floorid
				+ ", cmtid=" + cmtid + "]";
	}
	
}
