/*
 * Wraps one page of comments under the JSON key list.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class CmtList implements Serializable
{
	public Page<Comment> list;
}
