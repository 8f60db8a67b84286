/*
 * One post as parsed by Gson. It holds both the forum-thread fields and the feed-interface fields,
 * so either reply fills it. User, forum, circle, link, app, like and comment-page data are nested.
 * toString lists only the thread fields and omits audit_flag, del_flag, url and everything from
 * feedid on.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class Feed implements Serializable 
{
	/**
	 * Fixed explicitly, so Java serialization does not compute a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	public int id;		//":841,
	public int userid;	//":1063893,
	public int sysid;	//":10011,
	public int good_flag;	//":0,
	public int top_flag;	//":0,
	public int maxfloor;	//":1,
	public int viewcnt;	//":1,
	public int replycnt;	//":0,
	public int likecnt;	// 点赞数 由后台返回
	public String title;	//"title1441788360",
	public String body;	//":"13",
	public String terminal;	//":"aphone-ng",
	public String raw_add_time;	//":1441788360,
	public String lasttime;	//":1441788360,
	public int audit_flag;  // 审核状态
	public int like_flag; // 点赞状态
	public int favorite_flag;	//收藏标志
	public int del_flag;	//删除标志
	
	public User userinfo;
	public Forum foruminfo;
	public List<String> pics;
	public Circle circleinfo;
	public String url; // 跳转url

	public int order; // 上下顺序

	// 动态（feed）接口的字段
	public String feedid;
	public int typeid;
	public String cmtcnt;
	public String transid;
	public String keyid;
	public int privacy_flag;
	public String status_flag;
	public String linkurl;
	public String linkdesc;
	public AppInfo app_info;
	public LinkInfo link_info;
	public LikeInfo like_info;
	public Page<Comment> cmtlist;
	/**
	 * A repost nests another Feed here, so serializing follows the whole chain of reposts.
	 */
	public Feed trans_info;
	/**
	 * These default to false when the JSON lacks them and are left out of toString.
	 */
	public boolean isShowAll;
	public boolean isContentAll;
	
    @Override
    public String toString()
    {
        return "Feed [id=" + id + ", userid=" + userid + ", sysid=" + sysid + ", good_flag=" + good_flag + ", top_flag=" + top_flag + ", maxfloor=" + maxfloor + ", viewcnt="
                + viewcnt + ", replycnt=" + replycnt + ", likecnt=" + likecnt + ", title=" + title + ", body=" + body + ", terminal=" + terminal + ", raw_add_time=" + raw_add_time
                + ", lasttime=" + lasttime + ", like_flag=" + like_flag + ", favorite_flag=" + favorite_flag + ", userinfo=" + userinfo + ", foruminfo=" + foruminfo + ", pics=" + pics
                + ", circleinfo=" + circleinfo + ", order=" + order + "]";
    }


}
