/*
 * Serializable record of ten string fields describing an upgrade package, with a toString that
 * prints all ten.
 */
package common.api.impl.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {
    /**
     * version_code and filesize are strings, so comparing them as text orders "10" before "9";
     * parse them before any numeric check.
     */
    public String version_code;
    public String version_name;
    public String packagename;
    public String filesize;
    public String appname;
    public String sdk_version;
    public String filepath;
    public String channel;
    public String terminal;
    public String upgrade_desc;
    
    @Override
    public String toString() {
        return "Upgrade [version_code=" + version_code + ", version_name=" + version_name + ", packagename=" + packagename + ", filesize=" + filesize 
        		+ ", appname=" + appname + ", sdk_version=" + sdk_version + ", filepath=" + filepath 
        		+ ", channel=" + channel + ", terminal=" + terminal + ", upgrade_desc=" + upgrade_desc + "]";
    }
}
