/*
 * Carries a feed post's fields as public values and converts image files to and from one
 * comma-joined string, letting several paths sit in one text field.
 */
package common.http.entry;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ParamFeed {
	public Integer _id;
	public Long time;		//入库时间
	public String sysid;
	public String gameid;   //游戏ID
	public String title;
	public String threadid;
	public String body;
	public String forumid;
	public String pics;	/* 图片，多个用逗号隔开 */
	public String circleid;
	public String otherType;
	public String thumb;		//视频缩略图
	public List<String> files;

	/**
	 * Paths are URI-encoded so a comma in a path cannot break the later split; null or empty input
	 * gives null.
	 */
	public static String buildImages(List<File> files) {
		StringBuilder sb = new StringBuilder();
		if (null != files) {
			for (File file : files) {
				String absFile = Uri.encode(file.getAbsolutePath());
				sb.append("," + absFile);
			}
		}

		return (sb.length() > 0) ? sb.substring(1) : null;
	}

	/**
	 * Splits on commas and URI-decodes each piece, undoing buildImages; null or empty input gives
	 * null.
	 */
	public static List<File> buildFiles(String images) {
		List<File> files = null;
		if (!TextUtils.isEmpty(images)) {
			files = new ArrayList<File>();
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
		return "ParamFeed [_id=" + _id + ", time=" + time + ", sysid=" + sysid + ", title=" + title + ", threadid=" + threadid + ", body=" + body + ", forumid=" + forumid + ", pics=" + pics
				+ ", circleid=" + circleid + ", files=" + files + "]";
	}
	
	
}
