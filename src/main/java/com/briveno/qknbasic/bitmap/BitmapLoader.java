package com.briveno.qknbasic.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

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

/**
 * bitmap 加载<br>
 * 
 */
public class BitmapLoader {
	private static final String TAG = BitmapLoader.class.getSimpleName();

	private DisplayImageOptions mDefaultOptions;// 图片显示的配置
	private DisplayImageOptions.Builder mBuilder;// 图片显示的配置构造器
	private int mLoadingImageResId, mErrorImageResId;// 加载中的图片、错误图片
	private int mRound;// 圆角 为-1时：不显示圆角，为0 ：显示默认圆角，其他 ：显示圆角
	private Context mContext;// 本地上下文变量
	/**
	 * These are assigned before the constructor body runs, so initConfiguration sees 480 x 800.
	 * loadLocalImageView uses the same limits as decode bounds.
	 */
	private int mMaxWidth = 480, mMaxHeight = 800;// 控件当前屏幕，最大宽高
	private static BitmapLoader mInstance = null;
	private int mDefaultRound = 10;
	/**
	 * 50 * 1024 * 1024 = 52428800 bytes for the disk cache, passed to diskCacheSize in
	 * initConfiguration.
	 */
	private static final int mMaxDiscCacheSize = 50 * 1024 * 1024;// 50M
	private static int CACHE_SIZE;
	private static int mMaxMemoryCacheSize;
	static {
		// A JVM system property can set the memory cache size in megabytes. With no property the
		// size is 5, so mMaxMemoryCacheSize is 5 * 1024 * 1024 = 5242880 bytes. A non-numeric
		// value makes Integer.valueOf throw during class initialization.
		String cacheSize = System.getProperty("bitmap.cacheSize", null);
		CACHE_SIZE = cacheSize == null ? 5 : Integer.valueOf(cacheSize);
		mMaxMemoryCacheSize = CACHE_SIZE * 1024 * 1024;
		Logger.d(TAG, "[bitmap.cacheSize] bitmap cache size : " + CACHE_SIZE
				+ "M");
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            ：上下文
	 */
	private BitmapLoader(Context context) {
		mContext = context;
		// Must run before any setDisplayImageOptions call, because that method writes into
		// mBuilder and would fail on a null builder.
		initDisplayImageOptions();
		initConfiguration(context);
	}

	/***
	 * 获取实例
	 * 
	 * @param context
	 * @param loadingImageResId
	 * @param errorImageResId
	 * @param round
	 * @return
	 */
	public static BitmapLoader getInstance(Context context,
			int loadingImageResId, int errorImageResId, int round) {

		// Reuses the existing instance but always replaces its options, so a later plain
		// getInstance(context) resets the loading and error images to 0 and the radius to the
		// default.
		init(context, loadingImageResId, errorImageResId, round);
		return mInstance;
	}

	/***
	 * 获取实例
	 * 
	 * @param context
	 * @param loadingImageResId
	 * @param errorImageResId
	 * @return
	 */
	public static BitmapLoader getInstance(Context context,
			int loadingImageResId, int errorImageResId) {

		init(context, loadingImageResId, errorImageResId, 0);
		return mInstance;
	}

	/***
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static BitmapLoader getInstance(Context context) {

		init(context, 0, 0, 0);
		return mInstance;
	}

	/****
	 * 初始化
	 * 
	 * @param context
	 * @param loadingImageResId
	 * @param errorImageResId
	 * @param round
	 */
	private static void init(Context context, int loadingImageResId,
			int errorImageResId, int round) {
		// The context is only used the first time. Later calls keep the first instance and its
		// context.
		if (mInstance == null) {
			mInstance = new BitmapLoader(context);
		}
		mInstance.setDisplayImageOptions(loadingImageResId, errorImageResId,
				round);
	}

	/**
	 * 设置显示图片参数
	 * 
	 * @param loadingImageResId
	 *            加载中显示的图片
	 * @param errorImageResId
	 *            加载错误显示的图片
	 * @param round
	 *            : 设置图片圆角的弧度(图片是圆角矩形)
	 *            <p >
	 *            round 为-1时：不显示圆角，为0 ：显示默认圆角，其他 ：显示圆角
	 * 
	 */
	public void setDisplayImageOptions(int loadingImageResId,
			int errorImageResId, int round) {
		this.mLoadingImageResId = loadingImageResId;
		this.mErrorImageResId = errorImageResId;
		this.mRound = round;
		this.mBuilder.showImageOnLoading(mLoadingImageResId); // 设置图片下载期间显示的图片
		this.mBuilder.showImageForEmptyUri(mErrorImageResId); // 设置图片Uri为空或是错误的时候显示的图片
		this.mBuilder.showImageOnFail(errorImageResId); // 设置图片加载或解码过程中发生错误显示的图片

		// Only the network path uses these displayers. -1 ends up as a RoundedBitmapDisplayer with
		// radius 0, 0 uses mDefaultRound (10), and any other value is used as the radius, so 6
		// gives a radius of 6.
		if (round != -1) {
			if (round == 0) {
				this.mBuilder.displayer(new RoundedBitmapDisplayer(
						this.mDefaultRound));
			} else {
				this.mBuilder.displayer(new RoundedBitmapDisplayer(round));
			}
		} else {
			this.mBuilder.displayer(new RoundedBitmapDisplayer(0));
		}

		// mBuilder is shared and keeps earlier settings; build() snapshots them, so changes after
		// this line do not reach mDefaultOptions until it is called again.
		this.mDefaultOptions = mBuilder.build();
	}

	/***
	 * 初始化DisplayImageOptions 缓存配置
	 */
	private void initDisplayImageOptions() {
		this.mBuilder = new DisplayImageOptions.Builder();
		// Memory and disk caching are set once here. setDisplayImageOptions later adds images and
		// a displayer on top of these settings without clearing them.
		this.mBuilder.cacheInMemory(true);
		this.mBuilder.cacheOnDisk(true);
		// RGB_565 stores 2 bytes per pixel with no alpha channel. considerExifParams lets the
		// library apply the EXIF orientation when decoding.
		this.mBuilder.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(
				true);

	}

	/**
	 * 
	 * 初始化imageLoader配置
	 * 
	 * @param context
	 */
	public void initConfiguration(Context context) {
		// 创建默认的配置
		ImageLoaderConfiguration mConfiguration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5 加密
				.memoryCacheExtraOptions(mMaxWidth, mMaxHeight)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.memoryCacheSize(mMaxMemoryCacheSize)
				.diskCacheSize(mMaxDiscCacheSize)// 硬盘缓存50M
				.build();// 构建完成
		// 配置ImageLoader
		ImageLoader.getInstance().init(mConfiguration);
	}

	/**
	 * 从网络或本地读取出加载ImageView图片
	 * 
	 * @param imageView
	 * @param uri
	 */
	public void loadImageView(ImageView imageView, String uri) {
		// Passes a null listener, so network loads report nothing back to the caller.
		this.loadImageView(imageView, uri, null);
	}

	public void loadImageView(ImageView imageView, String uri,
			SimpleImageLoadingListener mSimpleImageLoadingListener) {
		this.loadImageView(imageView, uri, mSimpleImageLoadingListener, null);
	}

	/**
	 * 从网络读取出加载ImageView图片
	 * 
	 * @param imageView
	 * @param uri
	 * @param mSimpleImageLoadingListener
	 */
	public void loadImageView(ImageView imageView, String uri,
			SimpleImageLoadingListener mSimpleImageLoadingListener,
			ImageLoadingProgressListener mImageLoadingProgressListener) {
		// Null and "" both count as empty and show the error resource right away, with no loading
		// image first.
		if (TextUtils.isEmpty(uri)) {
			imageView.setImageResource(mErrorImageResId);
		} else {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				ImageLoader.getInstance().displayImage(uri, imageView,
						mDefaultOptions, mSimpleImageLoadingListener,
						mImageLoadingProgressListener);
			} else {
				// Local files use mRound, but loadLocalImageView only rounds when the radius is
				// above 0. With the default round of 0, network images get radius 10 while local
				// ones stay square.
				loadLocalImageView(null, imageView, uri, mLoadingImageResId,
						mRound);
			}
		}
	}

