/*
 * Extends User with login token strings, QQ and Sina account fields, and local flags and counters.
 * The token and type strings start empty rather than null, and most flags start true.
 */
package com.briveno.qiekenao.bean;

import com.briveno.qknbasic.api.entity.User;

public class UserPlus extends User {

    public String access_token = "";
    public String expires_in = "";
    public String QQType = "";
    public String QQToken = ""; // QQToken
    public String QQOpenId = ""; // QQ openId
    public String SinaType = "";
    public String SinaToken = ""; // Sina token
    public String SinaOpenId = "";
    public boolean isNewVersion; // 是否有新版本
    public boolean isExit = false; // 兼容版本的问题，之前版本退出的boolean 的标志
    public boolean syn_contact = true; // 是否同步联系人的标志
    public boolean initFlagManager = true;//第一次登陆用户，后续打开管家进入的提示问题
    public boolean initFlagEnter = true;// 第一次登陆用户，后续打开进入键的问题
    public boolean isShowHelper = true;
    public int guideVersion = 1; // 记录最新引导页面版本。
    public int notice_sound = 0;
    /**
     * currentVersionCode and lastLoginTime start at zero and lastLoginName and lastLoginAvatar at
     * null, unlike the string fields that start empty.
     */
    public int currentVersionCode;
    public long lastLoginTime = 0;
    public String lastLoginName;
    public String lastDauTime = "";
    public String lastLoginAvatar;
    public String isNew = "";

    @Override
    public String toString() {
        // Only fields declared in this class appear; values inherited from User are left out.
        return "UserPlus [access_token=" + access_token + ", expires_in=" + expires_in + ", QQType=" + QQType
                + ", QQToken=" + QQToken + ", QQOpenId=" + QQOpenId + ", SinaType=" + SinaType
                + ", SinaToken=" + SinaToken + ", SinaOpenId=" + SinaOpenId + ", isNewVersion="
                + isNewVersion + ", isExit=" + isExit + ", syn_contact=" + syn_contact + ", initFlagManager="
                + initFlagManager + ", initFlagEnter=" + initFlagEnter + ", isShowHelper=" + isShowHelper + ", guideVersion="
                + guideVersion + ", notice_sound=" + notice_sound + ", currentVersionCode="
                + currentVersionCode + ", lastLoginTime=" + lastLoginTime + ", lastLoginName="
                + lastLoginName + ", lastDauTime=" + lastDauTime + ", lastLoginAvatar=" + lastLoginAvatar
                + ", isNew=" + isNew + "]";
    }

}
