/*
 * Forum record filled by Gson. The sample below sends numbers as quoted strings, which Gson still
 * reads into the int fields. toString prints every field, including the nested admin list.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class Forum implements Serializable 
{
	/**
	 * [{"id":"6","gameid":"210","userid":"0","name":"卡通汽车Q版竞技游戏","thread_cnt":"105","post_cnt":"18","fans_cnt":"21","male_cnt":"0","female_cnt":"0","icon":"forum/201408/05/160814zn8oitoqof3llso7.jpg","cover":"","rule":"","follow_flag":"0"}]
	 */
	public int id;
	public int gameid;
	public int userid;
	public String name;
	public int thread_cnt;
	public int post_cnt;
	public int fans_cnt;
	public int male_cnt;
	public int female_cnt;
	public String icon;
	public String cover;
	public String rule;
	/**
	 * Not in the sample above; it stays null unless the reply has it.
	 */
	public String title;
	public int follow_flag;
	public int msg_flag;	//消息提示位
	public int postcnt;	//":89",最新发帖数
	public int cmtcnt;	//":245",最新评论数
	public int admin_flag;	//":0"是否管理员
	/**
	 * Null when the reply has no admin_list key, and toString then prints null.
	 */
	public List<User> admin_list;	//管理员列表

	
    @Override
    public String toString()
    {
        return "Forum [id=" + id + ", gameid=" + gameid + ", userid=" + userid + ", name=" + name + ", thread_cnt=" + thread_cnt + ", post_cnt=" + post_cnt + ", fans_cnt=" + fans_cnt
                + ", male_cnt=" + male_cnt + ", female_cnt=" + female_cnt + ", icon=" + icon + ", cover=" + cover + ", rule=" + rule + ", follow_flag=" + follow_flag + ", postcnt=" + postcnt
                + ", cmtcnt=" + cmtcnt + ", admin_flag=" + admin_flag + ", admin_list=" + admin_list + ", title=" + title + ", msg_flag=" + msg_flag + "]";
    }
	
}
