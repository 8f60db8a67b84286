/*
 * Three int counters, sys, friend and circle, each starting at 0, with a toString that shows them.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class MessageCnt implements Serializable {

	public int sys = 0;
	public int friend = 0;
	public int circle = 0;
	
	@Override
	public String toString() {
		return "MessageCnt [sys=" + sys + ", friend=" + friend + ", circle="
				+ circle + "]";
	}
	
	
}
