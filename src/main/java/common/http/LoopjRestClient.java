/*
 * Sends form POSTs, multipart uploads and file downloads through one loopj async client, and turns
 * each reply into a Result handed to an IApiCallback. Post and PostMult add the access token and
 * terminal fields to the caller's map and prefix the path with the host from the api.servicehost
 * system property. Successful bodies go to ParseResult. Failure bodies are read for an error_code,
 * which is mapped through BaseApi.error_detail to a message. Error code -2 marks an unknown-host
 * or no-connection failure, and -1 marks any other failure.
 */
package common.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import common.Config;
import common.http.api.BaseApi;
import common.http.entry.Result;
import common.util.CommonUtil;
import common.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.apache.http.Header;

public class LoopjRestClient {
	/**
	 * Start time in milliseconds of the latest PostMult request; each call overwrites it, so with
	 * overlapping uploads it holds only the newest one.
	 */
	public long startTime;
	private Gson mGson;
	/**
	 * This single client carries every request the instance sends, and ParseResult shares mGson.
	 */
	private AsyncHttpClient mHttpClient;
	private static final String TAG = LoopjRestClient.class.getSimpleName();

	public LoopjRestClient(Context context) {
		mGson = new Gson();
		mHttpClient = new AsyncHttpClient();
	}

	/**
	 * Puts access_token and terminal into the caller's own paramMap, so a reused map keeps them
	 * and any earlier values under those keys are replaced.
	 */
	public <T> void Post(final String url, final HashMap<String, String> paramMap, final Type type, final IApiCallback<T> listener) {
		paramMap.put("access_token", Config.access_token);
		paramMap.put("terminal", "aphone-ng");
		RequestParams args = new RequestParams(paramMap);
		Logger.i(TAG, " Post: " + CommonUtil.appendParams(System.getProperty("api.servicehost", "http://api.service.example") + url, paramMap));
		Logger.i(TAG, " Post args: " + args.toString());
		// System.getProperty falls back to the built-in host when api.servicehost is unset; the
		// fields travel in the POST body built from RequestParams.
		mHttpClient.post(System.getProperty("api.servicehost", "http://api.service.example") + url, args, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String strRes = "网络异常";
				if (responseBody != null) {
					try {
						strRes = new String(responseBody);
						// A body naming an unknown-host or no-connection error is reported as code
						// -2 and returns here, skipping JSON decoding.
						if (strRes.contains("java.net.UnknownHostException") || strRes.contains("com.android.volley.NoConnectionError")) {
							Result<T> o = new Result<T>();
							o.error_code = "-2";
							o.error_msg = "网络异常";
							listener.onError(o);
							return;
						}
						JsonParser parser = new JsonParser();  //创建JSON解析器
						// Parses only to validate: malformed JSON throws JsonParseException, which
						// is caught below before Gson tries to build a Result.
						parser.parse(strRes);
						Gson gson = new Gson();
						Result<?> o1 = gson.fromJson(strRes, Result.class);
						// The server's error_code picks the message: a body {"error_code":"X"}
						// yields error_detail's text for "X", or the generic text when "X" is
						// absent or maps to an empty string.
						String error_msg = o1 == null ? null : BaseApi.error_detail.get(o1.error_code);
						if (error_msg == null || "".equals(error_msg)) {
							error_msg = "网络异常";
						}
						strRes = error_msg;
					} catch (JsonParseException e) {
						Logger.i(TAG, "--------------------------------->ParseResult bad json Exception:------------------>" + e.toString());
						strRes = "网络异常";
					}
				}

				// Every failure except -2 ends here as code -1, carrying either the mapped message
				// or the generic network-error text.
				Result<T> o = new Result<T>();
				o.error_code = "-1";
				o.error_msg = strRes;
				if (listener != null) {
					listener.onError(o);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String strRes = "";
				if (responseBody != null) {
					strRes = new String(responseBody);
				}
				// Even an empty body goes to ParseResult, which reports it as error -1.
				ParseResult(true, strRes, type, listener);
			}
		});
	}

	/**
	 * paramMap must name the multipart field under fileName; the file is attached under that name,
	 * and the fileName entry itself is dropped from the sent fields.
	 */
	public <T> void PostMult(final String url, File file, final HashMap<String, String> paramMap, final Type type, final IApiProCallback<T> listener) {
		paramMap.put("access_token", Config.access_token);
		paramMap.put("terminal", "aphone-ng");
		RequestParams args = new RequestParams(paramMap);
		try {
			String fileName = paramMap.get("fileName");
			// If this put throws FileNotFoundException, the remove on the next line is skipped, so
			// fileName stays among the sent fields.
			args.put(fileName, file);
			args.remove("fileName");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A null file is no picture (a profile edit, a share without one): the fields go alone.
			if (file != null) {
				// A file that was given but could not be attached fails the call with -1, and no
				// request is sent.
				Result<T> o = new Result<T>();
				o.error_code = "-1";
				o.error_msg = "网络异常";
				if (listener != null) {
					listener.onError(o);
				}
				return;
			}
		}
		Logger.i(TAG, "--------->Post: " + CommonUtil.appendParams(System.getProperty("api.servicehost", "http://api.service.example") + url, paramMap));
		// Kept in a final local so each handler times its own request, even after later calls
		// overwrite startTime.
		final long requestStartTime = System.currentTimeMillis();
		startTime = requestStartTime;
		mHttpClient.post(System.getProperty("api.servicehost", "http://api.service.example") + url, args, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Elapsed time in seconds with a millisecond fraction, e.g. 1530 ms is logged as
				// 1.53s.
				String elapsedTime = String.valueOf((System.currentTimeMillis() - requestStartTime) / 1000.0);
				Logger.d(TAG, "Consume:url[" + url + "]--->" + elapsedTime + "s");
				String strRes = "";
				if (responseBody != null) {
					strRes = new String(responseBody);
				}
				Logger.i(TAG, "--------->onSuccess:" + strRes);
				ParseResult(true, strRes, type, listener);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Same decoding as Post's failure path, but with no unknown-host check, so such
				// bodies never get code -2 here.
				String strRes = "网络异常";
				if (responseBody != null) {
					strRes = new String(responseBody);
					try {
						JsonParser parser = new JsonParser();  //创建JSON解析器
						parser.parse(strRes);
						Gson gson = new Gson();
						Result<?> o1 = gson.fromJson(strRes, Result.class);
						String error_msg = o1 == null ? null : BaseApi.error_detail.get(o1.error_code);
						if (error_msg == null || "".equals(error_msg)) {
							error_msg = "网络异常";
						}
						strRes = error_msg;
					} catch (JsonParseException e) {
						Logger.i(TAG, "--------------------------------->ParseResult bad json Exception:------------------>" + e.toString());
						strRes = "网络异常";
					}
				}

				Result<T> o = new Result<T>();
				o.error_code = "-1";
				o.error_msg = strRes;
				if (listener != null) {
					listener.onError(o);
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				Logger.i(TAG, "----onProgress----->bytesWritten:" + bytesWritten);
				// Used without a null check, so PostMult needs a non-null listener once progress
				// events arrive.
				listener.onProgress(bytesWritten, totalSize);
			}

		});
	}

	/**
	 * Fetches url exactly as given, with no host prefix or token fields, and the handler writes
	 * the body into filePath. filePath and listener are both used without null checks.
	 */
	public <T> void PostDownLoadFile(final String url, File filePath, final IApiProCallback<File> listener) {
		Logger.d(TAG, "filePath:" + filePath.toString());
		mHttpClient.get(url, new FileAsyncHttpResponseHandler(filePath) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				Logger.i(TAG, "----onProgress----->bytesWritten:" + bytesWritten);
				listener.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Sets only error_msg; error_code keeps Result's default.
				Result<File> o = new Result<File>();
				o.error_msg = "网络异常";
				listener.onError(o);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Result<File> o = new Result<File>();
				// data carries the file that the handler wrote.
				o.data = file;
				listener.onSuccess(o);
			}
		});
	}

	// 解析返回内容并回调 listener
	public <T> void ParseResult(boolean bsucc, String content, Type type, IApiCallback<T> listener) {
		// Checks run in order. A null listener returns silently, marker text gives -2, and empty
		// content gives -1 with no message. Otherwise Gson decodes content into type. A reply with
		// bsucc false or isError() true still goes to onError, and its error_msg is replaced by
		// error_detail's text for its code. Any exception, including a JSON mismatch, ends as -1
		// with the generic text.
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

			// type must be the full Result<T> type, because Gson cannot recover T from the erased
			// generic.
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
