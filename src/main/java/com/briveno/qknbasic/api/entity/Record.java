/*
 * Serializable ranking result with counters that start at 0, a last-time string and a list of
 * users; toString leaves the list out.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class Record implements Serializable{

	public int good = 0;	//自己被点赞的次数
	public int myrank = 0;
	public int maxscore = 0;
	public String lasttime;
	public List<User> list;//好友排行榜
	@Override
	public String toString() {
		return "Record [good=" + good + ", myrank=" + myrank + ", maxscore="
				+ maxscore + ", lasttime=" + lasttime + "]";
	}
	 
}
