/*
 * Serializable description of one PK match inside a circle. It combines integer ids, status and
 * timing fields with nested game, participant and time-rule objects. The class holds data only;
 * toString prints every field, and it shows the nested objects through their own toString.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class PKInfo implements Serializable{

	public int pkid;			//PKID
	public int circleid;		//圈子ID
	public int progress_flag;	//是否有新进入的用户
	public int pk_index;		//PK索引
	public String start_time;	//开始时间
	public String end_time;		//结束时间
	public String create_time;	//创建时间
	public int period;			//周期
	public String pk_desc;		//描述
	public int winner_userid;	//赢家ID
	/**
	 * Stored as an int, while the start, end and create times are strings, so no conversion
	 * between them happens here.
	 */
	public int surplus_time;	//剩余时间
	public int pk_status;		//状态
	public int my_role;			//我的角色
	public int support_userid;	//我支持的ID
	public String title;        //标题	
	public GameEntity game_info;//游戏信息
	public FromInfo from_info;	//发起者信息
	public FromInfo to_info;	//被邀请者信息
	public TimeRule timerule;	//时间规则
	@Override
	public String toString() {
		return "PKInfo [pkid=" + pkid + ", circleid=" + circleid
				+ ", progress_flag=" + progress_flag + ", pk_index="
				+ pk_index + ", start_time=" + start_time + ", end_time="
				+ end_time + ", create_time=" + create_time + ", period="
				+ period + ", pk_desc=" + pk_desc + ", winner_userid="
				+ winner_userid + ", surplus_time=" + surplus_time
				+ ", pk_status=" + pk_status + ", my_role=" + my_role
				+ ", support_userid=" + support_userid + ", game_info="
				+ game_info + ", from_info=" + from_info + ", to_info="
				+ to_info + ", timerule=" + timerule + ", title=" + title + "]";
	}
	

	
}
