package com.briveno.qiekenao.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * The folder dirName (e.g. "briveno/save/") on the SD card, or under the app's files folder when
	 * no card is mounted. The folder is created; the path ends with a separator, so callers append
	 * a file name to it.
	 */
	public static String getFailPath(Context context, String dirName) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getFilesDir();
		File dir = new File(root, dirName);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Deletes the file at path, if there is one. */
	public static void delFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}
}
