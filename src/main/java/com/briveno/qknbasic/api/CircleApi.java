/*
 * Wraps the server's circle endpoints as asynchronous calls. Each public method packs its
 * arguments into a string map, builds the Gson type of the Result envelope it expects, and hands
 * both to the inherited Post with a path under /circle, or /common for the tag list. Every outcome
 * comes back through an anonymous callback that relays success, error or exception unchanged to
 * the caller's callback, so nothing is returned or cached here. Creating a circle is the
 * exception: it uploads an icon file as a multipart request through a separately built HTTP helper
 * and also relays upload progress.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppKey;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Gtags;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class CircleApi extends BaseApi {

	/**
	 * Shared instance, left null until the first getInstance call builds it with that call's
	 * context.
	 */
	private static CircleApi mInstance = null;

	public CircleApi(Context context) {
		super(context);
	}

	/**
	 * Creates the shared instance only while the field is null, so the context passed on any later
	 * call is not used. The public constructor can still make separate instances, and those never
	 * replace this one.
	 */
	public static CircleApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CircleApi(context);
		}
		return mInstance;
	}

	/**
	 * Creates a circle and uploads its icon in the same request. It takes an IApiProCallback
	 * rather than a ResultCallback because upload progress is relayed along with success and
	 * error.
	 */
	public void add(ParamAdd param, final IApiProCallback<Circle> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		// Every text field of ParamAdd goes into the form under the server's key names. circleicon
		// is the only field left out of the map, because it travels as the file part.
		args.put("circlename",param.circlename);
		args.put("ids", param.ids);
		args.put("forumid", param.forumid);
		args.put("description", param.description);
		args.put("users", param.users);
		args.put("fileName", param.fileName);
		// The anonymous TypeToken subclass keeps the full generic type Result<Circle>, which
		// Circle.class cannot express after erasure, so the response JSON is decoded into the
		// right nested shape.
		Type type = new TypeToken<Result<Circle>>(){}.getType();
		File file = param.circleicon;
		// The multipart upload comes from the common HTTP helper, not the inherited Post. A fresh
		// helper is therefore built on each call from the inherited context.
		common.http.api.BaseApi baseApi = new common.http.api.BaseApi(mContext);
		baseApi.PostMult("/circle/add", file, args, type, new IApiProCallback<Circle>() {

			@Override
			public void onSuccess(Result<Circle> obj) {
				callback.onSuccess(obj);
			}

			@Override
			public void onError(Result<Circle> err) {
				callback.onError(err);
			}

			@Override
			public void onProgress(int byteWritten, int totalSize) {
				// Progress figures pass through untouched. For example, byteWritten 512 with
				// totalSize 2048 means a quarter of the body has been sent.
				callback.onProgress(byteWritten, totalSize);
			}
		});
	}

	/**
	 * Lists circles tied to a user. The types argument goes out under the key type, while the
	 * local variable named type holds the decoding Type, so the two are easy to confuse.
	 */
	public void listByUser(String userid,String types, final ResultCallback<Page<Circle>> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("userid", userid);
		args.put("type", types);
		Type type = new TypeToken<Result<Page<Circle>>>(){}.getType();
		// The relay callback only forwards each of the three outcomes, so the caller's callback
		// must not be null, or the forwarder throws when a result arrives.
		Post("/circle/listbyuser", args, type, new ResultCallback<Page<Circle>>() {

			@Override
			public void onEntitySuccess(Result<Page<Circle>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Circle>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<Circle>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Deletes a circle by id. The reply carries no entity, hence Result<Void>, so the caller only
	 * learns whether the request succeeded or failed.
	 */
	public void del(String circleid, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/del", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Sends the four ParamEdit strings as plain form fields. No file is attached, unlike add.
	 */
	public void edit(ParamEdit param,  final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", param.circleid);
		args.put("circlename", param.circlename);
		args.put("description", param.description);
		args.put("appid", param.appid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/edit", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Argument holder for edit; each field is copied into the request map under its own name.
	 */
	public static class ParamEdit extends Config{
		public String circleid;
		public String circlename;
		public String description;
		public String appid;
	}

	/**
	 * Argument holder for add: circleicon becomes the uploaded file, and the other strings,
	 * fileName included, become form fields with matching keys.
	 */
	public static class ParamAdd extends Config{
		public File circleicon;
		public String circlename;
		public String ids;
		public String forumid;
		public String description;
		public String users;
		public String fileName;
	}

	/**
	 * Fetches a single circle by id, decoded into one Circle rather than a Page.
	 */
	public void info(String circleid, final ResultCallback<Circle> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Circle>>(){}.getType();
		Post("/circle/info", args, type, new ResultCallback<Circle>() {

			@Override
			public void onEntitySuccess(Result<Circle> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Circle> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Circle> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Returns a circle's members as a page of users. No page argument is sent here, unlike
	 * recommend or pkhistory.
	 */
	public void memberList(String circleid, final ResultCallback<Page<User>> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Page<User>>>(){}.getType();
		Post("/circle/memberlist", args, type, new ResultCallback<Page<User>>() {

			@Override
			public void onEntitySuccess(Result<Page<User>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<User>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<User>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Joins one circle by id; multijoin sends several ids in one request.
	 */
	public void join(String circleid,final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/join", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Invites users to a circle. users is one string, so the caller must join several ids into it
	 * before calling.
	 */
	public void invite(String circleid, String users, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		args.put("users", users);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/invite", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Leaves a circle by id, with the same empty-payload reply as join.
	 */
	public void quit(String circleid, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/quit", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Removes the given user from the given circle; both ids are sent exactly as passed.
	 */
	public void kick(String circleid, String userid, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("circleid", circleid);
		args.put("userid", userid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/kick", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * App key search: the games whose key matches, page by page.
	 */
	public void searchAppkey(String appkey, String page, final ResultCallback<Page<AppKey>> callback){
		// Besides the caller's key and page, the fixed terminal value "aphone-ng" is always added,
		// the same value CommonApi.upgrade sends.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("appkey", appkey);
		args.put("page", page);
		args.put("terminal", "aphone-ng");
		Type type = new TypeToken<Result<Page<AppKey>>>(){}.getType();
		Post("/circle/searchappkey", args, type, new ResultCallback<Page<AppKey>>() {

			@Override
			public void onEntitySuccess(Result<Page<AppKey>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<AppKey>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<AppKey>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Asks for circles matched by an app id and app key. Both strings are sent as given, and the
	 * reply is a page of circles.
	 */
	public void friendCircle(String appid, String appkey, final ResultCallback<Page<Circle>> callback){
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("appid", appid);
		args.put("appkey", appkey);
		Type type = new TypeToken<Result<Page<Circle>>>(){}.getType();
		Post("/circle/friendcircle", args, type, new ResultCallback<Page<Circle>>() {

			@Override
			public void onEntitySuccess(Result<Page<Circle>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Circle>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<Circle>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * The request map holds only strings, so the ints are turned into text by concatenation. For
	 * example, page 2 and size 20 go out as "2" and "20".
	 */
	public void recommend(int page, int size, final ResultCallback<Page<Circle>> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("page", page + "");
		args.put("size", size + "");
		Type type = new TypeToken<Result<Page<Circle>>>(){}.getType();
		Post("/circle/recommend", args, type, new ResultCallback<Page<Circle>>(){

			@Override
			public void onEntitySuccess(Result<Page<Circle>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Circle>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<Circle>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Sends a user id, a page number and a startid cursor. The two ints are converted to text the
	 * same way as in recommend, so startid 0 becomes "0".
	 */
	public void pkhistory(String userid, int page, int startid, final ResultCallback<Page<Circle>> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("userid", userid);
		args.put("page", page + "");
		args.put("startid", startid + "");
		Type type = new TypeToken<Result<Page<Circle>>>(){}.getType();
		Post("/circle/pkhistory", args, type, new ResultCallback<Page<Circle>>(){

			@Override
			public void onEntitySuccess(Result<Page<Circle>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Circle>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<Circle>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Requests the tag list with an empty argument map. CommonApi.tagslist reaches the same
	 * /common/tagslist path through the Post overload with a leading 1.
	 */
	public void gtagslist(final ResultCallback<Page<Gtags>> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		Type type = new TypeToken<Result<Page<Gtags>>>(){}.getType();
		Post("/common/tagslist", args, type, new ResultCallback<Page<Gtags>>(){

			@Override
			public void onEntitySuccess(Result<Page<Gtags>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Gtags>> result) {
				callback.onEntityError(result);
			}

			@Override
			public void onException(Result<Page<Gtags>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Attaches tags to a circle. ids is one string holding all the tag ids, and the order keys are
	 * put in does not matter because HashMap keeps no order.
	 */
	public void settags(String circleid, String ids, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("ids", ids);
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/settags", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}


	/**
	 * Same shape as settags but for games, with the ids sent under gameids.
	 */
	public void setgames(String circleid, String gameids, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("circleid", circleid);
		args.put("gameids", gameids);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/setgames", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}


	/**
	 * Counterpart of settags: the same two keys, ids and circleid, posted to the delete path.
	 */
	public void deltags(String circleid, String ids, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("ids", ids);
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/deltags", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Counterpart of setgames: the same two keys posted to the games delete path.
	 */
	public void delgames(String circleid, String gameids, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("gameids", gameids);
		args.put("circleid", circleid);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/delgames", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}


	/**
	 * Looks up circles from tag ids and game ids together and returns a page of circles. Both
	 * lists are single strings, like those passed to settags and setgames.
	 */
	public void circledna(String ids, String gameids, final ResultCallback<Page<Circle>> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("ids", ids);
		args.put("gameids", gameids);
		Type type = new TypeToken<Result<Page<Circle>>>(){}.getType();
		Post("/circle/dna", args, type, new ResultCallback<Page<Circle>>() {

			@Override
			public void onEntitySuccess(Result<Page<Circle>> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Page<Circle>> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Page<Circle>> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * Joins several circles in one request. circleids is a single string carrying all the ids, in
	 * contrast to join's single circleid.
	 */
	public void multijoin(String circleids, final ResultCallback<Void> callback){
		HashMap<String, String> args = new HashMap<String,String>();
		args.put("circleids", circleids);
		Type type = new TypeToken<Result<Void>>(){}.getType();
		Post("/circle/multijoin", args, type, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> result) {
				callback.onEntitySuccess(result);
			}

			@Override
			public void onEntityError(Result<Void> result) {
				callback.onEntityError(result);
			}
			@Override
			public void onException(Result<Void> e) {
				callback.onException(e);
			}
		});
	}


}
