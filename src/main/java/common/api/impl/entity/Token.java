/*
 * Serializable token record with access_token, expires_in, scope, uid and is_new as strings plus a
 * nested User.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Token implements Serializable {
    public String access_token;
    /**
     * expires_in is a string, so any expiry arithmetic must parse it first.
     */
    public String expires_in;
    public String scope;
    public String uid;
    public String is_new;
    public User user_info;
    
    @Override
    public String toString() {
        return "Token [access_token=" + access_token + ", expires_in=" + expires_in + ", scope=" + scope + ", uid=" + uid + ", is_new=" + is_new + ", user_info=" + user_info + "]";
    }
}
