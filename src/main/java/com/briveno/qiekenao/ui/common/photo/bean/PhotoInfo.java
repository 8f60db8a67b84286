package com.briveno.qiekenao.ui.common.photo.bean;

import java.io.Serializable;

/**
 * One picture of the phone's albums, as SelectPhotoActivity returns it.
 */
public class PhotoInfo implements Serializable {

	public static final long serialVersionUID = 1L;
	/** The picture's file path. */
	private String path_absolute;

	public PhotoInfo(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_absolute() {
		return path_absolute;
	}
}
