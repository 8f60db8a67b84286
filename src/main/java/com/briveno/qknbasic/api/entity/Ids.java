/*
 * Serializable wrapper around a single ids string and its toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Ids implements Serializable {

	public String ids;

	@Override
	public String toString() {
		return "Ids [ids=" + ids + "]";
	}

}
