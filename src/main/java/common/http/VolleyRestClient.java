/*
 * Sends form POSTs through a Volley request queue and turns each reply into a Result for an
 * IApiCallback. Post queues a StringRequest whose form fields come from the caller's map, and a
 * response string goes to ParseResult. An error is decoded from its body when it has one, or else
 * from the error's own text. Codes follow one scheme: -2 for unknown-host or no-connection
 * failures, -1 otherwise, with messages looked up in BaseApi.error_detail.
 */
package common.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import common.http.api.BaseApi;
import common.http.entry.Result;
import common.util.CommonUtil;
import common.util.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VolleyRestClient {

	/**
	 * Built once from the context, this queue carries every request from this instance.
	 */
	private RequestQueue requestQueue;
	private Gson mGson;

	private static final String TAG = VolleyRestClient.class.getSimpleName();

	public VolleyRestClient(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		mGson = new Gson();
	}

	/**
	 * Adds no token or terminal fields, so paramMap is sent exactly as given, and the host is
	 * fixed rather than read from a system property.
	 */
	public <T> void Post(final String url, final HashMap<String, String> paramMap, final Type type, final IApiCallback<T> listener) {

		StringRequest myReq = new StringRequest(Request.Method.POST, "https://api.service.example" + url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				ParseResult(true, response, type, listener);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				Logger.i(TAG, "----onErrorResponse----->:" + err);
				// An error that carries a response body is decoded like a server reply; without
				// one, as with a connection failure, the error object's text is parsed instead.
				if (err.networkResponse != null && err.networkResponse.data != null) {
					String strRes = "网络异常";
					try {
						strRes = new String(err.networkResponse.data);
						if (strRes.contains("java.net.UnknownHostException") || strRes.contains("com.android.volley.NoConnectionError")) {
							Result<T> o = new Result<T>();
							o.error_code = "-2";
							o.error_msg = "网络异常";
							listener.onError(o);
							return;
						}
						JsonParser parser = new JsonParser();  //创建JSON解析器
						parser.parse(strRes);
						Gson gson = new Gson();
						Result<?> o1 = gson.fromJson(strRes, Result.class);
						// A body {"error_code":"X"} yields error_detail's text for "X", or the
						// generic text when "X" has no entry or an empty one.
						String error_msg = o1 == null ? null : BaseApi.error_detail.get(o1.error_code);
						if (error_msg == null || "".equals(error_msg)) {
							error_msg = "网络异常";
						}
						strRes = error_msg;
					} catch (JsonParseException e) {
						Logger.i(TAG, "--------------------------------->ParseResult bad json Exception:------------------>" + e.toString());
						strRes = "网络异常";
					}

					// Every body-bearing error except -2 ends here as code -1.
					Result<T> o = new Result<T>();
					o.error_code = "-1";
					o.error_msg = strRes;
					if (listener != null) {
						listener.onError(o);
					}
				} else {
					// err.toString() begins with the error's class name, so a NoConnectionError
					// passes ParseResult's marker check and becomes -2. Other texts, such as a
					// timeout's, fail JSON decoding and end as -1.
					ParseResult(false, err.toString(), type, listener);
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Logger.i(TAG, " Post: " + CommonUtil.appendParams("http://api.service.example" + url, paramMap));
				return paramMap;
			}
		};
		requestQueue.add(myReq);
	}


	// 解析返回内容并回调 listener
	public <T> void ParseResult(boolean bsucc, String content, Type type, IApiCallback<T> listener) {
		// Follows the same decision order as the loopj client's ParseResult. With bsucc false, as
		// from Post's error path, even a well-formed reply goes to onError.
		try {
			Logger.i(TAG, "--------->ParseResult:" + content);
			if (listener == null)
				return;

			if (content.contains("java.net.UnknownHostException") || content.contains("com.android.volley.NoConnectionError")) {
				Result<T> o = new Result<T>();
				o.error_code = "-2";
				o.error_msg = "网络异常";
				listener.onError(o);
				return;
			}

			if (content == null || content.equals("")) {
				Result<T> o = new Result<T>();

				o.error_code = "-1";
				listener.onError(o);
				return;
			}

			// Gson needs the full Result<T> type here, because T is erased.
			Result<T> o = mGson.fromJson(content, type);
			if (!bsucc || o.isError()) {
				String error_msg = BaseApi.error_detail.get(o.error_code);
				if (error_msg == null || "".equals(error_msg)) {
					error_msg = "网络异常";
				}
				o.error_msg = error_msg;
				listener.onError(o);
				return;
			}
			listener.onSuccess(o);
		} catch (Exception e) {
			Logger.i(TAG, "--------->ParseResult Exception:" + e.toString() + ",bsucc=" + bsucc);
			Result<T> o = new Result<T>();
			o.error_code = "-1";
			o.error_msg = "网络异常";
			listener.onError(o);

		}
	}
}
