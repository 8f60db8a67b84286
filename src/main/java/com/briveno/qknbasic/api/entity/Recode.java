/*
 * Serializable ranking summary of an integer rank, medal counts and max score plus a last-time
 * string, all printed by toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Recode implements Serializable{

	public int myrank;
	public int herocnt;
	public int bolecnt;
	public int maxscore;
	public String lasttime;

	@Override
	public String toString() {
		return "Recode [myrank=" + myrank + ", herocnt=" + herocnt
				+ ", bolecnt=" + bolecnt + ", maxscore=" + maxscore
				+ ", lasttime=" + lasttime + "]";
	}

}
