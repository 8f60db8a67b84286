package common.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers that never throw: a failure shows in the return value.
 */
public class FileUtil {

	/**
	 * Makes the file, and the folders above it, if it does not exist yet; an existing file keeps
	 * its content. Returns the file, or null when it cannot be made or a folder stands in its way.
	 */
	public static File createFileIfNeed(String path) {
		File file = new File(path);
		try {
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null) {
					forceMkdir(parent);
				}
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.isFile() ? file : null;
	}

	/**
	 * Deletes the file, or the folder with all it holds. A null or missing file is no error.
	 */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteQuietly(child);
			}
		}
		return file.delete();
	}

	/**
	 * Makes the folder and the folders above it. Returns whether the folder now exists.
	 */
	public static boolean forceMkdir(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}
}
