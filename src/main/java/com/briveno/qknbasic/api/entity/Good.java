/*
 * Holds good_flag, the good and maxscore counts (which start at 0), and the user and game ids.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Good implements Serializable
{
	public String userid;
	public String good_flag; //":0,
	public int good = 0;
	public int maxscore = 0;
	public int gameid;
}
