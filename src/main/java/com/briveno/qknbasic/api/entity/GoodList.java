/*
 * One list entry: an id, a nested User, and fromuserid as a string.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class GoodList implements Serializable
{
	public int id;
	public User userinfo;
	public String fromuserid;//":1,
}
