package common.util;

import java.util.regex.Pattern;

public class TextUtil {
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * Whether the text holds a Chinese character (CJK unified ideograph); null holds none.
	 */
	public static boolean containsChinese(String text) {
		return text != null && CHINESE.matcher(text).find();
	}
}
