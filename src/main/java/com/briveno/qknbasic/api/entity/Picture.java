/*
 * Serializable image record. It carries several location strings side by side: file_url, src,
 * filepath and small_url. This class does not choose among them or fill one from another.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Picture implements Serializable{

	public String picid;			//图片ID
	public String userid;			//用户ID
	public String title;			//图片标题
	public String terminal;			//终端信息
	public String file_url;			//图片URL
	public String raw_add_time;	    //上传时间
	public String type;			    //图片类型
	
	public String src;
	public String filepath;
	public String small_url;
	
	@Override
	public String toString() {
		return "Picture [picid=" + picid + ", userid=" + userid + ", title=" + title + ", terminal="
				+ terminal + ", file_url=" + file_url + ", raw_add_time=" + raw_add_time
				+ ", type=" + type + ", src=" + src+"]";
	}

	
}
