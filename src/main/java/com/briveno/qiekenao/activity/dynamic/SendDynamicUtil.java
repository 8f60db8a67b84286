/*
 * Uploads a new feed's images one at a time, then publishes the feed, and saves it to the drafts
 * database if any step fails. taskFeedDynamicUpload resets the state and uploads file 0. Each
 * successful upload stores its picid and posts the file index to mHandler on the main looper. The
 * handler either uploads the next file or, after the last one, joins the ids into
 * mParamFeedAdd.pics and calls taskFeedDynamic. A failed upload posts -1, which saves the current
 * params as a draft. The per-send fields live in the shared singleton, so they describe one send
 * at a time.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.support.api.DBDraftsApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.PicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Picture;
import com.briveno.qiekenao.util.MessageNotification;

import common.database.xmpp.drafts.DBParamFeedAdd;
import common.http.IApiProCallback;
import common.http.entry.ParamFeedAdd;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class SendDynamicUtil {
	private static final String TAG  = "SendDynamicUtil";
	private static SendDynamicUtil INSTANCE;
	private boolean isFromDraft;
	private Context mContext;
	private ParamFeedAdd mParamFeedAdd;
	private int notionId;
	/**
	 * Copy of the feed's files, indexed by the key that upload callbacks post back.
	 */
	private ArrayList<File> upLoadFiles = new ArrayList<>();
	/**
	 * Picture ids in upload order, joined by getPicIds for the feed.
	 */
	private ArrayList<String> picIdList = new ArrayList<String>();
	// 图片逐张上传，全部上传完成后再发布动态；上传失败时存入草稿箱
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
			case -1:
				saveFeedToDraft(notionId, true, mParamFeedAdd, null, false);
				break;
			default:
				// The incoming what is the index just uploaded. With 3 files, index 0 gives Key 1,
				// so file 1 uploads next. After index 2, Key is 3, which exceeds size - 1 = 2, so
				// the feed is published.
				int Key = msg.what + 1;
				msg.what = Key;
				Logger.d(TAG, "Key:" + Key);
				if (upLoadFiles.size() - 1 >= Key) {
					File file = upLoadFiles.get(Key);
					taskAddScreen(file, Key);
				} else {
					// The feed is published only when every file produced an id.
					if (picIdList.size() == upLoadFiles.size()) {
						String mPicIds = getPicIds();
						mParamFeedAdd.pics = mPicIds;
						taskFeedDynamic(notionId, mParamFeedAdd, isFromDraft);
					}
				}
				break;
			}
		}
	};

	/**
	 * Lazily created on first call; the context from that first call is the one kept.
	 */
	public static SendDynamicUtil getInstance(Context context) {
		if (INSTANCE == null)
			INSTANCE = new SendDynamicUtil(context);
		return INSTANCE;
	}

	public SendDynamicUtil(Context context) {
		mContext = context;
	}

	/**
	 * Each id gets a leading comma and the first one is dropped, so ["a","b"] gives "a,b". No ids
	 * gives "".
	 */
	private String getPicIds() {
		String ids = "";
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < picIdList.size(); i++) {
			builder.append(",").append(picIdList.get(i));
		}
		if (builder.length() > 0) {
			ids = builder.substring(1);
		}
		return ids;
	}
	/**
	 * The files in mParamFeedAdd must not be empty, because upload starts with get(0).
	 */
	public void taskFeedDynamicUpload(ParamFeedAdd mParamFeedAdd,boolean isFromDraft) {
		this.isFromDraft = isFromDraft;
		this.mParamFeedAdd = mParamFeedAdd;
		picIdList.clear();
		upLoadFiles.clear();

		upLoadFiles.addAll(mParamFeedAdd.files);
		File uploadFile = upLoadFiles.get(0);
		// A random id per send, so progress, success and failure all update the same notification.
		notionId = UUID.randomUUID().toString().hashCode();
		MessageNotification.notify(notionId, mContext.getString(R.string.image_sending), "", 0);
		taskAddScreen(uploadFile, 0);
	}
	
	private void taskAddScreen(File uploadFile ,final int key) {
		PicApi.getInstance(mContext).add("pic", uploadFile, new IApiProCallback<Picture>() {

			@Override
			public void onSuccess(Result<Picture> obj) {
				Logger.d(TAG, "onEntitySuccess:" + obj.data);
				// A success response without a picid is treated the same as an upload error.
				if (obj.data != null && !TextUtils.isEmpty(obj.data.picid)) {
					picIdList.add(obj.data.picid);
					mHandler.sendEmptyMessage(key);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			}

			@Override
			public void onError(Result<Picture> err) {
				Logger.d(TAG , "onEntityNull:");
				mHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}
		});
	}

	/**
	 * Publishes the feed. On success it updates the notification and broadcasts refresh_dynamic
	 * with the privacy flag, plus refresh_draftbox when the feed came from a draft. Any failure
	 * saves the params as a draft.
	 */
	public void taskFeedDynamic(final int id, final ParamFeedAdd param, final boolean isFromDraft) {
		Logger.d(TAG , "taskFeedDynamic:" + param);
		MessageNotification.notify(id, mContext.getString(R.string.image_sending), "", 0);
		FeedApi.getInstance(mContext).add(param, new ResultCallback<Feed>() {

			@Override
			public void onEntitySuccess(Result<Feed> entity) {
				MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_success), "", 2);
				MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_success), "", 1);
				Intent i = new Intent("refresh_dynamic");
				i.putExtra("privacy_flag", param.privacy_flag);
				mContext.sendBroadcast(i);
				if (isFromDraft) {
					Intent i2 = new Intent("refresh_draftbox");
					mContext.sendBroadcast(i2);
				}
			}

			@Override
			public void onEntityError(Result<Feed> err) {
				saveFeedToDraft(id,true,param,null,false);
			}

			@Override
			public void onException(Result<Feed> e) {
				saveFeedToDraft(id,true,param,null,false);
			}
		});
	}
	
	/**
	 * Converts param into a draft row stamped with the current user and time. When isFromDraft is
	 * true, paramAdd must be non-null and its _id is reused so saveOrUpdate targets that row. show
	 * controls only the success notification; a database error always notifies failure.
	 */
	public void saveFeedToDraft(final int id,final boolean show,final ParamFeedAdd param,DBParamFeedAdd paramAdd,boolean isFromDraft) {
		DBParamFeedAdd dbParamFeed = DBParamFeedAdd.valueOf(param);
		dbParamFeed._uid = Users.getUserid(mContext);
		dbParamFeed.time = System.currentTimeMillis();
		if (isFromDraft) {
			dbParamFeed._id = paramAdd._id;
		}
		DBDraftsApi.getInstance().saveOrUpdate(
				DBParamFeedAdd.class,
				dbParamFeed,
				new IDBCallback.SimpleDBCallback<DBParamFeedAdd>() {

					@Override
					public void onException(Exception e,
							ICancelable... cancelables) {
						MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_fail), "", -1);
					}

					@Override
					public void onSuccess(DBParamFeedAdd callback,
							ICancelable... cancelables) {
						if (show)
							MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_fail), mContext.getString(R.string.saved_drafts), -1);
						Intent i = new Intent("refresh_draftbox");
						mContext.sendBroadcast(i);
					}
				});
	}
	
	/**
	 * Sets the current user id on the draft before removing it, and broadcasts refresh_draftbox
	 * after success only when refresh is true.
	 */
	public void taskDraftRemoveItem(final DBParamFeedAdd paramAdd,final boolean refresh) {
		final DBDraftsApi draftApi = DBDraftsApi.getInstance();
		paramAdd._uid = Users.getUserid(mContext);
		draftApi.remove(DBParamFeedAdd.class,
				paramAdd,
				new IDBCallback.SimpleDBCallback<Void>() {
					@Override
					public void onException(Exception e,
							ICancelable... cancelables) {
						super.onException(e, cancelables);
					}

					@Override
					public void onCanceled() {
						super.onCanceled();
					}

					@Override
					public void onSuccess(Void callback,
							ICancelable... cancelables) {
						super.onSuccess(callback, cancelables);
						if (refresh) {
							Intent i = new Intent("refresh_draftbox");
							mContext.sendBroadcast(i);
						}
					}

				});
	}
}
