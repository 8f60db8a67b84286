/*
 * Serializable per-user setting holding a user id and a notice_disable integer that starts at 0.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class OffLineSet implements Serializable{
	public String userid;           
	public int  notice_disable = 0;         
	@Override
	public String toString() {
		return "OffLineSet [userid=" + userid + ", notice_disable="
				+ notice_disable + "]";
	}
	
}
