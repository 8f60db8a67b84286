/*
 * Serializable pair of public string fields, inviteCount and argeeCount, with no methods.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class FriendAdd implements Serializable {
	public String inviteCount;
    public String argeeCount;
}
