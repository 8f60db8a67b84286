/*
 * Maps file names to MIME types through the JDK's URLConnection file-name table, falling back to
 * DEFAULT or a caller-given value when the table has no entry. Text types are told apart by their
 * "text/" prefix.
 */
package common.net.util;

import java.net.FileNameMap;
import java.net.URLConnection;

public class MimeTypeUtil {
	public static String TEXT_PLAIN = "text/plain";
	public static String TEXT_HTML = "text/html";
	public static String TEXT_XML = "text/xml";
	
	public static String IMAGE_JPEG = "image/jpeg";
	public static String IMAGE_PNG = "image/png";
	
	public static String VIDEO_MPEG = "video/mpeg";
	public static String AUDIO_MPEG = "audio/mpeg";
	
	public static String APPLICATION_OCTET_STREAM = "application/octet-stream";
	public static String APPLICATION_JSON = "application/json";

	/**
	 * DEFAULT copies the value of TEXT_PLAIN when the class loads, so reassigning TEXT_PLAIN later
	 * leaves it unchanged.
	 */
	public static String DEFAULT = TEXT_PLAIN;
	
	/**
	 * 根据文件名获取mimeType
	 */
	public static String getMimeType(String filename) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = fileNameMap.getContentTypeFor(filename);
		// The table answers null for a file name it has no type for.
		if(type == null) {
			type = DEFAULT;
		}
		return type; 
	}
	
	/**
	 * 根据文件名获取mimeType
	 * @param filename 文件名
	 * @param defaultMimeType 默认值
	 */
	public static String getMimeType(String filename, String defaultMimeType) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = fileNameMap.getContentTypeFor(filename);
		return type != null ? type : defaultMimeType; 
	}
	
	public static boolean isTextType(String mimeType) {
		// mimeType must be non-null, and the match is case-sensitive, so "TEXT/plain" does not
		// count as text.
		return mimeType.startsWith("text/");
	}
}
