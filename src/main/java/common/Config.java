package common;

/**
 * The values every API request carries. Not final: the qknbasic Param classes extend it.
 * channel comes from the "api.channel" setting (conf/prop.conf), versionname from the package,
 * access_token from the saved or new token; XMPP_HOST from the "xmpp.host" setting.
 */
public class Config {
	public static String access_token = "";
	public static String channel = System.getProperty("api.channel", "");
	public static String versionname = "";
	public static String client_id = System.getProperty("api.client_id", "qkn_android");
	public static String client_secret = System.getProperty("api.client_secret", "");
	public static String XMPP_HOST = System.getProperty("xmpp.host", "xmpp.server.example");
}
