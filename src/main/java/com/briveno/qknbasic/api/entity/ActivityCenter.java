/*
 * Activity-center entry filled by Gson from keys of the same names, with a toString that prints
 * every field for logging.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

/**
 * 活动中心实体
 * 
 */
public class ActivityCenter implements Serializable
{	
	/**
	 * Both _id and id arrive; _id is bound as a string and id as an int.
	 */
	public String _id;				//"_id": 4909,
	public int id;					//"id": 4909,
	/**
	 * These time fields are strings although the samples are numbers; Gson reads a JSON number
	 * into a String field.
	 */
	public String raw_add_time;		//"raw_add_time": 1441788360,
	public String time;				//"time": 1441788360,
	public String endtime;			//"endtime": 1442135999,
	public String title;			//"title": "活动标题20150909001",
	public String summary;			//"summary": "内容摘要20150909001",
	public String phoneos;			//"phoneos": "all",
	public String cover;			//"cover": "upload/attach/20150909/201509091025507ff9b5bf.jpg",
	public int type_flag;			//"type_flag": 1,
	public int usercnt;				//"usercnt": 0,
	public int forumid;				//"forumid": 0,
	public String url;				//跳转链接
	
    @Override
    public String toString()
    {
        return "ActivityCenter [_id=" + _id + ", id=" + id + ", raw_add_time=" + raw_add_time + ", time=" + time + ", endtime=" + endtime
                + ", title=" + title + ", summary=" + summary + ", phoneos=" + phoneos + ", cover=" + cover + ", type_flag=" + type_flag + ", usercnt="
                + usercnt + ", forumid=" + forumid + ", url=" + url + "]";
    }
}
