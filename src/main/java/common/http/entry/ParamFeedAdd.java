package common.http.entry;

import java.io.File;
import java.util.List;

/**
 * The fields FeedApi.add (feedback) and FeedApi.forwardDock (forwarding an article) send to
 * /feeds/add; thumb is a local file path uploaded with the forward.
 */
public class ParamFeedAdd {
	public String content;
	public String appid;
	public String appkey;
	public String pics;
	public String linkurl;
	public String linkdesc;
	public String privacy_flag;
	public String url;
	public String description;
	public String title;
	public String thumb;
	/**
	 * Kept with a draft only (DBParamFeedAdd.valueOf): the game's icon and the pictures chosen.
	 */
	public String appIcon;
	public List<File> files;
}
