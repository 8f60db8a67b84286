/*
 * Loads images through Volley: a lazily created single instance owns a request queue, an in-memory
 * MyImageCache sized from the bitmap.cacheSize property, and an ImageLoader built on both. Network
 * URLs go through ImageLoader.get with a size cap, and the listeners here apply the result,
 * optionally through BitmapUtil.createRoundBitmap. Any other non-empty string is decoded from a
 * local file on the calling thread. ImageView loads store the URL as a view tag first, so a
 * response is shown only if the tag still matches.
 */
package com.briveno.qknbasic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.briveno.qiekenao.R;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.util.Logger;

//Volley
public class BitmapLoader_history {
	private static final String TAG = BitmapLoader_history.class
			.getSimpleName();
	private Context mContext;
	private RequestQueue mQueue;
	private MyImageCache mImageCache;
	private ImageLoader mLoader;
	private static BitmapLoader_history mInstance = null;
	/**
	 * Decode cap for network and local images: 1200 × 400 pixels.
	 */
	private int mMaxWidth = 600 * 2;
	private int mMaxHeight = 200 * 2;
	private int mTagKey = R.string.app_name;

	private static final int CACHE_SIZE;
	static {
		String propSize = System.getProperty("bitmap.cacheSize", null);
		CACHE_SIZE = (propSize == null) ? 5 : Integer.valueOf(propSize);
		Logger.d(TAG, "[bitmap.cacheSize] bitmap cache size : " + CACHE_SIZE
				+ "M");
	}

	private BitmapLoader_history(Context context) {
		mContext = context;
		mQueue = Volley.newRequestQueue(context);
		// With the default 5, the cache is given 5 × 1024 × 1024 = 5,242,880 bytes.
		mImageCache = new MyImageCache(CACHE_SIZE * 1024 * 1024);
		mLoader = new ImageLoader(mQueue, mImageCache);
	}

	public static BitmapLoader_history getInstance(Context context) {
		// Keeps whatever context the first caller passed; later contexts are ignored.
		if (mInstance == null) {
			mInstance = new BitmapLoader_history(context);
		}
		return mInstance;
	}

	public void loadView(final View view, String url,
			final int defaultImageResId, final int errorImageResId) {
		loadView(view, url, defaultImageResId, errorImageResId, 0);
	}

	public void loadView(final View view, String url,
			final int defaultImageResId, final int errorImageResId,
			final int round) {
		ImageListener listener = new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.setBackgroundResource(errorImageResId);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					if (round == 0) {
						view.setBackgroundDrawable(new BitmapDrawable(response
								.getBitmap()));
					} else {
						// A round value of 10 asks createRoundBitmap for a 20×20 result, twice the
						// radius on each side.
						int w = round * 2;
						int h = round * 2;
						Bitmap bit = BitmapUtil.createRoundBitmap(
								response.getBitmap(), w, h, round, round);
						view.setBackgroundDrawable(new BitmapDrawable(bit));
					}

				} else {
					// A response without a bitmap shows the default resource as the background.
					view.setBackgroundResource(defaultImageResId);
				}
			}
		};
		// Volley scales the decoded image down to fit mMaxWidth × mMaxHeight.
		mLoader.get(url, listener, mMaxWidth, mMaxHeight);
	}

	public void loadImageView(final ImageView imageView, final String url,
			int defaultImageResId, int errorImageResId) {
		loadImageView(imageView, url, defaultImageResId, errorImageResId, 0);
	}

	// 加载图片
	public void loadImageView(final ImageView imageView, final String url,
			final int defaultImageResId, int errorImageResId, final int round) {

		// Tagging first means a later call on the same (possibly reused) view replaces the tag, so
		// responses for the old URL fail the check below.
		imageView.setTag(mTagKey, url);

		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultImageResId);
		} else {
			// The error resource stays visible while loading and after a failure, because
			// onErrorResponse does nothing.
			imageView.setImageResource(errorImageResId);

			if (url.startsWith("http://") || url.startsWith("https://")) {
				ImageListener listener = new ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageContainer response,
							boolean isImmediate) {
						Logger.d(TAG, "isImmediate:" + isImmediate
								+ "  response:" + response.getBitmap());
						// Shows the response only if the view still belongs to this URL and the
						// bitmap is present.
						if (imageView.getTag(mTagKey) != null
								&& imageView.getTag(mTagKey).equals(url)
								&& response.getBitmap() != null) {
							if (round != 0) {
								int w = round * 2;
								int h = round * 2;
								Bitmap bit = BitmapUtil.createRoundBitmap(
										response.getBitmap(), w, h, round,
										round);
								imageView.setImageBitmap(bit);
							} else {
								imageView.setImageBitmap(response.getBitmap());
							}
						}
					}
				};
				mLoader.get(url, listener, mMaxWidth, mMaxHeight);
			} else {
				// The tag was just set to this path, so the tag check inside passes on this route.
				loadLocalImageView(imageView, url, defaultImageResId, round);
			}
		}
	}

	public Bitmap getBitmap(String url) {
		ImageListener listener = new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {

			}
		};
		// Returns the bitmap only if it is already cached; otherwise it returns null while the
		// request still runs.
		ImageContainer container = mLoader.get(url, listener);
		return container.getBitmap();
	}

	public void getBitmap(String url, final ImageLoader.ImageListener linstener) {
		ImageListener listener = new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				linstener.onErrorResponse(error);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				linstener.onResponse(response, isImmediate);
			}
		};
		// No size arguments are given, so the image is decoded without the mMaxWidth × mMaxHeight
		// cap.
		mLoader.get(url, listener);
	}

	// 加载本地图片
	private void loadLocalImageView(final ImageView imageView, String path,
			int defaultImageResId, int round) {
		// A failed decode leaves the error resource set by loadImageView.
		if (imageView.getTag(mTagKey) != null
				&& imageView.getTag(mTagKey).equals(path)) {
			Bitmap bitmap = BitmapUtil.decodeBitmap(path, mMaxWidth, mMaxHeight);

			if (bitmap != null) {
				if (round != 0) {
					int w = round * 2;
					int h = round * 2;
					Bitmap bit = BitmapUtil.createRoundBitmap(bitmap, w, h,
							round, round);
					imageView.setImageBitmap(bit);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	// 通过NetworkImageView加载网络图片
	public void LoadImageUrl(NetworkImageView imgView, String url) {
		// NetworkImageView performs the request itself through the shared loader and cache.
		imgView.setImageUrl(url, mLoader);
	}

}
