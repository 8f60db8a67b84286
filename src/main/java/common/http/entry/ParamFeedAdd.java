package common.http.entry;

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
}
