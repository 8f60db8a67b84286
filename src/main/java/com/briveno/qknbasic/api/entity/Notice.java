/*
 * Serializable notification record: plain string ids and flags, plus nested objects for the source
 * user and for the related feed, post and circle. All of these are public fields, and the class
 * has no logic besides toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class Notice  implements Serializable{

	public String id;		      //ID	
	public String from_userid;    //来源用户ID
	public String to_userid;      //目标用户ID

	public String typeid;         //消息类型id
	public String relateid;       //关联ID
	/**
	 * memo, typedata and isread are stored as raw strings; nothing in this class parses or checks
	 * them.
	 */
	public String memo;           //消息内容（消息类型不同，内容规则不同）
	public String typedata;       //自定义数据格式，用于存储多语言key（根据消息内容应用软件识别多语言）
	public String isread;         //是否已读
	public String raw_add_time;
	public User from_userinfo;    //来源用户信息
	public Feed thread_info;      //话题信息
	public Feed feeds_info;       //动态信息
	public Post post_info;        //评论信息
	public Circle circle_info;    //圈子信息
	@Override
	public String toString() {
		return "Notice [id=" + id + ", from_userid=" + from_userid
				+ ", to_userid=" + to_userid + ", typeid=" + typeid
				+ ", relateid=" + relateid + ", memo=" + memo + ", typedata="
				+ typedata + ", isread=" + isread + ", raw_add_time="
				+ raw_add_time + ", from_userinfo=" + from_userinfo
				+ ", thread_info=" + thread_info + ", feeds_info="
				+ feeds_info + "]";
	}


}
