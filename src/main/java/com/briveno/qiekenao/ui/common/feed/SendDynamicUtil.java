/*
 * Publishes feed posts in the background, reporting progress through status-bar notifications and
 * toasts, and falls back to a local drafts store when sending fails. The instance path uploads a
 * post's pictures one at a time through PicApi, collects the returned picture ids, joins them into
 * the post and sends it through PostApi. A main-thread handler drives that chain, using each
 * finished index as the message code and -1 as failure. Posts whose sysid is "-1" are shares: on
 * failure they delete their temporary picture instead of becoming drafts. The static methods do
 * the same send-or-draft work for feeds, armory records and tribe pictures through another set of
 * APIs and keep their drafts as DBParamFeedAdd rows. Finished and saved operations send broadcasts
 * such as "refresh_draftbox" so the lists can reload.
 */
package com.briveno.qiekenao.ui.common.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBDraftsApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.PicApi;
import com.briveno.qknbasic.api.PostApi;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Picture;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.database.DBManager;
import common.database.IDao;
import common.database.api.impl.DBApi;
import common.database.api.impl.IDaoCallback;
import common.database.string.DBString;
import common.http.IApiProCallback;
import common.http.entry.ParamFeed;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import com.briveno.qiekenao.support.api.DraftsApi;
import com.briveno.qiekenao.ui.info.DraftBoxActivity;
import com.briveno.qiekenao.util.Users;
import common.api.MultipartResultCallback;
import common.api.impl.ArmoryApi;
import common.api.impl.CircleApi;
import common.api.impl.FeedApi;
import common.database.xmpp.drafts.DBParamFeedAdd;

public class SendDynamicUtil {
	private Context mContext;
	private static final String TAG = "SendDynamicUtil";
	private static SendDynamicUtil INSTANCE;
	/**
	 * Local paths to upload, in order; the handler's message code is an index into this list.
	 */
	private ArrayList<String> upLoadFiles = new ArrayList<String>();
	/**
	 * Picture ids in upload order; the post is sent only once this list is as long as upLoadFiles.
	 */
	private ArrayList<String> picIdList = new ArrayList<String>();
	/**
	 * The post, draft flag and notification id of the upload sequence in progress are shared by
	 * the handler and the callbacks, so they describe one sequence at a time, and
	 * taskFeedDynamicUpload overwrites them.
	 */
	private ParamFeed mParamFeedAdd;
	private boolean isFromDraft;
	private int notionId;

