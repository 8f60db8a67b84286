/*
 * Serializable link or share record made only of string fields, sharecount included, so counts
 * must be parsed before any arithmetic. A fixed serialVersionUID lets serialized copies still load
 * after compatible field changes.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class UrlInfo  implements Serializable {

	/**
	 * 链接实体类
	 */
	private static final long serialVersionUID = 5548900240193980909L;
	
	public String id;                 //分享id
	public String url;                //url
	public String title;              //标题
	public String description;        //描述
	public String thumb;               //分享图片
	public String sharecount;          //分享次数
	public String raw_add_time;
	
	@Override
	public String toString() {
		return "ShareInfo [id=" + id + ", url=" + url + ", title=" + title + ", description="
				+ description + ", thumb=" + thumb + ", sharecount="
				+ sharecount + ", raw_add_time=" + raw_add_time + "]";
	}

}
