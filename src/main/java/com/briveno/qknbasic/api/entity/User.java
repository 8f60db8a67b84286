/*
 * Serializable user profile that several records in this package nest as an author, liker, list
 * entry or message source. Most fields are public strings, even counts, while some counters and
 * flags are ints. Identity is userid alone: equals and hashCode ignore every other field, so lists
 * and sets treat profiles with the same userid as one user, however different their other data. A
 * second constructor fills only userid, avatar and nickname from a chat-room message and leaves
 * the rest at their defaults.
 */
package com.briveno.qknbasic.api.entity;

import common.database.xmpp.single.DBChatRoomMessage;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{

	public String userid;             //用户ID
	public String nickname;           //昵称
	public List<AppInfo> apps;        //应用标签
	public String source_nickname;    //第三方昵称
	public String balance;            //用户余额
	public String score;              //积分
	public String exp;                //经验值
	public String audit_flag;         //审核标识
	public String authid;             //认证图标
	public String authmemo;           //认证备注
	public String groupid;            //等级
	public String friend_flag;        //好友标志
	
	public String avatar;             //头像
	public String cover_client;       //封面
	public String cover_web;          //Web

	public String sex;                //性别
	public String birthday;           //生日
	public String intro;              //个人简介
	public String emailstatus;        //邮件验证
	public String email;              //邮件

	public String mobilestatus;        //手机邮件
	public String mobile;             //手机本机
	public String location;           //地址

	public String sharecnt;           //分享内容数
	public String likecnt;            //点赞数
	public String friendcnt;          //好友数
	public String blackcnt;           //黑名单数
	public String circlecnt;          //圈子数
	public int forumcnt;

	public String password;
	public	List<Other> others;       //第三方绑定
	public	List<Gtags> tags;         //用户爱好Tags
	public	List<Games> games;        //游戏列表信息

	/**
	 * Boxed Long, so it is null until set, unlike the int fields beside it, which default to 0.
	 */
	public Long lastMessageTime;             //最后消息发送时间
    public int  notice_disable = 0;         //是否开启通知
	/**
	 * phone, maxscore and maxscore_unit start as empty strings rather than null, so string calls
	 * on them do not fail before anything assigns them.
	 */
	public  String  phone = "";              //用户手机号码
	
	public String maxscore = "";
	public int myrank = 0;
	public String maxscore_unit = "";
	
	public String qkn_official;       //权限
	
	public int  good;		//自己被点赞的次数
	public String  good_flag;
	public String mFrindPy;
	
	public String  name;          //圈子时，圈主的名字
	
	public String  user_memo;     //web端的用户昵称
	
	public String  follow_flag;          //是否关注了此用户

	public String  unfollow_flag;        //是否取消关注了此用户
	public int roleid;                //用户角色模式，默认0为正常模式	
	
	public int checkincnt;            //签到次数
	public int gold;                  //金币数	
	public int id;                    //id
	public String title;              //称号
	public int pk_flag;               //排行榜里是否可以向他发起PK(0不可以)
	public String pk_support_nickname; //PK围观者支持的一方的昵称
	public int herocnt;               //大英雄勋章数
	public int bolecnt;               //伯乐勋章数
	
	/**
	 * Explicit no-argument constructor, needed because the class declares another constructor;
	 * without it, new User() would not compile.
	 */
	public User() {

	}

	/**
	 * Copies the three identity fields from a chat-room message; since equals uses userid, the
	 * result equals any full profile with that userid. A null message throws NullPointerException.
	 */
	public User(DBChatRoomMessage chatRoom) {
		userid = chatRoom.userId;
		avatar = chatRoom.avatar;
		nickname = chatRoom.nickname;
	}
	
	@Override
	public String toString() {
		// Prints most fields and shows nested lists through their own toString. It leaves out the
		// app list, forumcnt, pk_flag, pk_support_nickname, herocnt and bolecnt.
		return "User [userid=" + userid + ", nickname=" + nickname
				+ ", source_nickname=" + source_nickname + ", balance="
				+ balance + ", score=" + score + ", exp=" + exp + ""
				+ ", audit_flag=" + audit_flag + ", authid=" + authid + ""
				+ ", authmemo=" + authmemo + ", groupid=" + groupid + ""
				+ ", friend_flag=" + friend_flag + ""
				+ ", avatar=" + avatar + ", cover_client=" + cover_client + ""
				+ ", cover_web=" + cover_web+ ", sex=" + sex + ","
				+ " birthday=" + birthday + ", intro=" + intro + ", "
				+ "emailstatus=" + emailstatus + ", email=" + email + ","
				+ " mobilestatus=" + mobilestatus +", mobile=" + mobile + ","
				+ " location=" + location+", sharecnt=" + sharecnt + ", "
				+ "likecnt=" + likecnt+ ", friendcnt=" + friendcnt + ","
				+ " blackcnt=" + blackcnt + ", circlecnt="
				+ circlecnt +", password=" + password + ", others=" + others + ","
				+ " tags=" + tags + ", games=" + games+", lastMessageTime=" + lastMessageTime + ","
				+ " notice_disable=" + notice_disable +", phone="+phone+", maxscore="+maxscore
				+ ", myrank="+myrank+", maxscore_unit="+maxscore_unit+ ", qkn_official="+qkn_official
				+", good="+good+", good_flag="+good_flag
				+", mFrindPy="+mFrindPy+", name="+name+", user_memo="+user_memo
				+", follow_flag="+follow_flag+", unfollow_flag="+unfollow_flag
				+", roleid="+roleid+", checkincnt="+checkincnt+", gold="+gold
				+", id="+id+", title="+title+"]";
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		// Two null userids compare equal, and a null userid never equals a set one.
		if (userid == null) {
			if (other.userid != null)
				return false;
		} else if (!userid.equals(other.userid))
			return false;
		return true;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31 for a null userid, else 31 + userid.hashCode(); equal users therefore always share a
		// hash, which keeps HashSet and HashMap lookups consistent with equals.
		result = prime * result + ((userid == null) ? 0 : userid.hashCode());
		return result;
	}

}
