package com.briveno.qknbasic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import common.util.Logger;

import java.io.File;
import java.util.List;

// ImageLoader
public class BitmapLoader_backup {
	private static final String TAG = BitmapLoader_backup.class.getSimpleName();
	private Context mContext;
	private static BitmapLoader_backup mInstance = null;
	/**
	 * Caps the decoded size in two places: images kept in the library's memory cache and local
	 * files decoded in loadLocalImageView.
	 */
	private int mMaxWidth = 480;
	private int mMaxHeight = 800;
	/**
	 * Corner radius for every rounded network image; the round argument of loadImageView does not
	 * change it.
	 */
	private int mRound = 10;
	private int mTagKey = R.string.app_name;
	private DisplayImageOptions defaultRoundOptions;
	private DisplayImageOptions defaultNoRoundOptions;

	/**
	 * 50 × 1024 × 1024 = 52,428,800 bytes of disk cache.
	 */
	private static final int mMaxDiscCacheSize = 50 * 1024 * 1024;
	private static int CACHE_SIZE;
	static {
		String propSize = System.getProperty("bitmap.cacheSize", null);
		// Without the system property the size is 5 MB; a non-numeric value throws
		// NumberFormatException while the class initialises.
		CACHE_SIZE = (propSize == null) ? 5 : Integer.valueOf(propSize);
		// Assigned here even though the field is declared below; that declaration has no
		// initializer, so it keeps this value, e.g. 5 gives 5,242,880 bytes.
		mMaxMemoryCacheSize = CACHE_SIZE * 1024 * 1024;
		Logger.d(TAG, "[bitmap.cacheSize] bitmap cache size : " + CACHE_SIZE
				+ "M");
	}
	private static int mMaxMemoryCacheSize;

	private BitmapLoader_backup(Context context) {
		Log.d(TAG,
				"BitmapLoaderPlus---------------------------------------------->");
		mContext = context;
		initConfiguration(context);
	}

