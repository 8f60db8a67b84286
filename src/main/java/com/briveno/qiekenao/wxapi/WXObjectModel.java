package com.briveno.qiekenao.wxapi;

import java.io.Serializable;

/**
 * What a share sends, passed whole to WXEntryActivity (WeChat) and ShareOauthUtil (WeChat and the
 * Weibo accounts).
 */
public class WXObjectModel implements Serializable {

    public static final long serialVersionUID = 1L;
    /** The share type the server logs, e.g. "qkn_invite", "public_article". */
    public String type;
    /** true posts to WeChat Moments, false sends to a WeChat chat. */
    public boolean isShare;
    public String title;
    /** The shared item's own title, when it differs from title. */
    public String contentTitle;
    public String contentWechat;
    public String contentWeibo;
    public String webpageUrl;
    /** Local image file shown as the share's thumbnail; may be null. */
    public String thumbDataPath;

}
