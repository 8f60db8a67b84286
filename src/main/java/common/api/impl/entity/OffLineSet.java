/*
 * Serializable pair of a userid string and an int notice_disable that starts at 0, with a
 * toString.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class OffLineSet implements Serializable {
    public String userid;
    public int notice_disable=0;
    
    @Override
    public String toString() {
        return "OffLineSet [userid=" + userid + ", notice_disable=" + notice_disable + "]";
    }
}
