/*
 * Builds and sends the account-link, friend-list, invite and contact requests for other services.
 * Each of the five static methods follows the same steps. It adds a JSON Accept header and turns
 * its Param object into request params. If the callback has no parser yet, it gives it a Gson
 * parser for that call's result type. It then hands a HttpCallbackDelegate wrapping the callback
 * to the inherited sAsyncHttpRequest.post, using an endpoint under /api/other. Four Param classes
 * extend the access-token param and one extends the page param.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.api.entity.OtherUser;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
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

public class OtherApi extends AbsPageApi {

	/**
	 * Posts a ParamBind to /api/other/bind and parses the reply as Result<Void>, so only the
	 * Result envelope carries information.
	 */
	public static void bind(ParamBind param, ResultCallback<Result<Void>> callback, ICancelable...cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		// A parser the caller set beforehand is kept. The one installed here stays on the callback
		// object, so reusing that callback for a different call keeps this parser and its type.
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// The empty anonymous subclass keeps the full generic type at runtime, so Gson
					// knows Result's type argument; passing Result.class alone would lose it.
					Type type = new TypeToken<Result<Void>>() {
					}.getType();
					// No charset is given, so the body is decoded with the platform default
					// charset.
					InputStreamReader isr = new InputStreamReader(is);
					// The finally closes the reader, and with it the stream, even when Gson throws
					// on a malformed body; the exception still leaves parseEntity.
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// The delegate, not the callback itself, is what the HTTP layer receives; the cancelables
		// go to post unchanged.
		HttpCallbackDelegate callbackDelegate = new HttpCallbackDelegate(callback);
		sAsyncHttpRequest.post("https://api.service.example/api/other/bind", requestHeaders, requestParams, callbackDelegate, cancelables);
	}

	/**
	 * Posts ParamUnbind to /api/other/unbind with the same Result<Void> parsing as bind.
	 */
	public static void unbind(ParamUnbind param, ResultCallback<Result<Void>> callback, ICancelable...cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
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

		HttpCallbackDelegate callbackDelegate = new HttpCallbackDelegate(callback);
		sAsyncHttpRequest.post("https://api.service.example/api/other/unbind", requestHeaders, requestParams, callbackDelegate, cancelables);
	}

	/**
	 * Unlike the other calls, its params come from the paged param class and its result is a
	 * Result holding a Page of OtherUser.
	 */
	public static void oauthFriend(ParamOauthFriend param, ResultCallback<Result<Page<OtherUser>>> callback, ICancelable...cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			// The parser's type argument must match the callback's Result<Page<OtherUser>> or the
			// TypeToken below would build the wrong structure.
			callback.setEntityParser(new IEntityParser<Result<Page<OtherUser>>>() {
				@Override
				public Result<Page<OtherUser>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Page<OtherUser>>>() {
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

		HttpCallbackDelegate callbackDelegate = new HttpCallbackDelegate(callback);
		sAsyncHttpRequest.post("https://api.service.example/api/other/oauthfriend", requestHeaders, requestParams, callbackDelegate, cancelables);
	}

	/**
	 * Posts ParamInvite to /api/other/invite; the reply is read only as a Result<Void> envelope.
	 */
	public static void invite(ParamInvite param, ResultCallback<Result<Void>> callback, ICancelable...cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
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

		HttpCallbackDelegate callbackDelegate = new HttpCallbackDelegate(callback);
		sAsyncHttpRequest.post("https://api.service.example/api/other/invite", requestHeaders, requestParams, callbackDelegate, cancelables);
	}

	/**
	 * Posts ParamContact to /api/other/contact and parses the reply's data as Ids.
	 */
	public static void contact(ParamContact param, ResultCallback<Result<Ids>> callback, ICancelable...cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();

		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Ids>>() {
				@Override
				public Result<Ids> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Ids>>() {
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

		HttpCallbackDelegate callbackDelegate = new HttpCallbackDelegate(callback);
		sAsyncHttpRequest.post("https://api.service.example/api/other/contact", requestHeaders, requestParams, callbackDelegate, cancelables);
	}

	/**
	 * Fields for bind, on top of the inherited access-token fields.
	 */
	public static final class ParamBind extends AbsApi.ParamAccessToken {

		public String other_openid;
		public String other_type;
		public String other_token;

	}

	/**
	 * Unbind sends only other_type beyond the access-token fields.
	 */
	public static final class ParamUnbind extends AbsApi.ParamAccessToken {

		public String other_type;

	}

	/**
	 * Extends the page param rather than the access-token param, so paging fields are sent with
	 * these.
	 */
	public static final class ParamOauthFriend extends AbsPageApi.ParamPage {

		public String type;
		public String other_type;
		public String other_openid;
		public String other_token;

	}

	/**
	 * Fields for invite, on top of the inherited access-token fields.
	 */
	public static final class ParamInvite extends AbsApi.ParamAccessToken {

		public String other_type;
		public String other_nickname;

	}

	/**
	 * Holds the single contact value sent with the access-token fields.
	 */
	public static final class ParamContact extends AbsApi.ParamAccessToken {

		public String contact;

	}

}