	public SendDynamicUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The first call creates the instance with its context; later calls return that instance and
	 * ignore the context they pass.
	 */
	public static SendDynamicUtil getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new SendDynamicUtil(context);
		}
		return INSTANCE;
	}

	/**
	 * Bound to the main looper, so each step of the upload chain runs on the UI thread whichever
	 * thread called sendEmptyMessage.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(TAG, "msg.what:" + msg.what);
			switch (msg.what) {
			// -1 means a picture upload failed: a share (sysid "-1") deletes its temporary file
			// and reports failure, while any other post is kept as a draft and the failure
			// notification is shown.
			case -1:
				if ("-1".equals(mParamFeedAdd.sysid)) {
					DeleteFileFromSDK(mParamFeedAdd);
					MessageToast.showToast(R.string.share_fail, Toast.LENGTH_SHORT);
					MessageNotification.notify(notionId, mContext.getString(R.string.share_fail), "", -1);
				} else {
					saveFeedToDraft(notionId, true, mParamFeedAdd, false);
				}
				break;
			default:
				// The message code is the index just uploaded, so key is the next one. With three
				// files, uploads 0, 1 and 2 finish as codes 0, 1 and 2; code 2 gives key 3, which
				// is past the last index 2, and with three ids collected the post goes out.
				int key = msg.what + 1;
				msg.what = key;
				Logger.d(TAG, "Key:" + key);
				if (upLoadFiles.size() - 1 >= key) {
					File file = new File(upLoadFiles.get(key));
					taskAddScreen(file, key);
				} else {
					// The post is sent only when every file has produced an id.
					if (picIdList.size() == upLoadFiles.size()) {
						String mPicIds = getPicIds();
						Logger.d(TAG, "mPicIds:" + mPicIds);
						mParamFeedAdd.pics = mPicIds;
						taskSendDynamic(notionId, mParamFeedAdd, isFromDraft);
					}
				}
				break;
			}
		}
	};

	/**
	 * Joins the ids with commas by putting a comma before each one and then dropping the first
	 * character, e.g. ["a","b"] becomes ",a,b" and then "a,b"; an empty list yields an empty
	 * string.
	 */
	private String getPicIds() {
		String ids = "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < picIdList.size(); i++) {
			sb.append(",").append(picIdList.get(i));
		}
		if (sb.length() > 0) {
			ids = sb.substring(1);
		}
		return ids;
	}

	/**
	 * Starts the chain by resetting the shared lists, copying the file paths and uploading index
	 * 0; paramAdd.files must hold at least one path or get(0) throws. The hash of a random UUID
	 * becomes the notification id that every later status update for this post reuses.
	 */
	public void taskFeedDynamicUpload(ParamFeed paramAdd, boolean isFromDraft) {
		this.isFromDraft = isFromDraft;
		this.mParamFeedAdd = paramAdd;
		picIdList.clear();
		upLoadFiles.clear();
		upLoadFiles.addAll(paramAdd.files);
		File uploadFile = new File(paramAdd.files.get(0));
		notionId = UUID.randomUUID().toString().hashCode();
		MessageNotification.notify(notionId, mContext.getString(R.string.image_sending), "", 0);
		taskAddScreen(uploadFile, 0);
	}

	/**
	 * Uploads one file under the name "pic". A non-empty picid is recorded and its index is posted
	 * to the handler; a missing entity, an empty id or an API error posts -1, which ends the
	 * chain.
	 */
	private void taskAddScreen(final File uploadFile, final int key) {
		PicApi.getInstance(mContext).add("pic", uploadFile, new IApiProCallback<Picture>() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onError(Result<Picture> err) {
				Logger.d(TAG, "onEntityNull:");
				mHandler.sendEmptyMessage(-1);
			}

			@Override
			public void onSuccess(Result<Picture> obj) {
				Logger.d(TAG, "onEntitySuccess:" + obj.data);
				if (obj.data != null && !TextUtils.isEmpty(obj.data.picid)) {
					picIdList.add(obj.data.picid);
					mHandler.sendEmptyMessage(key);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			}
		});
	}

	/**
	 * type carries the post's sysid. "-1" shows the share-success toast and notification; anything
	 * else shows the sent notification with state 2 and posts it again with state 1 after three
	 * seconds.
	 */
	private void successOption(boolean isFromDraft, final int id, final String type, String threadid) {
		if ("-1".equals(type)) {
			final String successTip = mContext.getString(R.string.share_success);
			MessageToast.showToast(successTip, Toast.LENGTH_SHORT);
			MessageNotification.notify(id, successTip, "", 1);
		} else {
			final String successTip = mContext.getString(R.string.sending_success);
			MessageNotification.notify(id, successTip, "", 2);
			// new Handler() binds to the looper of the calling thread, so this code needs to run
			// on a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MessageNotification.notify(id, successTip, "", 1);
				}
			}, 3000);
		}

		Intent mIntentRefresh = new Intent("refresh_dynamic");
		// The refresh broadcast's type is "1" when the post belongs to a thread (threadid set and
		// not "0"), otherwise "0".
		if (!TextUtils.isEmpty(threadid) && !"0".equals(threadid)) {
			mIntentRefresh.putExtra("type", "1");
		} else {
			mIntentRefresh.putExtra("type", "0");
		}
		mContext.sendBroadcast(mIntentRefresh);

		if (isFromDraft) {
			Intent mIntent = new Intent("refresh_draftbox");
			mContext.sendBroadcast(mIntent);
		}
	}

	/**
	 * Sends the finished post. On error or exception, a share reports failure and deletes its
	 * temporary file, while other posts are saved to the drafts with isFromDraft false. A toast
	 * then shows the server message or a network error.
	 */
	public void taskSendDynamic(final int id, final ParamFeed param, final boolean isFromDraft) {
		Logger.d(TAG, "taskFeedDynamic:" + param);
		MessageNotification.notify(id, mContext.getString(R.string.image_sending), "", 0);
		PostApi.getInstance(mContext).add(param, new ResultCallback<Void>() {
			@Override
			public void onEntityError(Result<Void> err) {
				Logger.d(TAG, "onEntityNull");
				if ("-1".equals(param.sysid)) {
					MessageNotification.notify(id, mContext.getString(R.string.share_fail), "", -1);
					DeleteFileFromSDK(param);
				} else {
					saveFeedToDraft(id, true, param, false);
				}
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			};

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				Logger.d(TAG, "onEntitySuccess");
				// Shares also clean up their temporary picture after success, under the same thumb
				// rule as DeleteFileFromSDK.
				successOption(isFromDraft, id, param.sysid, param.threadid);
				MessageToast.showToast(R.string.sending_success, Toast.LENGTH_SHORT);
				if ("-1".equals(param.sysid)) {
					DeleteFileFromSDK(param);
				}
			};

			@Override
			public void onException(Result<Void> e) {
				Logger.d(TAG, "onEntityNull");
				if ("-1".equals(param.sysid)) {
					MessageNotification.notify(id, mContext.getString(R.string.share_fail), "", -1);
					DeleteFileFromSDK(param);
				} else {
					saveFeedToDraft(id, true, param, false);
				}
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			};
		});
	}

	/**
	 * Shares a feed to a linked external account; the picture is attached only when thumbDataPath
	 * is non-null.
	 */
	public void shareToOauth(String other_type, String title, String thumbDataPath) {
		PublicApi.ParamShareOauth param = new PublicApi.ParamShareOauth();
		param.type = "qkn_feeds";
		param.other_type = other_type;
		param.title = title;
		if (thumbDataPath != null) {
			param.pic = new File(thumbDataPath);
		}
		Logger.d(TAG, "param:" + param);
		PublicApi.getInstance(mContext).sharetooauth(param, new ResultCallback<Void>() {

			@Override
			public void onException(Result<Void> e) {
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				MessageToast.showToast(mContext.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntityError(Result<Void> err) {
				// Concatenating an empty string turns a null error_msg into the text "null"
				// instead of passing null.
				MessageToast.showToast(err.error_msg + "", Toast.LENGTH_SHORT);
			}
		});
	};

	/**
	 * Stores the post as JSON in a DBString row for the current user under the key
	 * "db.string.drafts". The time is stamped before serialising, so it is part of the saved JSON.
	 * A post with a thread id (not empty and not "0") uses the hot-post failure text; others use
	 * the plain send failure.
	 */
	public void saveFeedToDraft(final int id, final boolean show, ParamFeed param, boolean isFromDraft) {
		param.time = System.currentTimeMillis();
		int errId = R.string.send_dynamic_fail;
		if (!TextUtils.isEmpty(param.threadid) && !"0".equals(param.threadid)) {
			errId = R.string.send_hot_fail;
		}
		Class<DBString> daoClass = DBString.class;
		String jsonFeed = new Gson().toJson(param);
		final int tipId = errId;
		DBApi.loadDao(daoClass, new IDaoCallback<DBString>() {
			@Override
			public void onCancelled() {
				Logger.d(TAG, "login success, save token json to db cancelled");
			}

			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				Logger.d(TAG, "login success, save token json to db exeption");
				MessageNotification.notify(id, mContext.getString(tipId), "", -1);
			}

			@Override
			public void onDaoCallback(DBManager dbManager, IDao<DBString> dao, ICancelable... cancelables) {
				DBString draft = new DBString();
				draft._uid = UserHelper.mUser.userid;
				draft.string_key = "db.string.drafts";
				draft.string_value = jsonFeed;
				// Only a resent draft carries its own _id into the delete and saveOrUpdate calls;
				// otherwise the row is written without one.
				if (isFromDraft) {
					draft._id = param._id;
				}
				dao.delete(draft);
				dao.saveOrUpdate(draft);

				Logger.d(TAG, "login success, save token json to db success");
				// show controls only the failure notification; the draft-box refresh broadcast is
				// sent either way.
				if (show) {
					MessageNotification.notify(id, mContext.getString(tipId), mContext.getString(R.string.saved_drafts), -1);
				}
				Intent i = new Intent("refresh_draftbox");
				mContext.sendBroadcast(i);
			}
		});
	}

	/**
	 * Only a post whose thumb is the string "false" has its first file deleted; other thumb
	 * values, or a null or empty file list, leave the files in place.
	 */
	private void DeleteFileFromSDK(ParamFeed param) {
		Logger.d(TAG, "DeleteFileFromSDK:" + param.thumb);
		if ("false".equals(param.thumb) && param.files != null && param.files.size() > 0) {
			File file = new File(param.files.get(0));
			FileUtils.delFile(file.toString());
		}
	}

	/**
	 * Removes the draft row matching the post's _id for the current user; apart from the optional
	 * refresh broadcast on success, the overrides only defer to the base class.
	 */
	public void taskDraftRemoveItem(ParamFeed paramAdd, final boolean refresh) {
		DBDraftsApi dbApi = DBDraftsApi.getInstance();
		DBString draft = new DBString();
		draft._id = paramAdd._id;
		draft._uid = UserHelper.mUser.userid;
		dbApi.remove(DBString.class, draft, new IDBCallback.SimpleDBCallback<Void>() {
			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
			}

			@Override
			public void onCanceled() {
				super.onCanceled();
			}

			@Override
			public void onSuccess(Void callback, ICancelable... cancelables) {
				super.onSuccess(callback, cancelables);

				if (refresh) {
					Intent i = new Intent("refresh_draftbox");
					mContext.sendBroadcast(i);
				}
			}
		});
	}

	/**
	 * Opens the WeChat share screen with a prefixed text, the title, the link and the logo as
	 * thumbnail, or only shows a toast when the installed WeChat is too old.
	 */
	private void shareWechat(String content, String url) {
		boolean isSupport = isSupportFriendCircle();
		if (!isSupport) {
			MessageToast.showToast(mContext.getString(R.string.wei_xin_version_lower), Toast.LENGTH_SHORT);
		} else {
			String SHARE_CONTENT_WECHAT = "来自切克闹的分享：";
			String title = content;
			WXObjectModel mWXObjectModel = new WXObjectModel();
			mWXObjectModel.isShare = true;
			mWXObjectModel.contentWechat = SHARE_CONTENT_WECHAT + content;
			mWXObjectModel.title = title;
			mWXObjectModel.webpageUrl = url;
			String thumbDataPath = getLauncherIcon();
			mWXObjectModel.thumbDataPath = thumbDataPath;
			WXEntryActivity.actionLaunch(mContext, mWXObjectModel, 30000);
		}
	}

	/**
	 * True when the support level reported by the WeChat API is at least the fixed constant.
	 */
	public boolean isSupportFriendCircle() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
		return api.getWXAppSupportAPI() >= 0x21020001 ? true : false;
	}

	/**
	 * Renders the share logo drawable to a file named qiekenao_logo.jpg in the app's save folder
	 * and returns the folder path with the file name appended; an IOException returns an empty
	 * string instead.
	 */
	private String getLauncherIcon() {
		String icon = "";
		String filePath = FileUtils.getFailPath(mContext, "briveno/save/");
		String fileName = "qiekenao_logo.jpg";
		Bitmap bitmap;
		try {
			bitmap = BitmapUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.share_logo));
			BitmapUtil.saveFile(bitmap, fileName, filePath);
			icon = filePath + fileName;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return icon;
	}

	// The old tribe screens (activity.tribe) send through the first API generation: feeds with
	// pictures, armory records and tribe pictures, with their drafts kept as DBParamFeedAdd.

	/** 发布动态(带图片)；失败时存入草稿箱 */
	public static void taskFeedDynamic(final Context mContext, final FeedApi.ParamAdd param, final boolean isFromDraft) {
		// A fresh random id keys every notification of this post.
		final int id = UUID.randomUUID().toString().hashCode();
		MessageNotification.notify(id, mContext.getString(R.string.image_sending), "", 0);
		// Every failure path saves the post as a draft with paramAdd null and isFromDraft false,
		// so no existing _id is reused, even when the post came from the drafts.
		FeedApi.add(param, new MultipartResultCallback<common.api.impl.entity.Result<common.api.impl.entity.Feed>>() {
			@Override
			public void onEntityNull() {
				super.onEntityNull();
				saveFeedToDraft(id, true, mContext, param, null, false);
			}

			@Override
			public void onEntityError(common.api.impl.entity.Result<common.api.impl.entity.Feed> entity) {
				super.onEntityError(entity);
				saveFeedToDraft(id, true, mContext, param, null, false);
			}

			@Override
			public void onEntitySuccess(common.api.impl.entity.Result<common.api.impl.entity.Feed> entity) {
				super.onEntitySuccess(entity);
				MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_success), "", 0);
				// "1" refreshes the info list, "2" the tribe and the info lists.
				if ("1".equals(param.from_type)) {
					mContext.sendBroadcast(new Intent("refresh_info_dynamic"));
				} else if ("2".equals(param.from_type)) {
					mContext.sendBroadcast(new Intent("refresh_tribe_dynamic"));
					mContext.sendBroadcast(new Intent("refresh_info_dynamic"));
				}
				if (isFromDraft) {
					mContext.sendBroadcast(new Intent("refresh_draftbox"));
				}
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				saveFeedToDraft(id, true, mContext, param, null, false);
			}
		});
	}

	/** 保存动态到草稿箱；从草稿箱重发时沿用该草稿的 _id */
	public static void saveFeedToDraft(final int id, final boolean show, final Context mContext, final FeedApi.ParamAdd param,
			final DBParamFeedAdd paramAdd, boolean isFromDraft) {
		DBParamFeedAdd draft = DBParamFeedAdd.valueOf(param);
		saveDraft(id, show, mContext, draft, paramAdd, isFromDraft, R.string.send_dynamic_fail);
	}

	/** 保存战绩到草稿箱（from_type "3"） */
	public static void saveRecordToDraft(final int id, final boolean show, final Context mContext, final ArmoryApi.ParamAdd param,
			final DBParamFeedAdd paramAdd, final ArrayList<File> files, boolean isFromDraft) {
		DBParamFeedAdd draft = DBParamFeedAdd.valueOf(param, files);
		// This is set after conversion, so record drafts are always tagged "3" whatever valueOf
		// filled in.
		draft.from_type = "3";
		saveDraft(id, show, mContext, draft, paramAdd, isFromDraft, R.string.send_record_fail);
	}

	/**
	 * Both draft savers use this method. It stamps the current user and the time, and when
	 * isFromDraft is true, paramAdd must be non-null because its _id is copied. On success the
	 * optional notification opens DraftBoxActivity and the draft box is told to refresh; on
	 * failure only the failText notification appears.
	 */
	private static void saveDraft(final int id, final boolean show, final Context mContext, DBParamFeedAdd draft,
			DBParamFeedAdd paramAdd, boolean isFromDraft, final int failText) {
		draft._uid = Users.getUserid(mContext);
		draft.time = System.currentTimeMillis();
		if (isFromDraft) {
			draft._id = paramAdd._id;
		}
		DraftsApi.getInstance().saveOrUpdate(DBParamFeedAdd.class, draft, new IDBCallback.SimpleDBCallback<DBParamFeedAdd>() {
			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				MessageNotification.notify(id, mContext.getString(failText), "", 0);
			}

			@Override
			public void onSuccess(DBParamFeedAdd callback, ICancelable... cancelables) {
				if (show) {
					MessageNotification.notify(id, mContext.getString(failText), mContext.getString(R.string.saved_drafts),
							new Intent(mContext, DraftBoxActivity.class));
				}
				mContext.sendBroadcast(new Intent("refresh_draftbox"));
			}
		});
	}

	/** 从草稿箱中删除一个条目；refresh 时通知草稿箱刷新 */
	public static void taskDraftRemoveItem(final Context context, final DBParamFeedAdd paramAdd, final boolean refresh) {
		// This changes the caller's object: its _uid is set to the current user before it is
		// passed to remove.
		paramAdd._uid = Users.getUserid(context);
		DraftsApi.getInstance().remove(DBParamFeedAdd.class, paramAdd, new IDBCallback.SimpleDBCallback<Void>() {
			@Override
			public void onSuccess(Void callback, ICancelable... cancelables) {
				if (refresh) {
					context.sendBroadcast(new Intent("refresh_draftbox"));
				}
			}
		});
	}

	/** 上传图片至部落的照片墙 */
	public static void taskUploadImage(final Context mContext, final String mCircleId, String filePath, String desc) {
		// The request carries the access token, the tribe id as relid, the description as title
		// and the picture file.
		CircleApi.ParamAddScreen param = new CircleApi.ParamAddScreen();
		param.access_token = Users.getAccessToken(mContext);
		param.relid = mCircleId;
		param.title = desc;
		param.screenpic = new File(filePath);
		final int id = UUID.randomUUID().toString().hashCode();
		MessageNotification.notify(id, mContext.getString(R.string.image_sending), "", 0);
		// Success is handled in entitySuccess, which posts the upload notification and a
		// "refresh_image" broadcast. Errors show the server message; exceptions show a
		// network-failure text.
		CircleApi.addScreen(param, new MultipartResultCallback<common.api.impl.entity.Result<common.api.impl.entity.Picture>>() {
			@Override
			public void onEntityError(common.api.impl.entity.Result<common.api.impl.entity.Picture> entity) {
				super.onEntityError(entity);
				MessageNotification.notify(id, entity.error_msg, "", 0);
			}

			@Override
			public void entitySuccess(common.api.impl.entity.Result<common.api.impl.entity.Picture> entity) {
				super.entitySuccess(entity);
				MessageNotification.notify(id, mContext.getString(R.string.image_success_upload), "", 0);
				mContext.sendBroadcast(new Intent("refresh_image"));
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				MessageNotification.notify(id, mContext.getString(R.string.network_error) + ","
						+ mContext.getString(R.string.image_fail_upload), "", 0);
			}
		});
	}

	/** 添加部落战绩；失败时连同图片存入草稿箱 */
	public static void taskAddArmory(final Context mContext, final ArmoryApi.ParamAdd param, final ArrayList<File> files,
			final boolean isFromDraft) {
		final int id = UUID.randomUUID().toString().hashCode();
		MessageNotification.notify(id, mContext.getString(R.string.image_sending), "", 0);
		// Failures save the record and its files as a new draft. Success refreshes the tribe
		// picture list and, for a resent draft, the draft box.
		ArmoryApi.add(param, new common.api.ResultCallback<common.api.impl.entity.Result<Void>>() {
			@Override
			public void onEntityNull() {
				super.onEntityNull();
				saveRecordToDraft(id, true, mContext, param, null, files, false);
			}

			@Override
			public void onEntityError(common.api.impl.entity.Result<Void> entity) {
				super.onEntityError(entity);
				saveRecordToDraft(id, true, mContext, param, null, files, false);
			}

			@Override
			public void onEntitySuccess(common.api.impl.entity.Result<Void> entity) {
				super.onEntitySuccess(entity);
				MessageNotification.notify(id, mContext.getString(R.string.sending_success), "", 0);
				mContext.sendBroadcast(new Intent("refresh_tribe_image"));
				if (isFromDraft) {
					mContext.sendBroadcast(new Intent("refresh_draftbox"));
				}
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				saveRecordToDraft(id, true, mContext, param, null, files, false);
			}
		});
	}
}
