/*
 * Serializable advertisement record holding display data, a link target and a sort key; it has no
 * logic beyond a toString, which leaves out relateid and type_flag.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class HomeAd implements Serializable{

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	
	public String area_code;     //地域代码
	public String relateid;      //关联id，可以是feeds或thread表的主键id，可以是url，跳转到详情页面或广告页面时提供
	public int    sortid;        //排序
	public String title;         //广告名称
	public String thumb;         //广告图片
	public String linkto;        //跳转关键字，feeds或thread或void 或 url
	public int type_flag;        //类型;广告类型，0：闪屏；1：横幅；2：固定；3：头条；4：发现正常；5：发现置顶
	
	@Override
	public String toString() {
		return "HomeAd [area_code=" + area_code + ", sortid=" + sortid
				+ ", title=" + title + ", thumb=" + thumb + ", linkto="
				+ linkto + "]";
	}
	
}
