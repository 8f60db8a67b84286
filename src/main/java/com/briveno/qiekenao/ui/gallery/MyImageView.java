package com.briveno.qiekenao.ui.gallery;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of the picture viewer: the whole picture, as large as the page allows, centred.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
