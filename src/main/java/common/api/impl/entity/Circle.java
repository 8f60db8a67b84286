/*
 * Serializable record of string fields with a nested User and AppInfo, plus a boxed
 * lastMessageTime.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Circle implements Serializable {
    public String circleid;
    public User admin_user;
    public String icon;
    public String circlename;
    public String description;
    public String member_flag;
    public String membercnt;
    public String status_flag;
    public String audit_flag;
    public String raw_add_time;
	public AppInfo appinfo;
	public String keyid;
    
    /**
     * As a boxed Long it stays null until set, and unboxing it while null throws
     * NullPointerException.
     */
    public Long lastMessageTime;
    
    @Override
    public String toString() {
        // lastMessageTime is not printed; the nested admin_user and appinfo appear through their
        // own toString.
        return "Circle [circleid=" + circleid + ", admin_user=" + admin_user + ", icon=" + icon + ", circlename=" + circlename + ", description=" + description +", membercnt="+membercnt+ ", status_flag="+status_flag+ ", audit_flag="+audit_flag + ", raw_add_time=" + raw_add_time +", appinfo=" + appinfo +", member_flag=" + member_flag +", keyid=" + keyid + "]";
    }
}
