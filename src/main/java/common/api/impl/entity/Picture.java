/*
 * Serializable record of picture strings with a toString.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Picture implements Serializable {
    public String picid;
    public String userid;
    public String title;
    public String terminal;
    public String file_url;
    public String small_url;
    public String raw_add_time;
    
	public String type;
	public String src;
    
    
    /**
     * small_url is the one field left out of the text, so two pictures that differ only there
     * print the same.
     */
    @Override
    public String toString() {
        return "Picture [picid=" + picid + ", userid=" + userid + ", title=" + title + ", terminal=" + terminal + ", file_url=" + file_url + ", raw_add_time=" + raw_add_time + ", type=" + type +", src=" + src +"]";
    }
}
