package com.briveno.qiekenao.util;

import android.os.Bundle;
import android.util.Patterns;

import com.briveno.qkn.floatwidget.util.Util;

import java.util.regex.Pattern;

public class GeneralUtil {

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

	/**
	 * The query parameters of a link such as "example-app://app.example?act=info&id=7" (act=info,
	 * id=7), URL-decoded. A link without "?" gives an empty Bundle.
	 */
	public static Bundle decodeUrl(String url) {
		int start = url.indexOf('?');
		return Util.decodeUrl(start == -1 ? null : url.substring(start + 1));
	}

	/** True for a web address with or without its scheme, e.g. "www.example.com/a". */
	public static boolean isFormatUrlAddress(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	/** True when the text is one or more digits 0-9 and nothing else. */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
