/*
 * Serializable record of three integer counts, count, fail and success, printed together by
 * toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Ignore implements Serializable{

	public int count;	
	public int fail;	
	public int success;
	@Override
	public String toString() {
		return "Ignore [count=" + count + ", fail=" + fail + ", success="
				+ success + "]";
	}
	
	
}
