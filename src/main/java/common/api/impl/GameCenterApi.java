/*
 * Wraps seven game-center endpoints (list, info, circle, pier, friend, download, ad) as static
 * methods that each post a request on the shared asynchronous HTTP client and report the result
 * through a ResultCallback. Every method takes the same path: it builds the request headers, turns
 * its Param object into request parameters, installs a Gson parser for the endpoint's result type
 * if the callback has none, and hands the callback, wrapped in an HttpCallbackDelegate, to
 * sAsyncHttpRequest. The nested Param classes hold the form fields for each endpoint. Each method
 * returns before the response arrives.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Circle;
import common.api.impl.entity.GameAd;
import common.api.impl.entity.GameEntity;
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

/**
 * 游戏中心
 */
public class GameCenterApi extends AbsPageApi {

	/** 列表 */
	public static final void list(final ParamList param, ResultCallback<Result<Page<GameEntity>>> callback, ICancelable... cancelables) {
		// A new header list is built on every call, so no two requests share a mutable list.
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		// Asks the server for JSON, which is the only format the default parser below can read.
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		// The field values of param are turned into request parameters here, before the request is
		// queued, so changes to param after this line do not reach this request.
		List<RequestParam> requestParams = param.toRequestParams();

		// A parser the caller has already set takes precedence. Once this one is set, it stays on
		// the callback, so a later call with the same callback skips this block.
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<GameEntity>>>() {
				@Override
				public Result<Page<GameEntity>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					// A fresh Gson instance is made on every parse, so parses share no parser
					// state.
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the full generic type
					// Result<Page<GameEntity>>. A plain class literal would lose the type
					// arguments to erasure, and Gson would then fill the page items with generic
					// maps instead of GameEntity objects.
					Type type = new TypeToken<Result<Page<GameEntity>>>() {
					}.getType();
					// No charset is passed, so the reader decodes with the platform default.
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						// Runs whether fromJson returns or throws. Closing the reader also closes
						// the response stream. A parse exception still reaches whoever called
						// parseEntity.
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// The request is posted asynchronously. The cancelables are passed through unchanged so
		// the caller can cancel the call, and the delegate forwards the outcome to callback.
		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/list", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	public final static class ParamList extends ParamPage {
		/**
		 * Sent together with the paging fields inherited from ParamPage.
		 */
		public String access_token;
	}

	/** info */
	public static final void info(final ParamInfo param, ResultCallback<Result<GameEntity>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<GameEntity>>() {
				@Override
				public Result<GameEntity> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<GameEntity>>() {
					}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/info", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Extends ParamAccessToken, not ParamPage, so this request carries no paging fields.
	 */
	public final static class ParamInfo extends AbsApi.ParamAccessToken {
		/**
		 * Here gameid is an int with default 0, while the circle, pier and friend params send
		 * gameid as a String with default "". The type changes with the endpoint.
		 */
		public int gameid = 0;
		public int clientid = 0;
	}

	/** circle */
	public static final void circle(final ParamCircle param, ResultCallback<Result<Page<Circle>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<Circle>>>() {
				@Override
				public Result<Page<Circle>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Page<Circle>>>() {
					}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/circle", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Has the same fields as ParamPier and ParamFriend, but each endpoint has its own class, so
	 * one can change without touching the others.
	 */
	public final static class ParamCircle extends ParamPage {
		public String access_token;
		public String gameid = "";
		/**
		 * With the default of 0, the flag is always sent even when the caller never sets it.
		 */
		public int install_flag = 0;
	}

	/** pier */
	public static final void pier(final ParamPier param, ResultCallback<Result<Page<User>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
				@Override
				public Result<Page<User>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Page<User>>>() {
					}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/pier", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Its fields match ParamCircle, but the pier response is parsed as a page of User, not of
	 * Circle.
	 */
	public final static class ParamPier extends ParamPage {
		public String access_token;
		public String gameid = "";
		public int install_flag = 0;
	}

	/** friend */
	public static final void friend(final ParamFriend param, ResultCallback<Result<Page<User>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
				@Override
				public Result<Page<User>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Page<User>>>() {
					}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/friend", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Carries the same fields as ParamPier, and it posts to the friend endpoint.
	 */
	public final static class ParamFriend extends ParamPage {
		public String access_token;
		public String gameid = "";
		public int install_flag = 0;
	}

	/** download */
	public static final void download(final ParamDownload param, ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
		// Takes the same path as the methods above, but only the Result envelope is parsed,
		// because the payload type is Void.
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// The Void type argument means the response carries no typed payload, so
					// callers read just the status of the Result.
					Type type = new TypeToken<Result<Void>>() {
					}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/download", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Gathers device and app details for the download request, and every String field has a
	 * non-null default.
	 */
	public final static class ParamDownload extends AbsApi.ParamAccessToken {
		public int gameid = 0;
		public int appid = 0;
		public String downloadurl = "";
		public String deviceid = "";
		public String sdk = "";
		public String phonename = "";
		/**
		 * The only field with a default taken from shared code rather than an empty value or zero.
		 */
		public String terminal = AbsApi.TERMINAL;
		public String versionname = "";
		public String versioncode = "";
		public String network = "";
	}

	/** ad */
	public static final void ad(final ParamAd param, ResultCallback<Result<List<GameAd>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<List<GameAd>>>() {
				@Override
				public Result<List<GameAd>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// The ad response is parsed as a plain List of GameAd with no Page wrapper,
					// even though ParamAd sends paging fields.
					Type type = new TypeToken<Result<List<GameAd>>>() {
					}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// Posts like the other methods. The callback receives Result<List<GameAd>>, parsed by the
		// default parser unless the caller set its own.
		sAsyncHttpRequest.post("http://api.gamecenter.example/api/gamecenter/ad", //
				requestHeaders, requestParams, //
				new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Needs only the access token and the inherited paging fields.
	 */
	public final static class ParamAd extends ParamPage {
		public String access_token;
	}
}
