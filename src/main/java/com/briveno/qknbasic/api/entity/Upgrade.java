/*
 * Serializable description of an available app update. Every field, including version_code and
 * filesize, is a string, so comparing versions or sizes needs parsing by the caller. The class
 * only stores the values and prints them all in toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Upgrade implements Serializable {
	
	public String version_code;   //更新版本代码 
	public String version_name;   //更新版本
	public String packagename;    //包名 
	public String filesize;  //文件大小 
	public String appname;      //程序名 
	public String sdk_version;
	public String filepath;     //下载路径 
	public String channel;
	public String terminal;   
	public String upgrade_desc;

	@Override
	public String toString() {
		return "Upgrade [version_code=" + version_code + ", version_name="
				+ version_name + ", packagename=" + packagename 
				+ ", filesize=" + filesize + ", appname="+appname+"" 
				+ ", sdk_version=" + sdk_version +", filepath="+filepath +", channel=" + channel +", terminal=" + terminal
				+", upgrade_desc="+upgrade_desc+"]";
	}

}