	/**
	 * 从网络读取View背景图片
	 * 
	 * @param view
	 * @param uri
	 * @param defaultImageResId
	 *            ： 加载中显示图片
	 * @param errorImageResId
	 *            ： 加载错误
	 */
	public void loadView(final View view, String uri,
			final int defaultImageResId, final int errorImageResId) {
		if (TextUtils.isEmpty(uri)) {
			view.setBackgroundResource(errorImageResId);
		} else {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// Uses loadImage rather than displayImage because the result becomes a background,
				// not an ImageView source. The callbacks move the view from the loading resource
				// to either the bitmap or the error resource.
				ImageLoader.getInstance().loadImage(uri,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								view.setBackgroundResource(defaultImageResId);
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								view.setBackgroundResource(errorImageResId);
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onLoadingComplete(String imageUri,
									View arg1, Bitmap bitmap) {
								// If the bitmap is null, the background set in onLoadingStarted
								// stays in place.
								if (bitmap != null) {
									Drawable mDrawable = new BitmapDrawable(
											mContext.getResources(), bitmap);
									view.setBackgroundDrawable(mDrawable);
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
			} else {
				// Radius 0 means local backgrounds are never rounded.
				loadLocalImageView(view, null, uri, defaultImageResId, 0);
			}
		}
	}

	/**
	 * 读取本地图片
	 * 
	 * @param view
	 * @param imageView
	 * @param uri
	 * @param loadingImageResId
	 *            ; 加载中要显示的图片
	 * @param round
	 *            ; 圆角
	 */
	private void loadLocalImageView(View view, ImageView imageView,
			String uri, int loadingImageResId, int round) {
		if (TextUtils.isEmpty(uri)) {
			// An empty path or a missing file shows the loading resource, not an error image.
			setLoadView(view, imageView, loadingImageResId);
		} else {
			File mFile = new File(uri);
			if (!mFile.exists()) {
				setLoadView(view, imageView, loadingImageResId);
			} else {
				// The decode is bounded by mMaxWidth and mMaxHeight. A null result is handled as a
				// failed decode below.
				Bitmap bitmap = BitmapUtil.decodeBitmap(uri,
						mMaxWidth, mMaxHeight);
				if (bitmap != null) {
					// 加载图片圆角
					if (round == -1 || round == 0) {
						setLoadView(view, imageView, loadingImageResId, bitmap);
					} else {
						// The rounded bitmap is sized from the radius alone. For round 8, w and h
						// are both 16 and the corner radii are 8, 8.
						int w = round * 2;
						int h = w;
						Bitmap bit = BitmapUtil.createRoundBitmap(bitmap, w, h, round,
								round);
						setLoadView(view, imageView, loadingImageResId, bit);
					}
				} else {
					setLoadView(view, imageView, loadingImageResId);
				}
			}
		}
	}

	/**
	 * 加载指定view
	 * 
	 * @param view
	 *            ：当前指定view
	 * @param imageView
	 *            ：图片
	 * @param defaultImageResId
	 *            ：默认显示图片资源
	 */
	private void setLoadView(View view, ImageView imageView,
			int defaultImageResId) {
		this.setLoadView(view, imageView, defaultImageResId, null);
	}

	/**
	 * 加载指定view
	 * 
	 * @param view
	 *            ：当前指定view
	 * @param imageView
	 *            ：图片
	 * @param defaultImageResId
	 *            ：默认显示图片资源
	 * @param mBitmap
	 *            ：显示的图片Bitmap
	 */
	@SuppressWarnings("deprecation")
	private void setLoadView(View view, ImageView imageView,
			int defaultImageResId, Bitmap mBitmap) {
		// Either target may be null, and each non-null one is updated. A null bitmap falls back to
		// the given resource.
		if (mBitmap == null) {
			if (imageView != null)
				imageView.setImageResource(defaultImageResId);
			if (view != null)
				view.setBackgroundResource(defaultImageResId);
		} else {
			if (imageView != null)
				imageView.setImageBitmap(mBitmap);
			if (view != null) {
				// Wrapping the bitmap with the app resources keeps the drawable's density tied to
				// the screen.
				Drawable mDrawable = new BitmapDrawable(
						mContext.getResources(), mBitmap);
				view.setBackgroundDrawable(mDrawable);
			}
		}
	};

	public Bitmap loadBitmapSync(String uri) {
		// Blocks the calling thread until the library returns the bitmap, so it should not run on
		// the UI thread.
		return ImageLoader.getInstance().loadImageSync(uri);
	}

	public void loadBitmap(String uri, final LoadBitmapLinstener listener) {
		ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				// A failure is reported with a null bitmap. Start and cancel are ignored, so a
				// cancelled load never reaches the listener.
				listener.onLoadingFailed(null);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				listener.onLoadingComplete(arg2);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});
	}

