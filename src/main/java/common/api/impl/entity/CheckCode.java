/*
 * Serializable trio of public strings, userid, account and code, with a toString that lists all
 * three.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class CheckCode implements Serializable {
    public String userid;
    public String account;
    public String code;
    
    @Override
    public String toString() {
        return "CheckCode [userid=" + userid + ", account=" + account + ", code=" + code + "]";
    }
}
