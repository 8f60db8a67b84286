/*
 * Serializable news or activity item. Equality and hashing use _id alone, not id, so two items
 * with the same _id compare equal even when id or any other field differs.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class News implements Serializable{
	
	public String id;                //新闻，活动 ：id
	public String _id;               //新闻，活动 ：数据库主键id
	public String url;               //url
	public String title;             //新闻，活动 ：标题
	public String raw_add_time;      //raw添加时间（活动）
	public String time;              //添加时间（新闻）
	public String summary;
	public String phoneos;           //手机类型
	public String cover;             //图片URL
	public String type_flag;             //新闻，活动：1活动  0 新闻
	/**
	 * Plain boolean, so it starts false until something sets it.
	 */
	public boolean is_read;           //是否已经读取
	
	@Override
	public String toString() {
		return "News [id=" + id + ", raw_add_time=" + raw_add_time + ", time="
				+ time + ", title=" + title + ", summary=" + summary
				+ ", phoneos=" + phoneos + ", cover=" + cover + ", type_flag="
				+ type_flag + "]";
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		News other = (News) obj;
		// Two null _id values count as equal, and a null _id never equals a set one.
		if (_id == null) {
			if (other._id != null)
				return false;
		} else if (!_id.equals(other._id))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Yields 31 when _id is null, else 31 + _id.hashCode(); it has to stay on _id to agree
		// with equals.
		result = prime * result + ((_id == null) ? 0 : _id.hashCode());
		return result;
	}

}
