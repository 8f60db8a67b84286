package common.database.xmpp.drafts;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import common.api.impl.ArmoryApi;
import common.api.impl.FeedApi;
import common.database.AbsEntity;
import common.http.entry.ParamFeedAdd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A post kept in the draft box until it is sent. Files are kept as their paths joined with ",";
 * uploaded picture ids are kept comma-separated in login_userid, where the draft screens read them.
 */
@DatabaseTable(tableName = "t_drafts")
public class DBParamFeedAdd extends AbsEntity {

	@DatabaseField
	public Long time;
	@DatabaseField
	public String content;
	@DatabaseField
	public String from_type;
	@DatabaseField
	public String from_id;
	@DatabaseField
	public String images;
	@DatabaseField
	public String files;
	@DatabaseField
	public String pics;
	@DatabaseField
	public String login_userid;
	@DatabaseField
	public String appid;
	@DatabaseField
	public String appkey;
	@DatabaseField
	public String appIcon;
	@DatabaseField
	public String linkurl;
	@DatabaseField
	public String linkdesc;
	@DatabaseField
	public String privacy_flag;

	public static DBParamFeedAdd valueOf(FeedApi.ParamAdd param) {
		DBParamFeedAdd draft = new DBParamFeedAdd();
		draft.content = param.content;
		draft.from_type = param.from_type;
		draft.from_id = param.from_id;
		draft.images = joinFiles(param.images);
		return draft;
	}

	/**
	 * An armory record: its title is the text, its circle the source, files the pictures.
	 */
	public static DBParamFeedAdd valueOf(ArmoryApi.ParamAdd param, List<File> files) {
		DBParamFeedAdd draft = new DBParamFeedAdd();
		draft.content = param.title;
		draft.from_id = param.circleid;
		draft.login_userid = param.picids;
		draft.images = joinFiles(files);
		return draft;
	}

	public static DBParamFeedAdd valueOf(ParamFeedAdd param) {
		DBParamFeedAdd draft = new DBParamFeedAdd();
		draft.content = param.content;
		draft.appid = param.appid;
		draft.appkey = param.appkey;
		draft.appIcon = param.appIcon;
		draft.pics = param.pics;
		draft.login_userid = param.pics;
		draft.linkurl = param.linkurl;
		draft.linkdesc = param.linkdesc;
		draft.privacy_flag = param.privacy_flag;
		draft.files = joinFiles(param.files);
		return draft;
	}

	/**
	 * The files of a stored path list; none for null or "".
	 */
	public static List<File> buildFiles(String paths) {
		List<File> files = new ArrayList<File>();
		if (paths != null && paths.length() > 0) {
			for (String path : paths.split(",")) {
				files.add(new File(path));
			}
		}
		return files;
	}

	private static String joinFiles(List<File> files) {
		if (files == null || files.isEmpty()) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (File file : files) {
			builder.append(',').append(file.getAbsolutePath());
		}
		return builder.substring(1);
	}
}
