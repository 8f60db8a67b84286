/*
 * One comment on a thread post, with the author and the replied-to user nested as User objects;
 * toString prints all fields.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Comment implements Serializable 
{
	public String id;
	public String threadid;
	public String postid;
	public String userid;
	public String replyuserid;
	public String replyid;
	public String del_flag;
	public String body;
	public String raw_add_time;
	public User userinfo;
	/**
	 * Gson binds by field name, so this spelling must match the key the server sends.
	 */
	public User replayuser;
	
    @Override
    public String toString()
    {
        return "Comment [id=" + id + ", threadid=" + threadid + ", postid=" + postid + ", userid=" + userid + ", replyuserid=" + replyuserid + ", replyid=" + replyid + ", del_flag=" + del_flag
                + ", body=" + body + ", raw_add_time=" + raw_add_time + ", userinfo=" + userinfo + ", replayuser=" + replayuser + "]";
    }
}
