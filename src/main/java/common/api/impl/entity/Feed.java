/*
 * Serializable record of string fields, counts and flags included, with a nested User and a list
 * of strings in picspath.
 */
package common.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable {
    public String feedid;
    public String userid;
    public String content;
    public String tagid;
    public String relid;
    public String from_type;
    public String from_id;
    public String transid;
    public String rootid;
    /**
     * Counts such as transcnt, cmtcnt and likecnt are held as strings, so any arithmetic on them
     * has to parse the text first.
     */
    public String transcnt;
    public String cmtcnt;
    public String likecnt;
    public String status_flag;
    public String audit_flag;
    public String haspic;
    public String hasvideo;
    public String hasapp;
    public String hasmusic;
    public String terminal;
    public String raw_add_time;
    
    public User user;
    public List<String> picspath;
    
    /**
     * picspath is the only field the text leaves out; user is printed through User.toString.
     */
    @Override
    public String toString() {
        return "Feed [feedid=" + feedid + ", userid=" + userid + ", content=" + content + ", tagid=" + tagid + ", relid=" + relid + ", from_type=" + from_type 
        		+ ", from_id=" + from_id + ", transid=" + transid + ", rootid=" + rootid + ", transcnt=" + transcnt + ", cmtcnt=" + cmtcnt 
        		+ ", likecnt=" + likecnt + ", status_flag=" + status_flag + ", audit_flag=" + audit_flag + ", haspic=" + haspic 
        		+ ", hasvideo=" + hasvideo + ", hasapp=" + hasapp + ", hasmusic=" + hasmusic + ", terminal=" + terminal 
        		+ ", raw_add_time=" + raw_add_time + ", user=" + user + "]";
    }
}