	/**
	 * Only the first caller's application context is kept. Later calls return the same instance
	 * whatever context they pass.
	 */
	public static BitmapLoader_backup getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BitmapLoader_backup(context.getApplicationContext());
		}
		return mInstance;
	}

	public void setDisplayImageOptions(int defaultImageResId,
			int errorImageResId, int round) {
	}

	/**
	 * Builds a new options object each time, so every call carries its own placeholder and error
	 * resource IDs.
	 */
	private DisplayImageOptions buildOptions(int defaultImageResId,
			int errorImageResId, boolean isRound) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(defaultImageResId) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(errorImageResId)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(errorImageResId) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.considerExifParams(true)// 解码时考虑图片的EXIF参数
				;
		if (isRound) {
			builder.displayer(new RoundedBitmapDisplayer(mRound));// 是否设置为圆角，弧度为多少
		}
		return builder.build();
	}

	public void initConfiguration(Context context) {
		// Called from the constructor, so the library is configured before any load method on this
		// instance can run.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 设置工作线程的优先级
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 用MD5生成缓存文件名
				.memoryCacheExtraOptions(mMaxWidth, mMaxHeight)
				// memoryCacheExtraOptions函数，是在内存缓存中每张图片的最大长宽
				.memoryCacheSize(mMaxMemoryCacheSize)
				.diskCacheSize(mMaxDiscCacheSize)
				// diskCacheSize函数，设置磁盘缓存最大容量
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void loadImageView(ImageView view, String uri,
			int defaultImageResId, int errorImageResId) {
		// Passes round 0, which rounds network images (only -1 disables rounding there) but leaves
		// local files unrounded.
		loadImageView(view, uri, defaultImageResId, errorImageResId, 0);
	}

	public void loadImageView(ImageView view, String uri,
			int defaultImageResId, int errorImageResId, int round) {
		loadImageView(view, uri, defaultImageResId, errorImageResId, round,
				null);
	}

	public void loadImageView(ImageView imageView, String uri,
			int defaultImageResId, int errorImageResId, int round,
			SimpleImageLoadingListener listener) {
		loadImageView(imageView, uri, defaultImageResId, errorImageResId,
				round, listener, null);
	}

	// 加载ImageView
	public void loadImageView(ImageView imageView, String uri,
			int defaultImageResId, int errorImageResId, int round,
			SimpleImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		// The empty check comes first, so a null or empty URI never reaches startsWith.
		if (TextUtils.isEmpty(uri)) {
			imageView.setImageResource(defaultImageResId);
		} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
			// 加载网络图片
			DisplayImageOptions displatImageOptions;
			// Only -1 gives square corners; 0, 5 or any other value all give rounded corners of
			// radius mRound (10).
			if (round == -1) {
				// The options object is built for each call, so each call uses its own placeholder
				// and error IDs.
				defaultNoRoundOptions = buildOptions(defaultImageResId,
						errorImageResId, false);
				// The two option fields only hold the options of the latest call of each kind;
				// each call assigns before use.
				displatImageOptions = defaultNoRoundOptions;

			} else {
				defaultRoundOptions = buildOptions(defaultImageResId,
						errorImageResId, true);
				displatImageOptions = defaultRoundOptions;

			}

			ImageLoader.getInstance().displayImage(uri, imageView,
					displatImageOptions, listener, progressListener);
		} else {
			// Local files use the same round value, but there -1 and 0 both mean unrounded and
			// other values are passed to createRoundBitmap.
			loadLocalImageView(null, imageView, uri, defaultImageResId, round);
		}
	}

	// 加载View的背景图
	public void loadView(final View view, String uri,
			final int defaultImageResId, final int errorImageResId) {
		// An empty URI shows the error resource here, whereas loadImageView shows the default
		// resource.
		if (TextUtils.isEmpty(uri)) {
			view.setBackgroundResource(errorImageResId);
		} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
			// No target view and no options are passed, so the library's configured default
			// options apply instead of buildOptions, and the listener sets the background itself.
			ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View loadedView) {
					view.setBackgroundResource(defaultImageResId);
				}

				@Override
				public void onLoadingFailed(String imageUri, View loadedView,
						FailReason failReason) {
					view.setBackgroundResource(errorImageResId);
				}

				@Override
				public void onLoadingComplete(String imageUri, View loadedView,
						Bitmap bitmap) {
					// A null bitmap leaves the default background set in onLoadingStarted.
					if (bitmap == null) {
						return;
					}
					Drawable mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
					view.setBackgroundDrawable(mDrawable);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View loadedView) {

				}
			});
		} else {
			// Round 0 means a local background is never rounded.
			loadLocalImageView(view, null, uri, defaultImageResId, 0);
		}
	}

	/**
	 * Callers pass exactly one non-null target: loadImageView passes only the ImageView, loadView
	 * only the View.
	 */
	private void loadLocalImageView(View view, ImageView imageView, String path,
			int defaultImageResId, int round) {
		if (TextUtils.isEmpty(path)) {
			setLoadView(view, imageView, defaultImageResId);
			return;
		}
		File mFile = new File(path);
		if (!mFile.exists()) {
			setLoadView(view, imageView, defaultImageResId);
			return;
		}

		// 加载本地图片
		Bitmap bitmap = BitmapUtil.decodeBitmap(path, mMaxWidth, mMaxHeight);
		// Decoding runs on the calling thread, bounded by mMaxWidth × mMaxHeight; a null result
		// falls back to the default resource.
		if (bitmap != null) {
			if (round == -1 || round == 0) {
				setLoadView(view, imageView, defaultImageResId, bitmap);
			} else {
				// The target size is the decoded bitmap's own size.
				int w = bitmap.getWidth();
				// Passing the bitmap's own width and height keeps the rounded copy the same size,
				// e.g. a 480×320 decode stays 480×320.
				int h = bitmap.getHeight();
				Bitmap bit = BitmapUtil.createRoundBitmap(bitmap, w, h, round,
						round);
				setLoadView(view, imageView, defaultImageResId, bit);
			}
		} else {
			setLoadView(view, imageView, defaultImageResId);

		}
	}

	private void setLoadView(View view, ImageView imageView,
			int defaultImageResId) {
		setLoadView(view, imageView, defaultImageResId, null);
	}

	/**
	 * A null bitmap means "show the default resource"; a View receives a BitmapDrawable built with
	 * the app resources, so density is taken into account.
	 */
	private void setLoadView(View view, ImageView imageView,
			int defaultImageResId, Bitmap bitmap) {
		if (bitmap == null) {

			if (imageView != null) {
				imageView.setImageResource(defaultImageResId);
			}
			if (view != null) {
				view.setBackgroundResource(defaultImageResId);
			}
		} else {

			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
			if (view != null) {
				view.setBackgroundDrawable(new BitmapDrawable(this.mContext
						.getResources(), bitmap));
			}
		}
	}

	public Bitmap loadBitmapSync(String uri) {
		// Blocks the calling thread until the library returns the bitmap.
		return ImageLoader.getInstance().loadImageSync(uri);
	}

	/**
	 * Failures reach the listener as onLoadingFailed(null); start and cancellation are not
	 * forwarded, so a cancelled load produces no callback.
	 */
	public void loadBitmap(String uri, final LoadBitmapLinstener listener) {
		ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String uri, View view) {

			}

			@Override
			public void onLoadingFailed(String uri, View view,
					FailReason failReason) {
				listener.onLoadingFailed(null);
			}

			@Override
			public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
				listener.onLoadingComplete(bitmap);
			}

			@Override
			public void onLoadingCancelled(String uri, View view) {

			}
		});
	}

	// 查看imageView 缓存位图
	private void getBitmap(String uri, ImageView view,
			final LoadBitmapLinstener linstener) {
		// The listener can report a bitmap already in the memory cache at the start, before the
		// display finishes.
		ImageLoader.getInstance().displayImage(uri, view,
				new SimpleImageLoadingListener() {
					// One flag per call, because each call creates its own listener instance.
					boolean cacheFound;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Get content bitmap from cache
						List<Bitmap> bmps = MemoryCacheUtils
								.findCachedBitmapsForImageUri(imageUri, ImageLoader.getInstance().getMemoryCache());
						// Only the first cached bitmap for the URI is reported, even if the cache
						// holds several sizes.
						if (!bmps.isEmpty()) {
							Bitmap b = bmps.get(0);
							if (b != null) {
								cacheFound = true;
								linstener.onLoadingComplete(b);
							}
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Only report the loaded bitmap if it was not already
						// delivered from memory cache in onLoadingStarted()
						if (loadedImage != null && !cacheFound) {
							linstener.onLoadingComplete(loadedImage);
						}
					}

				});
	}

	// 查看imageView 文件位图
	private void getBitmapPath(String imageUri, ImageView view,
			final LoadBitmapLinstener linstener) {
		// Looks up the disk-cache file both when loading starts and when it completes, so a file
		// already on disk can reach the listener twice.
		ImageLoader.getInstance().displayImage(imageUri, view,
				new SimpleImageLoadingListener() {
					boolean cacheFound;

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						// Get content bitmap path from cache
						getBitmapFromCache(imageUri, linstener);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						getBitmapFromCache(imageUri, linstener);

					}

				});
	}

	private void getBitmapFromCache(String imageUri,
			final LoadBitmapLinstener linstener) {
		File discCache = DiskCacheUtils.findInCache(imageUri,ImageLoader.getInstance().getDiskCache());
		// Nothing is reported when the URI has no disk-cache entry.
		if (discCache != null && discCache.exists()) {
			linstener.onLoadingComplete(discCache);
		}
	}

	/**
	 * One callback type serves both the bitmap results and the disk-cache file results.
	 */
	public static interface LoadBitmapLinstener {
		public void onLoadingComplete(Bitmap bitmap);

		public void onLoadingComplete(File file);

		public void onLoadingFailed(Bitmap bitmap);
	}

	// 进度
	public ImageLoadingProgressListener mImageLoadingProgressListener = new ImageLoadingProgressListener() {
		@Override
		public void onProgressUpdate(String imageUri, View view, int current,
				int total) {

		}
	};

	/**
	 * Logs a readable reason for each failure type; the other callbacks only defer to the base
	 * class.
	 */
	public SimpleImageLoadingListener mSimpleImageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);

			String message = null;
			switch (failReason.getType()) {
			case IO_ERROR:
				message = "Input/Output error";
				break;
			case DECODING_ERROR:
				message = "Image can't be decoded";
				break;
			case NETWORK_DENIED:
				message = "Downloads are denied";
				break;
			case OUT_OF_MEMORY:
				message = "Out Of Memory error";
				break;
			case UNKNOWN:
				message = "Unknown error";
				break;
			}
			// If the failure type matches no case, the message logged is "null".
			Log.d(TAG, "onLoadingFailed:" + message);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
		}

	};
}
