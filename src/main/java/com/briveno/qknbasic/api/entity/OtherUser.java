/*
 * Serializable profile of a user from an external account, holding only string fields for ids,
 * names and avatar.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class OtherUser implements Serializable{
	public String userid;
	public String openid;
	public String nickname;
	public String name;
	public String avatar;
	@Override
	public String toString() {
		return "OtherUser [userid=" + userid + ", openid=" + openid
				+ ", nickname=" + nickname + ", name=" + name + ", avatar="
				+ avatar + "]";
	}
	
}
