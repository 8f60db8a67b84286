/*
 * Sets up the shared Universal Image Loader singleton once for the app. It uses normal-priority
 * threads and keeps one in-memory size per URI. Disk files are MD5-named under the app cache
 * directory and expire by age, and queued tasks run last-in-first-out.
 */
package com.briveno.qiekenao.ui.common.photo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 图片缓存引擎初始化
 */
public class CheckImageLoaderConfiguration {
	// 磁盘缓存有效期
	private static final long discCacheLimitTime = 1296000L;

	public static void checkImageLoaderConfiguration(
			final Context appContext) {
		// 如果已经初始化了UniversalImageLoader,则不需要重复初始化
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// LIFO makes the most recently requested images, usually the ones now on screen, load
			// before older queued requests.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					appContext)
					.threadPriority(Thread.NORM_PRIORITY)
					// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.diskCache(
							new LimitedAgeDiscCache(StorageUtils
									.getCacheDirectory(appContext),
									discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			ImageLoader.getInstance().init(config);
		}
	}
}
