/*
 * Serializable record of string fields plus a sender User and a Circle.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Notice implements Serializable {
    public String id;
    public String from_userid;
    public String to_userid;
    public String typeid;
    public String relateid;
    public String memo;
    public String typedata;
    public String isread;
    public String raw_add_time;
    
    public User from_userinfo;
    
    // 圈子信息
    public Circle circle_info;
    
    @Override
    public String toString() {
        // The text includes every field and nests from_userinfo and circle_info through their own
        // toString, so a populated Circle, with its own nested User and AppInfo, makes the output
        // long.
        return "Notice [id=" + id + ", from_userid=" + from_userid + ", to_userid=" + to_userid + ", typeid=" + typeid + ", relateid=" + relateid 
        		+ ", memo=" + memo + ", typedata=" + typedata + ", isread=" + isread + ", raw_add_time=" + raw_add_time 
        		+", from_userinfo=" + from_userinfo + ", circle_info=" + circle_info + "]";
    }
}
