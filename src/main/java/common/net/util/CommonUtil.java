/*
 * Builds request URLs and checks cancellation. appendParams joins the output of paramToString onto
 * a URL with the right separator, and paramToString encodes each value through encode.
 * replaceHostWith swaps the host that java.net.URL parses out of the address. The two isCanceled
 * overloads stop at the first canceled item, and none of the methods keep state.
 */
package common.net.util;

import common.util.ICancelable;
import common.net.http.RequestParam;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {
	public static String appendParams(String url, List<RequestParam> requestParams) {
		if (requestParams != null && requestParams.size() > 0) {
			String param = paramToString(requestParams);
			int idxPF = url.indexOf('?');
			if (idxPF == -1) {
				url += "?" + param;
			} else if (idxPF == url.length() - 1) {
				url += param;
			} else if (url.endsWith("&")) {
				url += param;
			} else {
				url += "&" + param;
			}
		}
		return url;
	}

	public static boolean isEmpty(Collection<?> value) {
		return value == null || value.size() == 0;
	}

	public static String paramToString(List<RequestParam> requestParams) {
		StringBuilder builder = new StringBuilder();
		for (RequestParam param : requestParams) {
			builder.append("&" + param.getName() + "=" + encode(param.getValue()));
		}
		// Each pair starts with '&', so substring(1) drops the first one; the list must be
		// non-empty, which appendParams checks before calling.
		return builder.toString().substring(1);
	}

	/**
	 * A value is sent percent-encoded as UTF-8, so '&', '=', spaces and Chinese text arrive whole.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 判断任意可停止对象是否取消, 只要有一个对象已取消就返回true, null对象会被忽略
	 */
	public static boolean isCanceled(ICancelable... cancelables) {
		boolean result = false;
		if (cancelables != null) {
			for (ICancelable cancelable : cancelables) {
				if (cancelable != null && cancelable.isCanceled()) {
					return true;
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * 判断任意可停止对象是否取消 如果对象本身已经被回收 或者对象是null则返回true
	 */
	public static boolean isCanceled(Reference<? extends ICancelable>... cancelableRefs) {
		boolean result = false;
		if (cancelableRefs != null) {
			for (Reference<? extends ICancelable> cancelableRef : cancelableRefs) {
				if (cancelableRef != null) {
					ICancelable cancelable = cancelableRef.get();
					// A null reference is skipped, but a cleared one, whose target is gone, counts
					// as canceled.
					if (cancelable == null || cancelable.isCanceled()) {
						return true;
					}
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * 将原始地址的主机地址替换成自己想设置的值
	 * 
	 * @param url
	 *            原始地址
	 * @param host
	 *            想设置的host
	 */
	public static String replaceHostWith(String url, String host) {
		try {
			String h = new URL(url).getHost();
			return url.replaceFirst(Pattern.quote(h), host);
		} catch (MalformedURLException e) {
			throw new RuntimeException("替换host失败 原始地址:" + url + ", 设置host:" + host);
		}
	}
}
