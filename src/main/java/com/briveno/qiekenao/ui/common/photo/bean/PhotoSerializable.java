package com.briveno.qiekenao.ui.common.photo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The pictures picked in SelectPhotoActivity, returned under the extra "PhotoSerializable".
 */
public class PhotoSerializable implements Serializable {

	public static final long serialVersionUID = 1L;
	private List<PhotoInfo> list;

	public PhotoSerializable(List<PhotoInfo> list) {
		this.list = list;
	}

	public List<PhotoInfo> getList() {
		return list;
	}
}
