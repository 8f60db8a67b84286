/*
 * Serializable user profile made up mostly of string fields, with lists of linked accounts and
 * apps, a boxed timestamp and an int setting; toString prints every field.
 */
package common.api.impl.entity;

import com.briveno.qknbasic.api.entity.Other;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    public String userid;
    public String nickname;
    public String balance;
    public String score;
    public String exp;
    public String audit_flag;
    public String authid;
    public String authmemo;
    public String groupid;
    public String friend_flag;
    
    public String avatar;
    public String cover_client;
    public String cover_web;
    public String sex;
    public String birthday;
    public String intro;
    public String emailstatus;
    public String email;
    public String mobilestatus;
    public String mobile;
    /**
     * phone starts as an empty string while the neighbouring mobile starts as null, so code
     * testing for a missing value must handle both.
     */
    public String phone="";
    public String location;
    
    /**
     * These counts are strings, not numbers, and stay null until set.
     */
    public String sharecnt;
    public String likecnt;
    public String friendcnt;
    public String blackcnt;
    public String circlecnt;
    
    public String password;
    
    /**
     * Elements are of the imported Other type, not the same-named class in this package, because a
     * single-type import shadows classes of the current package.
     */
    public List<Other> others;// 第三方信息
    
    public List<AppInfo> apps;
    
    /**
     * Boxed Long that stays null until set; unboxing it while null throws NullPointerException.
     */
    public Long lastMessageTime;
    
    /**
     * Starts at 0, and as a primitive it can never be null.
     */
    public int notice_disable=0;
	/**
	 * maxscore and maxscore_unit start as empty strings, not null, so an unset pair prints as
	 * empty text instead of null.
	 */
	public String maxscore="";
	public String maxscore_unit="";
	public String qkn_official;
    
    @Override
    public String toString() {
        // Prints every field by name and nests others and apps through their elements' toString;
        // unset strings appear as null.
        return "User [userid=" + userid + ", nickname=" + nickname + ", balance=" + balance + ", score=" + score 
        		+ ", exp=" + exp + ", audit_flag=" + audit_flag + ", authid=" + authid + ", authmemo=" + authmemo + ", groupid=" + groupid + ", friend_flag=" + friend_flag 
        		+ ", avatar=" + avatar + ", cover_client=" + cover_client + ", cover_web=" + cover_web + ", sex=" + sex + ", birthday=" + birthday + ", intro=" + intro 
        		+ ", emailstatus=" + emailstatus + ", email=" + email + ", mobilestatus=" + mobilestatus + ", mobile=" + mobile + ", location=" + location 
        		+ ", sharecnt=" + sharecnt + ", likecnt=" + likecnt + ", friendcnt=" + friendcnt + ", blackcnt=" + blackcnt + ", circlecnt=" + circlecnt
        		+ ", password=" + password + ", others=" + others + ", apps=" + apps + ", lastMessageTime=" + lastMessageTime +", notice_disable=" + notice_disable 			 
        		+", phone=" + phone +", maxscore=" + maxscore +", maxscore_unit=" + maxscore_unit+", qkn_official="+qkn_official+ "]";
    }
}
