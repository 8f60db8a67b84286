/*
 * Wraps the feed endpoints of the remote service as static calls that share one flow. Each call
 * builds an Accept: application/json header, turns its nested Param object into request params
 * with the inherited toRequestParams, gives the callback a Gson parser when it has none, and hands
 * everything to the inherited sAsyncHttpRequest. Only add posts a multipart form, so its image
 * files can travel with the text. Every other call posts a plain form through
 * HttpCallbackDelegate. Results arrive asynchronously through the callback, and the cancelables
 * are passed straight through to the request.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.MultipartHttpCallbackDelegate;
import common.api.MultipartResultCallback;
import common.api.ResultCallback;
import common.api.impl.entity.Comment;
import common.api.impl.entity.Feed;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeedApi extends AbsPageApi {
	//添加动态
	public static void add(final ParamAdd param, MultipartResultCallback<Result<Feed>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		// Asks the server for JSON, which is the only format the default Gson parser below can
		// read.
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		// This method adds nothing to the list: what gets sent is decided entirely by
		// toRequestParams from the superclass.
		List<RequestParam> requestParams = param.toRequestParams();
		// A parser already set on the callback is kept, so a caller can supply its own decoding;
		// only a callback without one gets the default parser below.
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Feed>>() {
				@Override
				public Result<Feed> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the full generic type Result<Feed> at
					// runtime, which erasure would otherwise lose, so Gson can build a Feed inside
					// the Result instead of a generic map.
					Type type = new TypeToken<Result<Feed>>() {}.getType();
					// No charset is given, so the body is decoded with the platform default
					// charset.
					InputStreamReader isr = new InputStreamReader(is);
					try {
						// statusCode is not consulted, so an error body is parsed with the same
						// type as a success body; malformed JSON makes Gson throw out of
						// parseEntity.
						return gson.fromJson(isr, type);
					} finally {
						// Closing in finally releases the reader, and with it the underlying
						// stream, even when parsing throws.
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// A multipart form is needed here so the files in images can be sent with the text fields;
		// the multipart delegate wraps the callback, which by now holds a parser.
		sAsyncHttpRequest.postWithMultipartForm("https://app.example/api/feed/add", requestHeaders, requestParams, new MultipartHttpCallbackDelegate(
				callback),
			cancelables);
	}

	/**
	 * Parameters for posting a new feed item; the fields whose comments are marked with * are the
	 * ones noted as required.
	 */
	public static final class ParamAdd extends ParamAccessToken {
		public String from_type; //动态类型ID*
		public String from_id; // 来源的ID*
		public String other_sync; // 是否同步到其它网站(入口微薄微博)
		/**
		 * Final and set to the inherited TERMINAL, so callers cannot change the terminal value a
		 * post reports.
		 */
		public final String terminal = TERMINAL;
		public String content; // 动态内容
		/**
		 * Stays null unless the caller attaches pictures.
		 */
		public List<File> images = null;
	}

	//动态对外化
	public static void feedToOauth(final ParamFeedToOauth param, ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// Result<Void> means no payload is expected beyond the wrapper's own fields.
					Type type = new TypeToken<Result<Void>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// Plain form post: the feed id and the target type are sent as ordinary fields, and
		// nothing is uploaded.
		sAsyncHttpRequest.post("https://app.example/api/feed/feedtooauth", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamFeedToOauth extends ParamAccessToken {
		public String feedid;
		/**
		 * Sent unchanged as the target type for pushing the feed item out.
		 */
		public String other_type;
	}

	//删除动态
	public static void del(final ParamDel param, ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Void>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// Only feedid is added on top of the superclass fields to pick the item to delete.
		sAsyncHttpRequest.post("https://app.example/api/feed/del", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamDel extends ParamAccessToken {
		public String feedid;
	}

	//查询动态
	public static void listByFrom(final ParamListByFrom param, ResultCallback<Result<Page<Feed>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<Feed>>>() {
				@Override
				public Result<Page<Feed>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// Page<Feed> is nested inside Result, so the token captures both levels, and
					// the page's entries are built as Feed objects.
					Type type = new TypeToken<Result<Page<Feed>>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("https://app.example/api/feed/listbyfrom", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	/**
	 * Extends ParamPage instead of ParamAccessToken, the same base used by the other list queries
	 * in this class.
	 */
	public static final class ParamListByFrom extends ParamPage {
		public String from_id;
		public String from_type;
	}

	//查询用户的动态
	public static void listByUser(final ParamListByUser param, ResultCallback<Result<Page<Feed>>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<Feed>>>() {
				@Override
				public Result<Page<Feed>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Page<Feed>>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// Same flow and response type as listByFrom; only the filter differs, with userid in place
		// of from_id and from_type.
		sAsyncHttpRequest.post("https://app.example/api/feed/listbyuser", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamListByUser extends ParamPage {
		public String userid;
	}

	//动态点赞评论列表
	public static void commentList(final ParamCommentList param, ResultCallback<Result<Page<Comment>>> callback,
		ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Page<Comment>>>() {
				@Override
				public Result<Page<Comment>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					// The comment list shares the paged wrapper with the feed lists but is parsed
					// into Comment entries; per the method's comment, likes and replies come back
					// in one list.
					Type type = new TypeToken<Result<Page<Comment>>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		sAsyncHttpRequest.post("https://app.example/api/feed/commentlist", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamCommentList extends ParamPage {
		public String feedid;
	}

	//动态添加批复或点赞
	public static void addcomment(final ParamAddcomment param, ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Void>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// The reply or like is posted as a form, and success or failure is read from the Result
		// wrapper alone.
		sAsyncHttpRequest.post("https://app.example/api/feed/addcomment", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamAddcomment extends ParamPage {
		/**
		 * Names the feed the new reply or like belongs to; replyuserid and replyid are sent as
		 * given, and nothing here checks them.
		 */
		public String feedid;
		public String replyuserid;
		public String replyid;
		public String content;
	}

	//删除动态评论或点赞
	public static void delcomment(final ParamDelcommentt param, ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
		List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
		requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
		List<RequestParam> requestParams = param.toRequestParams();
		if (callback.getEntityParser() == null) {
			callback.setEntityParser(new IEntityParser<Result<Void>>() {
				@Override
				public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
					Gson gson = new Gson();
					Type type = new TypeToken<Result<Void>>() {}.getType();
					InputStreamReader isr = new InputStreamReader(is);
					try {
						return gson.fromJson(isr, type);
					} finally {
						IoUtils.closeQuietly(isr);
					}
				}
			});
		}

		// Removal is keyed by the single id in ParamDelcommentt rather than by feedid.
		sAsyncHttpRequest.post("https://app.example/api/feed/delcomment", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancelables);
	}

	public static final class ParamDelcommentt extends ParamPage {
		/**
		 * Carries only the id of the reply or like to remove.
		 */
		public String id;
	}
}
