package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

/**
 * A shared web link as a feed shows it: its page title, description, thumbnail and address.
 */
public class LinkInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String description;
	public String thumb;
	public String url;

	@Override
	public String toString() {
		return "LinkInfo [title=" + title + ", description=" + description + ", thumb=" + thumb
				+ ", url=" + url + "]";
	}
}
