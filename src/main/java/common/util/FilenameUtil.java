package common.util;

/**
 * File name parts of a path or URL.
 */
public class FilenameUtil {

	/**
	 * The extension of the last path segment, without the dot, e.g. "jpg" for
	 * "http://host/a/b.jpg?w=100"; "" when the name has none. Query, fragment and the dots of
	 * folder names do not count.
	 */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0) {
			end = query;
		}
		int fragment = path.indexOf('#');
		if (fragment >= 0 && fragment < end) {
			end = fragment;
		}
		String name = path.substring(0, end);
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
