/*
 * One user's play summary with nickname, avatar, maxscore and counts; toString prints all fields.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class FromInfo implements Serializable {
	/**
	 * The sample shows a quoted number, which Gson still reads into this int.
	 */
	public int userid; // " : "46",
	public String nickname; // "nickname" : "",
	public String avatar; // "avatar" : "",
	public int maxscore; // "maxscore" : "5",
	public int playcnt; // "playcnt" : 2,
	public int supportcnt; // "supportcnt" : 0,
	public String last_play_time; // "last_play_time" : 1439877207

	@Override
	public String toString() {
		return "FromInfo [userid=" + userid + ", nickname=" + nickname + ", avatar=" + avatar + ", maxscore=" + maxscore + ", playcnt=" + playcnt + ", supportcnt=" + supportcnt
				+ ", last_play_time=" + last_play_time + "]";
	}

}
