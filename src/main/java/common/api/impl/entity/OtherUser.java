/*
 * Serializable record of five public strings, userid, openid, nickname, name and avatar, with a
 * toString that prints every field by name.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class OtherUser implements Serializable {
    public String userid;
    public String openid;
    public String nickname;
    public String name;
    public String avatar;
    
    @Override
    public String toString() {
        return "OtherUser [userid=" + userid + ", openid=" + openid + ", nickname=" + nickname + ", name=" + name + ", avatar=" + avatar + "]";
    }
}
