/*
 * Serializable record of public string fields plus a nested User and a list of Picture entries.
 */
package common.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class Armory implements Serializable {
    public String aid;
    public String title;
    public String userid;
    public String circleid;
    public String goodcnt;
    public String badcnt;
    public String terminal;
    public String raw_add_time;
    
    public User userinfo;
    public List<Picture> pics;
    
    @Override
    public String toString() {
        // The concatenation prints null for unset fields and relies on the toString of userinfo
        // and of each Picture in pics.
        return "Armory [aid=" + aid + ", title=" + title + ", userid=" + userid + ", circleid=" + circleid + ", goodcnt=" + goodcnt + ", badcnt=" + badcnt + ", terminal=" + terminal + ", raw_add_time=" + raw_add_time + ", userinfo=" + userinfo + ", pics=" + pics + "]";
    }
    
}
