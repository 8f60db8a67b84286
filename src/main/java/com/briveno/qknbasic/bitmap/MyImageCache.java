package com.briveno.qknbasic.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley's memory cache of decoded pictures by url: at most maxSize bytes, the least recently used
 * picture leaves first.
 */
public class MyImageCache extends LruCache<String, Bitmap> implements ImageCache {

	public MyImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
