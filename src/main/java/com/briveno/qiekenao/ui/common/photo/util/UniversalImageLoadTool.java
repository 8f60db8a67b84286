package com.briveno.qiekenao.ui.common.photo.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The shared Universal Image Loader as the picture picker uses it; CheckImageLoaderConfiguration
 * sets it up.
 */
public class UniversalImageLoadTool {

	/** true once the shared ImageLoader has a configuration. */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}

	/**
	 * Shows the picture at uri (e.g. "file:///sdcard/DCIM/a.jpg") in imageView, with defaultRes
	 * while it loads and when it fails.
	 */
	public static void disPlay(String uri, ImageView imageView, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
