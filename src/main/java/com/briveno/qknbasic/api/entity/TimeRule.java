/*
 * Serializable pair of an integer time and a rule name, printed by toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class TimeRule implements Serializable{

	public int time;		//时间
	public String name;		//规则
	@Override
	public String toString() {
		return "TimeRule [time=" + time + ", name=" + name + "]";
	}
	
}
