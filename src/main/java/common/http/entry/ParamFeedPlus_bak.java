/*
 * Carries a feed item with game, circle and link details as public values, and converts image
 * files to and from a comma-joined string of URI-encoded paths; toString labels it ParamFeedPlus.
 */
package common.http.entry;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ParamFeedPlus_bak {
	public Integer _id;
	public Long time;		//入库时间
	public String feedid;
	public String content;	//经过处理后的话题内容
	public String gameid;		//游戏编号
	public String gamename;	//游戏名称
	public String gameicon;	//游戏图标
	public String circleid;	//圈子编号
	public String circlename;	//圈子名称
	public String circleicon;	//圈子图标
	public String url;	//链接URL
	public String urlid;		//链接编号（帖子id, 视频id,资讯id）
	public String urlicon;	//链接图标
	public String urltitle;	//链接标题
	public String urldesc;	//链接描述
	public String thumb;		//视频缩略图
	public String pics;	/* 图片，多个用逗号隔开 */
	public String type;		/* 话题类型(见类型说明) */
	public String otherType;//动态来源
	public List<String> files;
	/**
	 * Encoding each absolute path keeps commas inside it from being read as separators; with no
	 * files the builder stays empty and null is returned.
	 */
	public static String buildImages(List<File> files) {
		StringBuilder sb = new StringBuilder();
		if (null != files) {
			for (File file : files) {
				String absFile = Uri.encode(file.getAbsolutePath());
				sb.append("," + absFile);
			}
		}

		// substring(1) drops the leading comma, so two files give "a,b", not ",a,b".
		return (sb.length() > 0) ? sb.substring(1) : null;
	}

	public static List<File> buildFiles(String images) {
		List<File> files = null;
		if (!TextUtils.isEmpty(images)) {
			files = new ArrayList<File>();
			// Relies on buildImages having encoded commas; a raw comma in a path would split it
			// into two files.
			String[] paths = images.split(",");
			for (String path : paths) {
				String absFile = Uri.decode(path);
				files.add(new File(absFile));
			}
		}

		return files;
	}

	@Override
	public String toString() {
		return "ParamFeedPlus [_id=" + _id + ", time=" + time + ", feedid=" + feedid + ", content=" + content 
				+ ", gameid=" + gameid + ", gamename=" + gamename + ", gameicon=" + gameicon 
				+ ", circleid=" + circleid + ", circlename=" + circlename + ", circleicon=" + circleicon 
				+ ", url=" + url + ", urlid=" + urlid + ", urlicon=" + urlicon
				+ ", urltitle=" + urltitle + ", urldesc=" + urldesc + ", thumb=" + thumb
				+ ", pics=" + pics + ", files=" + files + ", type=" + type + ", otherType=" + otherType +"]";
	}
	
	
}
