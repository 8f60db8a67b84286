/*
 * Serializable record of three strings, other_type, openid and token, whose toString prints each
 * one by name.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Other implements Serializable {
    public String other_type;
    public String openid;
    public String token;
    
    @Override
    public String toString() {
        return "Other [other_type=" + other_type + ", openid=" + openid + ", token=" + token + "]";
    }
}
