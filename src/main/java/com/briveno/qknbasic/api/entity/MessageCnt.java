/*
 * Serializable set of five integer counters, one per message category, all printed by toString;
 * each reads 0 until it is set.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class MessageCnt implements Serializable{

	public int sys;
	public int friend;
	public int circle;
	public int onlook;
	public int pkinvite;
	
	@Override
	public String toString() {
		return "MessageCnt [sys=" + sys + ", friend=" + friend + ", circle="
				+ circle + ", onlook=" + onlook + ", pkinvite=" + pkinvite
				+ "]";
	}
	
}
