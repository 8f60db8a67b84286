/*
 * Static helpers that add parameter maps to URLs, swap a URL's host, test collections for
 * emptiness, and report whether any of several cancelable tasks, direct or referenced, has
 * stopped.
 */
package common.util;

import java.lang.ref.Reference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 封装常用的工具
 */
public class CommonUtil {
	/**
	 * 将参数拼接在url后，自动处理?和&
	 */
	public static String appendParams(String url, HashMap<String, String> requestParams) {
		if (null != requestParams && requestParams.size() > 0) {
			String param = paramToString(requestParams);

			// Joins with '?' when the URL has none, directly when it already ends in '?' or '&',
			// else with '&'; e.g. "a?x=1" plus {y=2} gives "a?x=1&y=2".
			int idxPF = url.indexOf('?');
			if (idxPF == -1) {
				url = url + "?" + param;
			} else {
				if (idxPF == url.length() - 1) {
					url += param;
				} else if (url.endsWith("&")) {
					url += param;
				} else {
					url += "&" + param;
				}
			}
		}

		return url;
	}

	public static boolean isEmpty(Collection<?> list) {
		return null == list || list.size() == 0;
	}
	
	public static String paramToString(HashMap<String, String> requestParams) {
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = requestParams.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			builder.append("&" + key + "=" + val);
		}
		// substring(1) drops the first '&'; an empty map would throw here, which appendParams
		// avoids by checking size first.
		return builder.toString().substring(1);
	}
	
	public static String replaceHostWith(String url, String host) {
		try {
			String h = new URL(url).getHost();
			// Pattern.quote makes the host match literally; only its first occurrence is replaced.
			return url.replaceFirst(Pattern.quote(h), host);
		} catch (MalformedURLException e) {
			throw new RuntimeException("替换host失败 原始地址:" + url + ", 设置host:" + host);
		}
	}

	/**
	 * 任意一个对象canceled，则返回true
	 * 
	 * @param cancelables
	 */
	public static boolean isCanceled(ICancelable... cancelables) {
		if (null != cancelables) {
			for (final ICancelable c : cancelables) {
				if (null != c && c.isCanceled()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 任意一个引用已被回收或对象canceled，则返回true
	 */
	public static boolean isCanceled(Reference<? extends ICancelable>... cancelableRefs) {
		if (null != cancelableRefs) {
			for (final Reference<? extends ICancelable> cancelableRef : cancelableRefs) {
				if (null != cancelableRef) {
					final ICancelable cancelable = cancelableRef.get();
					// A cleared reference counts as canceled; null references are skipped.
					if (null == cancelable || cancelable.isCanceled()) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
