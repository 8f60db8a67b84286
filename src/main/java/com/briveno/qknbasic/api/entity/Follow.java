/*
 * Carries the server's follow_flag as a string, which toString prints.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Follow implements Serializable
{
	public String follow_flag;

    @Override
    public String toString()
    {
        return "Follow [follow_flag=" + follow_flag + "]";
    }
}
