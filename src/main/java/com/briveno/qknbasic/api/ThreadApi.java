/*
 * Wraps the thread endpoints: feed lists, favorites, likes, comment lists, thread detail and
 * thread actions. Each method packs its arguments into a map of strings and builds a Gson Type for
 * Result<T> with an anonymous TypeToken. It then calls the inherited Post with a path, the map and
 * that type. The anonymous ResultCallback passes each of the three outcomes (success, entity
 * error, exception) straight to the caller's callback. Instances are shared through the static
 * getInstance.
 */
package com.briveno.qknbasic.api;

import android.content.Context;
import android.text.TextUtils;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Post;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ThreadApi extends BaseApi {

	public ThreadApi(Context context) {
		super(context);
	}

	private static ThreadApi mInstance = null;

	/**
	 * The first call builds the instance with the Context it is given. Every later call returns
	 * that same object and does not use its Context argument.
	 */
	public static ThreadApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ThreadApi(context);
		}
		return mInstance;
	}

	/**
	 * 获取 发表的动态列表(用于分享游戏关于的动态)
	 * 
	 * @param type
	 *            类型 0：为推荐 1：我关注的玩家 2：我关注的游戏 3：发现 4：游戏 5：游戏资料
	 * @param sysid
	 *            游戏id
	 * @param forumid
	 *            forumid 游戏资料id
	 * @param size
	 *            每页大小
	 * @param keywords
	 *            搜索关键词
	 * @param userid
	 *            用户Id
	 * @param start_id
	 *            开始ID 默认 -1
	 * @param page
	 *            当前请求第几页
	 * @param callback
	 */

	public void getGameDyList(String type, int sysid, int forumid,
			String size, String keywords, int userid, int start_id, int page,
			final ResultCallback<Page<Feed>> callback) {

		// The form values are Strings, so int parameters are turned into text with + "", for
		// example 42 becomes "42".
		final HashMap<String, String> args = new HashMap<String, String>();

		args.put("type", type);
		args.put("size", size);
		// -1 marks an id as not given, so its key is left out of the request. With sysid=-1,
		// forumid=12 and userid=-1, only forumid="12" is sent beside the fixed keys.
		if (sysid != -1)
			args.put("sysid", sysid + "");
		if (forumid != -1)
			args.put("forumid", forumid + "");
		if (userid != -1)
			args.put("userid", userid + "");
		// TextUtils.isEmpty is true for both null and "", so either one leaves the keywords key
		// out.
		if (!TextUtils.isEmpty(keywords))
			args.put("keywords", keywords);
		// start_id and page skip the -1 check and are always sent, so a start_id of -1 goes out as
		// "-1".
		args.put("start_id", start_id + "");
		args.put("page", page + "");

		// The anonymous subclass keeps the full generic type Result<Page<Feed>>, which a plain
		// class literal would lose to erasure, and Post gets it as the target type.
		Type typeToke = new TypeToken<Result<Page<Feed>>>() {
		}.getType();

		// Each callback method passes the Result it receives on unchanged, so the caller sees
		// exactly what Post reports.
		Post("/thread/list", args, typeToke, new ResultCallback<Page<Feed>>() {

			@Override
			public void onEntitySuccess(Result<Page<Feed>> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Page<Feed>> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Page<Feed>> e) {
				callback.onException(e);
			}
		});

	}

	/**
	 * 获取发现列表
	 * 
	 * @param type
	 *            0:为推荐 1:我关注的玩家 2:我关注的游戏 3:发现
	 * @param sysid
	 *            游戏id
	 * @param forumid
	 *            游戏资料id
	 * @param publicid
	 *            圈子ID
	 * @param keywords
	 *            搜索的关键词
	 * @param start_id
	 *            开始ID 默认-1
	 * @param page
	 *            当前请求第几页
	 * @param callback
	 */

	public void getForumDynamicList(String type, int sysid, int forumid,
			int publicid, String keywords, int start_id, int page,
			final ResultCallback<Page<Feed>> callback) {

		// This posts to the same /thread/list path as getGameDyList but sends publicid in place of
		// userid and sends no size. The same -1 and empty-keyword rules apply.
		final HashMap<String, String> args = new HashMap<String, String>();

		args.put("type", type);
		if (sysid != -1)
			args.put("sysid", sysid + "");
		if (forumid != -1)
			args.put("forumid", forumid + "");
		if (publicid != -1)
			args.put("publicid", publicid + "");
		if (!TextUtils.isEmpty(keywords))
			args.put("keywords", keywords);
		args.put("start_id", start_id + "");
		args.put("page", page + "");

		Type typeToke = new TypeToken<Result<Page<Feed>>>() {
		}.getType();

		Post("/thread/list", args, typeToke, new ResultCallback<Page<Feed>>() {

			@Override
			public void onEntitySuccess(Result<Page<Feed>> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Page<Feed>> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Page<Feed>> e) {
				callback.onException(e);
			}
		});

	}

	/**
	 * 获取动态收藏列表
	 * 
	 * @param userid
	 *            用户id
	 * @param page
	 *            请求到第几页
	 * @param size
	 *            分页大小
	 * @param callback
	 */

	public void favoriteList(String userid, int page, int size,
			final ResultCallback<Page<Feed>> callback) {

		// No parameter is filtered here. userid is stored as given, even null, and page and size
		// are always sent as text.
		final HashMap<String, String> args = new HashMap<String, String>();

		args.put("userid", userid);
		args.put("page", page + "");
		args.put("size", size + "");

		Type typeToke = new TypeToken<Result<Page<Feed>>>() {
		}.getType();

		Post("/thread/favoritelist", args, typeToke,
				new ResultCallback<Page<Feed>>() {

					@Override
					public void onEntitySuccess(Result<Page<Feed>> entity) {
						callback.onEntitySuccess(entity);
					}

					@Override
					public void onEntityError(Result<Page<Feed>> err) {
						callback.onEntityError(err);
					}

					@Override
					public void onException(Result<Page<Feed>> e) {
						callback.onException(e);
					}
				});

	}

	/**
	 * 喜欢列表
	 * 
	 * @param threadid
	 *            动态的唯一id
	 * @param size
	 *            页大小（默认为6）
	 * @param callback
	 */
	public void likeList(String threadid, int size,
			final ResultCallback<Page<User>> callback) {

		// Only size and threadid are sent. The reply parses to a page of User entries, not Feed.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("size", size + "");
		args.put("threadid", threadid);

		Type typeToke = new TypeToken<Result<Page<User>>>() {
		}.getType();

		Post("/thread/likelist", args, typeToke, new ResultCallback<Page<User>>() {

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Page<User>> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Page<User>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 获取帖子的评论列表
	 * 
	 * @param threadid
	 * @param sort
	 *            默认为0 0:最新 1:最新回复（不分页）
	 * @param start_id
	 *            当前查看的页年页的第一条id/默认-1/注:第一次提交不为-1不包含这条数据
	 * @param size
	 *            默认20条
	 * @param callback
	 */
	public void postList(String threadid, String sort, String start_id,
			String size, final ResultCallback<Page<Post>> callback) {
		// All four values are Strings stored exactly as passed. HashMap accepts null values, so a
		// null argument stays in the map as a null entry.
		final HashMap<String, String> args = new HashMap<String, String>();

		args.put("threadid", threadid);
		args.put("sort", sort);
		args.put("start_id", start_id);
		args.put("size", size);

		Type typeToke = new TypeToken<Result<Page<Post>>>() {
		}.getType();

		Post("/thread/postlist", args, typeToke, new ResultCallback<Page<Post>>() {

			@Override
			public void onEntitySuccess(Result<Page<Post>> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Page<Post>> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Page<Post>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 动态详情
	 * 
	 * @param threadid
	 *            帖子唯一id
	 * @param callback
	 */

	public void getDyDetail(String threadid,
			final ResultCallback<Feed> callback) {
		// threadid is the only argument. The reply parses to a single Feed rather than a page.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("threadid", threadid);

		Type typeToke = new TypeToken<Result<Feed>>() {

		}.getType();

		Post("/thread/info", args, typeToke, new ResultCallback<Feed>() {
			@Override
			public void onEntitySuccess(Result<Feed> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Feed> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Feed> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * 动态操作的接口
	 * 
	 * @param threadid
	 *            帖子唯一Id
	 * @param type
	 *            操作类型
	 * @param callback
	 */
	public void dyDetailInter(String threadid, int type,
			final ResultCallback<Void> callback) {

		String url = "";

		// Maps the operation code to its endpoint. Paired codes add and remove the same thing, for
		// example 5 → /thread/addlike and 6 → /thread/dellike, 7 → /thread/addfavorite and 8 →
		// /thread/delfavorite.
		switch (type) {
		case 1:
			url = "/thread/del";
			break;
		case 2:
			url = "/thread/addgood";
			break;
		case 3:
			url = "/thread/addtop";
			break;
		case 4:
			url = "/thread/deltop";
			break;
		case 5:
			url = "/thread/addlike";
			break;
		case 6:
			url = "/thread/dellike";
			break;
		case 7:
			url = "/thread/addfavorite";
			break;
		case 8:
			url = "/thread/delfavorite";
			break;
		case 9:
			url = "/thread/report";
			break;
		}

		// Every operation sends the same body, just threadid, whichever endpoint the switch chose.
		final HashMap<String, String> args = new HashMap<String, String>();
		args.put("threadid", threadid);

		// Result<Void> means the caller learns only which of the three callbacks fired, with no
		// payload entity.
		Type typeToke = new TypeToken<Result<Void>>() {

		}.getType();

		Post(url, args, typeToke, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				callback.onEntitySuccess(entity);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				callback.onEntityError(err);
			}

			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}
}
