package com.briveno.qiekenao.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's caches ("clear cache" in the settings, and on log-out): the contents of the
 * internal cache folder and of the external one on the SD card. Databases, settings
 * and downloads stay.
 */
public class CleanApplicationDataUtil {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		// null while no SD card is mounted
		deleteContents(context.getExternalCacheDir());
	}

	/** Deletes everything inside dir, keeping dir itself. */
	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
