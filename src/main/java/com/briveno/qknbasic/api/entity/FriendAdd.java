/*
 * Holds argeeCount and inviteCount as strings, bound by Gson by name.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class FriendAdd implements Serializable
{
	public String argeeCount;
	public String inviteCount;
}
