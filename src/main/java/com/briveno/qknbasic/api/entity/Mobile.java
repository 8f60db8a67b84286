/*
 * Serializable wrapper around one mobile number string, printed by toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Mobile implements Serializable{
	public String mobile;

	@Override
	public String toString() {
		return "Mobile [mobile=" + mobile + "]";
	}
}
