/*
 * Sends a feed post, a picture for a circle, or an armory record through the network APIs. Each
 * task shows a status notice under a random int id, and every later notice for that task reuses
 * the same id. When a feed or record fails to send, it is written to the local drafts store
 * instead. The save methods turn the API parameters into a DBParamFeedAdd, stamp it with the user
 * id and time, and reuse an existing draft's _id so that saveOrUpdate rewrites that row.
 * Action-string broadcasts tell other screens to reload after a send or a draft change.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.Context;
import android.content.Intent;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.info.DraftBoxActivity;
import com.briveno.qiekenao.support.api.DraftsApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.util.MessageNotification;

import common.api.MultipartResultCallback;
import common.api.impl.ArmoryApi;
import common.api.impl.CircleApi;
import common.api.impl.FeedApi;
import common.api.impl.entity.Feed;
import common.api.impl.entity.Picture;
import common.util.ICancelable;
import common.database.xmpp.drafts.DBParamFeedAdd;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class SendDynamicUtil {
	
	private static final String TAG = SendDynamicUtil.class.getSimpleName();
	
	/**
	 * 发布动态(带图片)
	 * @param mContext
	 * @param param
	 * @param isFromDraft  是否来自草稿箱
	 */
	public static void taskFeedDynamic(final Context mContext, final FeedApi.ParamAdd param, final boolean isFromDraft){
		// A random int taken from a UUID string's hash, possibly negative. It ties the sending
		// notice to every result notice of this one request.
		final int id = UUID.randomUUID().toString().hashCode();
		MessageNotification.notify(id, mContext.getString(R.string.image_sending), 0);
		
		// The null-entity, error-entity and exception callbacks all fall back to saving the post
		// as a draft, while only the success callback reports success.
		FeedApi.add(param, new MultipartResultCallback<common.api.impl.entity.Result<Feed>>() {
			
			@Override
			public void onEntityNull() {
				super.onEntityNull();
				// The paramAdd argument is null and isFromDraft is false, so a new draft row is
				// written. With show set to true, the failure notice links to the draft box.
				saveFeedToDraft(id, true, mContext, param, null, false);
			}
			
			@Override
			public void onEntityError(common.api.impl.entity.Result<Feed> entity) {
				super.onEntityError(entity);
				saveFeedToDraft(id, true, mContext, param, null, false);
			}
			
			@Override
			public void onEntitySuccess(common.api.impl.entity.Result<Feed> entity) {
				super.onEntitySuccess(entity);
				MessageNotification.notify(id, "", 100);
				MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_success), 0);
				MessageNotification.notify(id, "", 100);
				// The from_type field must not be null or this call throws. A value of "1"
				// refreshes only the info feed and "2" refreshes both the tribe and info feeds.
				// Any other value sends no feed refresh.
				if(param.from_type.equals("1")){
					//信息
					Intent i=new Intent("refresh_info_dynamic");
					mContext.sendBroadcast(i);
				}else if(param.from_type.equals("2")){
					//部落
					Intent i=new Intent("refresh_tribe_dynamic");
					mContext.sendBroadcast(i);
					Intent i2=new Intent("refresh_info_dynamic");
					mContext.sendBroadcast(i2);
				}
				
				// A post sent from the draft box makes the draft list reload.
				if(isFromDraft){
					  Intent i  = new Intent("refresh_draftbox");
					  mContext.sendBroadcast(i);
				}
			}
			
			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
			       // A network or other exception is handled the same way as a null or error
			       // reply.
			       saveFeedToDraft(id, true, mContext, param, null,false);

			}
		});
	}
	
	/**
	 * 保存动态到草稿箱
	 * @param mContext
	 * @param param
	 */
	public static void saveFeedToDraft(final int id, final boolean show, final Context mContext, final FeedApi.ParamAdd param, final DBParamFeedAdd paramAdd,boolean isFromDraft){
		DraftsApi mApi = DraftsApi.getInstance();
		// The draft copy is built from the API parameters, and only _uid, time and possibly _id
		// are set on it afterwards.
		DBParamFeedAdd param2 = DBParamFeedAdd.valueOf(param);
		param2._uid = Users.getUserid(mContext);
		param2.time = System.currentTimeMillis();
		// When isFromDraft is true, paramAdd must be non-null, because its _id is copied so that
		// saveOrUpdate updates that draft instead of adding a second one.
		if(isFromDraft){
			param2._id = paramAdd._id;
		}
		mApi.saveOrUpdate(DBParamFeedAdd.class, param2, new IDBCallback.SimpleDBCallback<DBParamFeedAdd>() {
			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				System.out.println("----Feed--draft-Exception------>"+e.toString());
				// If the draft itself cannot be saved, the user only sees a failure notice at
				// progress 100.
				MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_fail), 100);
			}
			
			@Override
			public void onSuccess(DBParamFeedAdd callback, ICancelable... cancelables) {
				// When show is true, the failure notice carries an intent that opens
				// DraftBoxActivity. The draft-list refresh below is sent either way.
				if(show){
					Intent intent = new Intent(mContext, DraftBoxActivity.class);
					MessageNotification.notify(id, "", 100);
					MessageNotification.notify(id, mContext.getString(R.string.send_dynamic_fail), mContext.getString(R.string.saved_drafts), intent);
				}
			     Intent i  = new Intent("refresh_draftbox");
			     mContext.sendBroadcast(i);
			}
		});
	}
	
	/**
	 * 从草稿箱中删除一个条目
	 * @param context
	 * @param paramAdd
	 * @param refresh  删除后草稿箱Fragment是否需要自动刷新
	 */
	public static void taskDraftRemoveItem(final Context context, final DBParamFeedAdd paramAdd, final boolean refresh){
		DraftsApi mApi = DraftsApi.getInstance();
		// This sets _uid on the caller's own object before removal, so the caller sees the change.
		paramAdd._uid = Users.getUserid(context);
		mApi.remove(DBParamFeedAdd.class, paramAdd, new IDBCallback.SimpleDBCallback<Void>() {
			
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
				// Callers pass false when they update the list themselves, and then no broadcast
				// is sent.
				if(refresh){
					Intent i  = new Intent("refresh_draftbox");
					context.sendBroadcast(i);
				}
			}
		});
	}
	
		/**
		 * 上传图片至部落
		 * @param filePath 待上传图片的本地路径
		 * @param desc 上传图片对应的描述
		 */
		public static void taskUploadImage(final Context mContext, final String mCircleId, String filePath, String desc) {
			
			CircleApi.ParamAddScreen params = new CircleApi.ParamAddScreen();
			params.access_token = Users.getAccessToken(mContext);
			params.relid = mCircleId;
			params.title = desc;
			// The local file is wrapped as given, and whether it exists is not checked here.
			params.screenpic = new File(filePath);
			final int id = UUID.randomUUID().toString().hashCode();
			MessageNotification.notify(id, mContext.getString(R.string.image_sending), 0);
			CircleApi.addScreen(params, new MultipartResultCallback<common.api.impl.entity.Result<Picture>>() {
				@Override
				public void onEntityError(common.api.impl.entity.Result<Picture> entity) {
					super.onEntityError(entity);
					MessageNotification.notify(id, "", 100);
					// The server's error_msg is shown as the notice text.
					MessageNotification.notify(id, entity.error_msg, 0);
					MessageNotification.notify(id, "", 100);
				}
				
				@Override
				public void entitySuccess(common.api.impl.entity.Result<Picture> entity) {
					super.entitySuccess(entity);
					MessageNotification.notify(id, "", 100);
					MessageNotification.notify(id, mContext.getString(R.string.image_success_upload), 0);
					MessageNotification.notify(id, "", 100);
					// Listeners for refresh_image reload the picture list after a successful
					// upload.
					mContext.sendBroadcast(new Intent("refresh_image"));
				}
				
				@Override
				protected void onException(Exception e, ICancelable... cancelables) {
					super.onException(e, cancelables);
					MessageNotification.notify(id, "", 100);
					// This builds a text such as "<network error>,<upload failed>" from two string
					// resources joined by a comma.
					MessageNotification.notify(id, new StringBuilder(mContext.getString(R.string.network_error)).append(",").append(mContext.getString(R.string.image_fail_upload)).toString(), 0);
					MessageNotification.notify(id, "", 100);
				}
				@Override
				protected void onCanceled() {
					super.onCanceled();
				}
			});
		}
		
		/**
		 * 添加部落战绩
		 * @param mContext
		 * @param param
		 * @param isFromDraft  是否来自草稿箱
		 */
		public static void taskAddArmory(final Context mContext, final ArmoryApi.ParamAdd param,final ArrayList<File> files, boolean isFromDraft){
			final int id = UUID.randomUUID().toString().hashCode();
			MessageNotification.notify(id, mContext.getString(R.string.image_sending), 0);
			// The request uses a plain ResultCallback. The files list is not part of this call and
			// is kept only so a failed record can be stored with its pictures.
			ArmoryApi.add(param, new common.api.ResultCallback<common.api.impl.entity.Result<Void>>() {
				
				@Override
				public void onEntityNull() {
					super.onEntityNull();
					    // The draft is saved first, with its own notices, and then the
					    // record-failure notice for the same id follows.
					    saveRecordToDraft(id, true, mContext, param, null,files, false);
						MessageNotification.notify(id, "", 100);
						MessageNotification.notify(id, mContext.getString(R.string.send_record_fail), 0);
						MessageNotification.notify(id, "", 100);
				}
				
				@Override
				public void onEntityError(common.api.impl.entity.Result<Void> entity) {
					super.onEntityError(entity);
					saveRecordToDraft(id, true, mContext, param, null, files, false);
					MessageNotification.notify(id, "", 100);
					MessageNotification.notify(id, mContext.getString(R.string.send_record_fail), 0);
					MessageNotification.notify(id, "", 100);
				}
				
				@Override
				public void onEntitySuccess(common.api.impl.entity.Result<Void> entity) {
					super.onEntitySuccess(entity);
					MessageNotification.notify(id, "", 100);
					MessageNotification.notify(id, mContext.getString(R.string.sending_success), 0);
					MessageNotification.notify(id, "", 100);
					// A successful record makes listeners for refresh_tribe_image reload.
					Intent intent = new Intent("refresh_tribe_image");
					mContext.sendBroadcast(intent);
					if(isFromDraft){
						  Intent i  = new Intent("refresh_draftbox");
						  mContext.sendBroadcast(i);
					}
				}
				
				@Override
				protected void onException(Exception e, ICancelable... cancelables) {
					super.onException(e, cancelables);
					  // An exception saves the record as a draft and shows a notice that joins the
					  // network-error text and the record-failure text with a comma.
					  saveRecordToDraft(id, true, mContext, param, null,files, false);
					  MessageNotification.notify(id, "", 100);
					  MessageNotification.notify(id, new StringBuilder(mContext.getString(R.string.network_error)).append(",").append(mContext.getString(R.string.send_record_fail)).toString(), 0);
					  MessageNotification.notify(id, "", 100);
					
				}
			});
		}
		/**
		 * 保存战绩到草稿箱
		 * @param mContext
		 * @param param
		 */
		public static void saveRecordToDraft(final int id, final boolean show, final Context mContext, final ArmoryApi.ParamAdd param, final DBParamFeedAdd paramAdd, final ArrayList<File> files, boolean isFromDraft){
			DraftsApi mApi = DraftsApi.getInstance();
			// This variant of valueOf also stores the file list, so the draft keeps the record's
			// pictures.
			DBParamFeedAdd param2 = DBParamFeedAdd.valueOf(param,files);
			param2._uid = Users.getUserid(mContext);
			param2.time = System.currentTimeMillis();
			// The from_type set by valueOf is overwritten with "3", which sets armory-record
			// drafts apart from feed drafts saved as "1" or "2".
			param2.from_type = "3";
			if(isFromDraft){
				// When isFromDraft is true, paramAdd must be non-null.
				param2._id = paramAdd._id;
			}
			mApi.saveOrUpdate(DBParamFeedAdd.class, param2, new IDBCallback.SimpleDBCallback<DBParamFeedAdd>() {
				@Override
				public void onException(Exception e, ICancelable... cancelables) {
					// A failed save shows only the record-failure title with an empty second text
					// at progress 0.
					MessageNotification.notify(id, mContext.getString(R.string.send_record_fail), "", 0);
					
				}
				
				@Override
				public void onSuccess(DBParamFeedAdd callback, ICancelable... cancelables) {
					if(show){
						Intent intent = new Intent(mContext, DraftBoxActivity.class);
						MessageNotification.notify(id, "", 100);
						MessageNotification.notify(id, mContext.getString(R.string.send_record_fail), mContext.getString(R.string.saved_drafts), intent);
					}
					Intent i  = new Intent("refresh_draftbox");
				    mContext.sendBroadcast(i);
				}
			});	
			
		}
		
		
}
