/*
 * Plain serializable holder of app fields, all public and mutable, whose toString prints a fixed
 * subset of them.
 */
package common.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable {
    public String appid;
    public String appname;
    public String appicon;
    public String appkey;
    public String terminal;
    public String appurl;
    
	public String keyid;
	public List<String> screenlist;
    public String detail;
    
  	public String appstoreid;
    
    
    @Override
    public String toString() {
        // The text leaves out screenlist and appstoreid, so two instances that differ only in
        // those fields print the same.
        return "AppInfo [appid=" + appid + ", appname=" + appname + ", appicon=" + appicon + ", appkey=" + appkey + ", terminal=" + terminal + ", appurl=" + appurl + ", detail="+detail+", keyid="+keyid+"]";
    }
}
