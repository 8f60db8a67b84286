/*
 * Circle record filled by Gson, with nested admin, members, games, forum and PK data. equals and
 * hashCode use only circleid and ignore every other field, so a refreshed copy with the same id
 * matches the old one in collections. toString omits foruminfo and pk_info.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class Circle implements Serializable {
	public String circleid; // ":1,
	public User admin_user;
	public String icon; // "avatar":"avatar/201409/1/76583b47ca.140926093505.png",
	public String circlename; // "name"
	public String description;
	public String membercnt;//" :1,
	public String status_flag;//" :0,
	public String member_flag;
	public String audit_flag;//" :0,
	public String raw_add_time;//" :1411875594,
	public int typeid; //" :1,
	public List<Games> games;
	public List<User> members;
	public Long lastMessageTime; // 最近群聊信息的时间
	public int max_member_cnt;
	public String title;//last_message_body
	public Forum foruminfo;
	public PKInfo pk_info;

    @Override
    public String toString()
    {
        return "Circle [circleid=" + circleid + ", admin_user=" + admin_user + ", icon=" + icon + ", circlename=" + circlename + ", description=" + description + ", membercnt=" + membercnt
                + ", status_flag=" + status_flag + ", member_flag=" + member_flag + ", audit_flag=" + audit_flag + ", raw_add_time=" + raw_add_time + ", typeid=" + typeid + ", games=" + games
                + ", members=" + members + ", lastMessageTime=" + lastMessageTime + ", max_member_cnt=" + max_member_cnt + ", title=" + title + "]";
    }

	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		Circle other = (Circle) obj;
		// Two circles whose ids are both null count as equal.
		if(circleid == null)
		{
			if(other.circleid != null)
				return false;
		}
		else if(!circleid.equals(other.circleid))
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// With only circleid mixed in, the hash is 30 plus circleid's hash, or 30 when it is null,
		// which stays consistent with equals.
		final int prime = 30;
		int result = 1;
		result = prime * result + ((circleid == null) ? 0 : circleid.hashCode());
		return result;
	}
	
}
