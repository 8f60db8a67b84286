/*
 * Serializable holder for a single user id string, with a readable toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class UserId implements Serializable {

	public String userid;

	@Override
	public String toString() {
		return "UserId [userid=" + userid + "]";
	}

}
