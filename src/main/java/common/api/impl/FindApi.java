/*
 * Provides two search calls that post a form to the find endpoints and deliver a parsed page
 * through the callback. Each call sends a JSON Accept header and converts its ParamPage subclass
 * with the inherited toRequestParams. It installs a Gson parser on the callback only when the
 * caller has not set one, then hands off to the inherited sAsyncHttpRequest. The two calls differ
 * only in endpoint and element type: Circle for one, User for the other.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindApi extends AbsPageApi {
	//找交友圈
	public static void friendCircle(final ParamFriendCircle param, ResultCallback<Result<Page<Circle>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		// A parser the caller set earlier wins; the default one is attached only to a callback
		// that has none.
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<Circle>>>() {
				@Override
				public Result<Page<Circle>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// The TypeToken subclass keeps Result<Page<Circle>> at runtime, so Gson fills
					// the page with Circle objects rather than generic maps.
					Type type = new TypeToken<Result<Page<Circle>>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						// The reader is closed in finally, so the response stream is released even
						// when Gson throws on bad JSON.
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("https://app.example/api/find/friendcircle", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamFriendCircle extends ParamPage {
		/**
		 * Sent as the search keyword; type below selects the kind of search.
		 */
		public String key; // 查询关键词
		public String type; //查询类型
	}

	//找交友
	public static void friend(final ParamFriend param, ResultCallback<Result<Page<User>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
				@Override
				public Result<Page<User>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Page<User>>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// Same flow as friendCircle, but the page is parsed as User entries.
		sAsyncHttpRequest.post("https://app.example/api/find/friend", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Declares no fields of its own, so the request holds only what toRequestParams draws from
	 * ParamPage and its bases.
	 */
	public static final class ParamFriend extends ParamPage {

	}
}
