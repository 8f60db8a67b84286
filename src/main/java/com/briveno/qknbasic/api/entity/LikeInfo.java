/*
 * Serializable like summary that pairs a like count and the viewer's own like state with one page
 * of liking users and the paging fields that describe it.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class LikeInfo implements Serializable{

	public int count;          //赞用户个数
	public int self_like;      //当前登录用户是否点赞，1是 0否
	
	public int  total;           //总记录数
	public int page_total;		//总页数 
	public int page;			//当前页
	public int size;
	public List<User> list;
	

	@Override
	public String toString() {
		return "AppInfo [count=" + count + ", self_like=" + self_like + "]";
	}

}
