/*
 * Serializable third-party account binding made of provider type, open ID and token, all plain
 * strings printed by toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Other implements Serializable{

	 public String other_type;	 //微博：weibo，QQ: qq
	 public String openid;		 //open ID
	 public String token;		 //TOKEN值
	@Override
	public String toString() {
		return "Other [other_type=" + other_type + ", openid=" + openid
				+ ", token=" + token + "]";
	}	

}
