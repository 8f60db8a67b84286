/*
 * Holds a user id, account name and code from the server; toString prints all three.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Account implements Serializable
{
	public String userid;
	public String account;
	public String code;
    @Override
    public String toString()
    {
        return "Account [userid=" + userid + ", account=" + account + ", code=" + code + "]";
    }
}
