/*
 * Serializable record of string fields with a nested User in userinfo.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
    public String userid;
    public String feedid;
    public String content;
    public String replyid;
    public String replyuserid;
    public String status_flag;
    public String raw_add_time;
    
    public User userinfo;
    public String friend_flag;

    /**
     * Every field is printed, with the nested userinfo shown through User.toString; any unset
     * field appears as null instead of causing a failure.
     */
    @Override
    public String toString() {
        return "Comment [id=" + id + ", userid=" + userid + ", feedid=" + feedid + ", content=" + content + ", replyid="
                + replyid + ", replyuserid=" + replyuserid + ", status_flag=" + status_flag + ", raw_add_time=" + raw_add_time
                +", userinfo=" + userinfo +", friend_flag=" + friend_flag +"]";
    }
}
