/*
 * Wraps the PK endpoints: creating a challenge, reading one, answering it, backing a side,
 * fetching time rules, several paged lists, and dismissing notices. Each method turns its
 * arguments into a string map, builds a Gson type for the Result it expects, and calls the
 * inherited Post with an endpoint path. It passes a callback that only forwards each outcome to
 * the caller's callback. Two nested parameter classes group the fields for creation and for
 * filtered listing. The only shared state is the lazily built instance, so calls can be made in
 * any order.
 */
package com.briveno.qknbasic.api;

import android.content.Context;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ParamPage;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Pk;
import com.briveno.qknbasic.api.entity.TimeRule;
import com.google.gson.reflect.TypeToken;

import common.Config;
import common.http.entry.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PKApi extends BaseApi {
	/**
	 * Set by the first getInstance call and reused afterwards. Later context arguments are ignored
	 * once it exists.
	 */
	private static PKApi mInstance = null;

	/**
	 * Extends Config, though create sends only the five fields declared here.
	 */
	public static class ParamCreate extends Config {
		public String gameid;
		public String from_userid;
		public String to_userid;
		public String period;
		public String pk_desc;
	}

	/**
	 * page and size are inherited from ParamPage and are sent along with the three filters
	 * declared here.
	 */
	public static class ParamList extends ParamPage {
		public String gameid;
		public String userid;
		public String ongoing;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public PKApi(Context context) {
		super(context);
	}

	/**
	 * 单例方法，用于返回类的唯一实例
	 * 
	 * @param context
	 * @return 该类的唯一实例
	 */
	public static PKApi getInstance(Context context) {
		// There is no locking around this check, so each caller is expected to go through this
		// method instead of the public constructor to share one instance.
		if (mInstance == null) {
			mInstance = new PKApi(context);
		}
		return mInstance;
	}

	/**
	 * 创建PK
	 * 
	 * @param callback
	 *            回调方法
	 */
	public void create(ParamCreate param, final ResultCallback<Pk> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both user ids are sent, so the caller supplies the challenger as well as the opponent.
		// Fields left null go into the map as null values.
		params.put("gameid", param.gameid);
		params.put("from_userid", param.from_userid);
		params.put("to_userid", param.to_userid);
		params.put("period", param.period);
		params.put("pk_desc", param.pk_desc);

		// The reply is parsed as Pk, the same type that reply returns, while info returns the
		// separate PKInfo type.
		final Type mType = new TypeToken<Result<Pk>>() {
		}.getType();
		// The anonymous callback adds nothing beyond forwarding, so a null callback would throw a
		// NullPointerException as soon as any outcome arrives.
		Post("/pk/create", params, mType, new ResultCallback<Pk>() {

			@Override
			public void onEntitySuccess(Result<Pk> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Pk> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Pk> e) {
				callback.onException(e);
			}
		});
	}

	/**
	 * PK信息
	 * 
	 * @param callback
	 *            回调方法
	 */
	public void info(String pkid, final ResultCallback<PKInfo> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the pk id is needed. The reply type PKInfo matches the item type of noticelist,
		// list and friendPkList, so a listed entry and a single lookup share one shape.
		params.put("pkid", pkid);

		final Type mType = new TypeToken<Result<PKInfo>>() {
		}.getType();
		Post("/pk/info", params, mType, new ResultCallback<PKInfo>() {

			@Override
			public void onEntitySuccess(Result<PKInfo> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<PKInfo> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<PKInfo> e) {
				callback.onException(e);
			}
		});
	}

	public void reply(String pkid, String status, final ResultCallback<Pk> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// status carries the answer verbatim, and the reply is parsed as Pk.
		params.put("pkid", pkid);
		params.put("status", status);

		final Type mType = new TypeToken<Result<Pk>>() {
		}.getType();
		Post("/pk/reply", params, mType, new ResultCallback<Pk>() {

			@Override
			public void onEntitySuccess(Result<Pk> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Pk> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Pk> e) {
				callback.onException(e);
			}
		});
	}

	public void support(String pkid, String userid, String id, final ResultCallback<Circle> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Three ids are sent together, and the reply is parsed as Circle rather than as a PK type.
		params.put("pkid", pkid);
		params.put("userid", userid);
		params.put("id", id);

		final Type mType = new TypeToken<Result<Circle>>() {
		}.getType();
		Post("/pk/support", params, mType, new ResultCallback<Circle>() {

			@Override
			public void onEntitySuccess(Result<Circle> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Circle> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Circle> e) {
				callback.onException(e);
			}
		});
	}

	public void timerule(String gameid, final ResultCallback<List<TimeRule>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameid", gameid);

		// The payload is a bare list inside Result rather than a Page, so this call does no
		// paging.
		final Type mType = new TypeToken<Result<List<TimeRule>>>() {
		}.getType();
		Post("/pk/timerule", params, mType, new ResultCallback<List<TimeRule>>() {

			@Override
			public void onEntitySuccess(Result<List<TimeRule>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<List<TimeRule>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<List<TimeRule>> e) {
				callback.onException(e);
			}
		});
	}

	public void noticelist(String page, String size, final ResultCallback<Page<PKInfo>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike list, page and size arrive as plain strings from the caller rather than inside a
		// ParamPage, and no filter is sent.
		params.put("page", page);
		params.put("size", size);

		final Type mType = new TypeToken<Result<Page<PKInfo>>>() {
		}.getType();
		Post("/pk/noticelist", params, mType, new ResultCallback<Page<PKInfo>>() {

			@Override
			public void onEntitySuccess(Result<Page<PKInfo>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Page<PKInfo>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Page<PKInfo>> e) {
				callback.onException(e);
			}
		});
	}

	public void list(ParamList param, final ResultCallback<Page<PKInfo>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Filters that are null still appear as keys with null values. ongoing is a string flag
		// and is passed through as given.
		params.put("gameid", param.gameid);
		params.put("userid", param.userid);
		params.put("ongoing", param.ongoing);
		params.put("page", param.page);
		params.put("size", param.size);

		final Type mType = new TypeToken<Result<Page<PKInfo>>>() {
		}.getType();
		Post("/pk/list", params, mType, new ResultCallback<Page<PKInfo>>() {

			@Override
			public void onEntitySuccess(Result<Page<PKInfo>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Page<PKInfo>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Page<PKInfo>> e) {
				callback.onException(e);
			}
		});
	}

	public void mylist(String page, final ResultCallback<Page<GameEntity>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only a page number is sent, and the items are parsed as GameEntity instead of PKInfo.
		params.put("page", page);

		final Type mType = new TypeToken<Result<Page<GameEntity>>>() {
		}.getType();
		Post("/pk/mylist", params, mType, new ResultCallback<Page<GameEntity>>() {

			@Override
			public void onEntitySuccess(Result<Page<GameEntity>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Page<GameEntity>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Page<GameEntity>> e) {
				callback.onException(e);
			}
		});
	}

	public void friendPkList(String gameid, String page, final ResultCallback<Page<PKInfo>> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// This call filters by game and pages by number. No size is sent, so the page length is
		// left to the server.
		params.put("gameid", gameid);
		params.put("page", page);

		final Type mType = new TypeToken<Result<Page<PKInfo>>>() {
		}.getType();
		Post("/pk/friendpklist", params, mType, new ResultCallback<Page<PKInfo>>() {

			@Override
			public void onEntitySuccess(Result<Page<PKInfo>> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Page<PKInfo>> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Page<PKInfo>> e) {
				callback.onException(e);
			}
		});
	}

	public void ignorepk(String ids, final ResultCallback<Ignore> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		// ids travels as one string, so several ids must be joined before the call. The reply type
		// Ignore is the same one NoticeApi.ignore returns.
		params.put("ids", ids);

		final Type mType = new TypeToken<Result<Ignore>>() {
		}.getType();
		Post("/pk/ignorepk", params, mType, new ResultCallback<Ignore>() {

			@Override
			public void onEntitySuccess(Result<Ignore> e) {
				callback.onEntitySuccess(e);
			}

			@Override
			public void onEntityError(Result<Ignore> e) {
				callback.onEntityError(e);
			}

			@Override
			public void onException(Result<Ignore> e) {
				callback.onException(e);
			}
		});
	}
}
