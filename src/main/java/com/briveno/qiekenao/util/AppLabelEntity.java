/*
 * Holds one app record as plain mutable properties, each with a getter and setter that do no
 * checks or conversions. String fields start as empty strings and ints start at zero, so a new
 * record returns non-null text until a setter stores null. It extends the base entity from the
 * bean package, not the one in this util package.
 */
package com.briveno.qiekenao.util;

import android.graphics.drawable.Drawable;

import com.briveno.qiekenao.bean.BaseEntity;

import java.io.Serializable;

public class AppLabelEntity extends BaseEntity implements Serializable
{
    private int tagId;
    private int appId;
    private String appName = "";
    private String appIcon = "";
    private String version = "";
    private String applink = "";
    private String fileLocation = "";
    private String terminal = "";
    /**
     * Status code that starts at zero; nothing here gives its values a meaning, so they are set
     * and read as callers choose.
     */
    private int appStatus = 0;
    
    /**
     * Holds an already loaded icon image beside the appIcon string. It starts null, so a caller
     * must set it before drawing with it, and nothing keeps it in step with appIcon.
     */
    private Drawable appIconDrawable = null;
    private String appKey = "";
    
    public String getAppKey()
    {
        return appKey;
    }
    
    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }
    
    public Drawable getAppIconDrawable()
    {
        return appIconDrawable;
    }
    
    public void setAppIconDrawable(Drawable appIconDrawable)
    {
        this.appIconDrawable = appIconDrawable;
    }
    
    public int getTagId()
    {
        return tagId;
    }
    
    public void setTagId(int tagId)
    {
        this.tagId = tagId;
    }
    
    public int getAppId()
    {
        return appId;
    }
    
    public void setAppId(int appId)
    {
        this.appId = appId;
    }
    
    public String getAppName()
    {
        return appName;
    }
    
    public void setAppName(String appName)
    {
        this.appName = appName;
    }
    
    public String getAppIcon()
    {
        return appIcon;
    }
    
    public void setAppIcon(String appIcon)
    {
        this.appIcon = appIcon;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public String getApplink()
    {
        return applink;
    }
    
    public void setApplink(String applink)
    {
        this.applink = applink;
    }
    
    public String getFileLocation()
    {
        return fileLocation;
    }
    
    public void setFileLocation(String fileLocation)
    {
        this.fileLocation = fileLocation;
    }
    
    public String getTerminal()
    {
        return terminal;
    }
    
    public void setTerminal(String terminal)
    {
        this.terminal = terminal;
    }
    
    public int getAppStatus()
    {
        return appStatus;
    }
    
    public void setAppStatus(int appStatus)
    {
        this.appStatus = appStatus;
    }
    
}
