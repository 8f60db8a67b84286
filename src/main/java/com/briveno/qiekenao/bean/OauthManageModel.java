/*
 * Serializable holder of sharing parameters such as title, content, image and game fields, with
 * toString listing every field for logging; all fields are public and start at Java's zero, false
 * or null.
 */
package com.briveno.qiekenao.bean;

import java.io.Serializable;

public class OauthManageModel implements Serializable {

    /**
     * Declared explicitly so the serialized form's version does not depend on a value computed
     * from the class.
     */
    public static final long serialVersionUID = 1L;
    public int AppFlagFrom;
    public int type;
    public int fromFlag;
    public String gameName;
    public String publicId;
    public String title;
    public int shareType;
    public String image;
    public boolean isSave;
    public String defaultImage;
    public String content;
    public String gameId;

    @Override
    public String toString() {
        return "OauthManageModel [AppFlagFrom=" + AppFlagFrom
                + ", type=" + type
                + ", fromFlag=" + fromFlag
                + ", gameName=" + gameName
                + ", publicId=" + publicId
                + ", title=" + title
                + ", shareType=" + shareType
                + ", image=" + image
                + ", isSave=" + isSave
                + ", defaultImage=" + defaultImage
                + ", content=" + content
                + ", gameId=" + gameId
                + "]";
    }
}
