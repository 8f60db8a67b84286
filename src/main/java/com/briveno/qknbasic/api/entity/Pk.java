/*
 * Serializable reference to one PK by pkid, circleid and pk_index, each starting at 0, plus the
 * circle it belongs to.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Pk implements Serializable {
	public int pkid = 0;
	public int circleid = 0;
	public int pk_index = 0;
	public Circle circleinfo;

	@Override
	public String toString() {
		return "Pk [pkid=" + pkid + ", circleid=" + circleid + ", pk_index="
				+ pk_index + ", circleinfo=" + circleinfo + "]";
	}

}