	private void getBitmap(String imageUri, ImageView view,
			final LoadBitmapLinstener linstener) {
		ImageLoader.getInstance().displayImage(imageUri, view,
				new SimpleImageLoadingListener() {
					// Set when onLoadingStarted finds a memory-cached bitmap, so onLoadingComplete
					// does not report the same image a second time.
					boolean cacheFound;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The memory cache can hold several sizes for one URI. The first entry
						// found is reported at once, before the display finishes.
						List<Bitmap> list = MemoryCacheUtils
								.findCachedBitmapsForImageUri(imageUri,
										ImageLoader.getInstance()
												.getMemoryCache());
						if (!list.isEmpty()) {
							Bitmap bitmap = list.get(0);
							if (bitmap != null) {
								cacheFound = true;
								linstener.onLoadingComplete(bitmap);
							}
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null && !cacheFound) {// 注释：一直缓存不到，则返回加载的图片
							linstener.onLoadingComplete(loadedImage);
						}
					}
				});
	}

	private void getBitmapPath(String imageUri, ImageView view,
			final LoadBitmapLinstener linstener) {
		ImageLoader.getInstance().displayImage(imageUri, view,
				new SimpleImageLoadingListener() {
					boolean cacheFound;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Reports the disk cache file both when loading starts and when it
						// completes. An image already on disk can therefore reach the listener
						// twice, while a new download is reported only after completion.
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
		File discCache = DiskCacheUtils.findInCache(imageUri, ImageLoader
				.getInstance().getDiskCache());
		// Nothing is reported when the URI has no file on disk, so the listener gets no failure
		// callback in that case.
		if (discCache != null && discCache.exists()) {
			linstener.onLoadingComplete(discCache);
		}
	}

	/**
	 * The two onLoadingComplete overloads separate a decoded Bitmap from a cached File.
	 * onLoadingFailed receives null from loadBitmap.
	 */
	public interface LoadBitmapLinstener {
		void onLoadingComplete(Bitmap bitmap);

		void onLoadingComplete(File file);

		void onLoadingFailed(Bitmap bitmap);
	}

	// 回调接口设置
	public ImageLoadingProgressListener mImageLoadingProgressListener = new ImageLoadingProgressListener() {
		// Progress updates are received and ignored.
		@Override
		public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {

		}
	};

	public SimpleImageLoadingListener mSimpleImageLoadingListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			super.onLoadingStarted(arg0, arg1);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			super.onLoadingFailed(arg0, arg1, arg2);
			String message = null;
			// Each listed failure type maps to a readable message for the debug log. A type not
			// listed leaves message null, which is logged as "null".
			switch (arg2.getType()) {
			case IO_ERROR:
				message = "Input/Output error";
				break;
			case DECODING_ERROR:
				message = "Image can't be decoded";
				break;
			case NETWORK_DENIED:
				message = "Downloads are denied";
				break;
			case UNKNOWN:
				message = "Unknown error";
				break;
			case OUT_OF_MEMORY:
				message = "Out Of Memory error";
				break;
			}
			Log.d(TAG, "onLoadingFailed:" + message);
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			super.onLoadingComplete(arg0, arg1, arg2);
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			super.onLoadingCancelled(arg0, arg1);
		}

	};

}
