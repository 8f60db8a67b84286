/*
 * Screen offering several ways to add friends: an SMS invite, contact-sync settings, search by
 * nickname, ID or close friend, QR scanning, picking Sina or Tencent Weibo friends, and WeChat
 * sharing. onCreate builds the WeChat share model, registers the WeChat API and wires every
 * clickable view to onClick, which routes each view id to another screen or a share. mType is set
 * in onClick and read later in bindSinaQQ, so that callback knows which platform the user chose.
 * Contact sync runs from syncContact through MyAsyncQueryHandler to toRequestParam, which makes
 * JSON, and teskLocalContact, which uploads it.
 */
package com.briveno.qiekenao.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragment;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.info.ContactSetActivity;
import com.briveno.qiekenao.activity.tribe.SelectFriendActivity;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.UserEntity;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qiekenao.zxing.CaptureActivity;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.briveno.widget.CustomDialog;
import com.briveno.widget.MessageToast;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.http.entry.Result;
import common.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, OAuth bind listener and WeChat event handler, so each callback
 * below runs on this instance.
 */
public class ManagerAddFriendsActivity extends BaseFragmentActivity implements
		View.OnClickListener, OauthUtil.BindListener, IWXAPIEventHandler {

	public static final String TAG = ManagerAddFriendsActivity.class
			.getSimpleName();
	/**
	 * These three names are only keys into the per-row ContentValues built in onQueryComplete.
	 */
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String SORT_KEY = "sort_key";
	/**
	 * Replaced with a new handler on each call to syncContact.
	 */
	private AsyncQueryHandler asyncQuery;
	private OauthUtil mOauthUtil = null;
	private TextView tvContact;
	private TextView tvSet;
	private TextView tvNickname;
	private TextView tvID;
	private TextView tvBosomFriend;
	private TextView tvScan;
	private TextView tvSinaWeibo;
	private TextView tvTencentWeibo;
	private TextView tvWeChat;
	private TextView tvWechatFriend;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnOption;
	/**
	 * Cleared at the start of each sync and filled by onQueryComplete, so one upload never mixes
	 * rows from two queries.
	 */
	private ArrayList<UserEntity> mMemberArrayList;
	// 1表示当前是新浪微博认证，2表示当前是腾讯微博认证
	private int mType = -1;
	/**
	 * Built on the first showDialog call and reused for later calls.
	 */
	private CustomDialog dialog;
	/**
	 * Set in initView from the current user id and used as the SMS body both for invites and for
	 * contacts returned by SelectFriendActivity.
	 */
	private String shareContent;
	/**
	 * Shared by both WeChat entries: onClick flips isShare to false for a chat share and true for
	 * a Moments share before each launch.
	 */
	private WXObjectModel mWXObjectModel;

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException;
	 * request code 0 sends the result to that activity.
	 */
	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, ManagerAddFriendsActivity.class);
		((Activity) context).startActivityForResult(i, 0);
	}

	/**
	 * Starting through the fragment delivers the result to the fragment rather than its host
	 * activity.
	 */
	public static void actionLaunch(Context context, BaseFragment b) {
		Intent i = new Intent(context, ManagerAddFriendsActivity.class);
		b.startActivityForResult(i, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mananer_add_friends);
		initWXAPI();
		// The WeChat API must exist before isSupportFriendCircle runs, and handleIntent passes the
		// launch intent so onReq or onResp may fire.
		api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
		initView();
	}

	/**
	 * Fills the share model once per creation and writes the share logo to a file, because the
	 * model holds a thumbnail path rather than a bitmap.
	 */
	private void initWXAPI() {
		mWXObjectModel = new WXObjectModel();
		mWXObjectModel.title = "分享切克闹";
		mWXObjectModel.type = "qkn_invite";
		// The format string takes two arguments, the nickname first and then the user id.
		String contentWechat = String.format(
				getString(R.string.share_qiekenao_to_wechat),
				Users.getNickName(mContext), Users.getUserid(mContext));
		mWXObjectModel.contentWechat = contentWechat;
		mWXObjectModel.webpageUrl = getString(R.string.share_qiekenao_url);
		String filePath = FileUtils.getFailPath(this, "briveno/screenshot/");
		String fileName = "qiekenao_logo.jpg";
		try {
			Bitmap bitmap = BitmapUtil.drawableToBitmap(getResources()
					.getDrawable(R.drawable.share_logo));
			BitmapUtil.saveFile(bitmap, fileName, filePath);
			// thumbDataPath is set only after the save succeeds; on IOException it keeps its
			// default and the rest of the model is still usable.
			mWXObjectModel.thumbDataPath = filePath + fileName;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		String userId = Users.getUserid(mContext);
		shareContent = String.format(getString(R.string.msg_content), userId);
		mMemberArrayList = new ArrayList<UserEntity>();
		mOauthUtil = new OauthUtil(mContext);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		// This screen has no option button, so it is hidden.
		btnOption.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContact = (TextView) findViewById(R.id.tv_contact);
		tvSet = (TextView) findViewById(R.id.tv_set);
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvID = (TextView) findViewById(R.id.tv_id);
		tvBosomFriend = (TextView) findViewById(R.id.tv_bosom_friend);
		tvScan = (TextView) findViewById(R.id.tv_scan);
		tvSinaWeibo = (TextView) findViewById(R.id.tv_sina_weibo);
		tvTencentWeibo = (TextView) findViewById(R.id.tv_tencent_weibo);
		tvWeChat = (TextView) findViewById(R.id.tv_wechat);
		tvWechatFriend = (TextView) findViewById(R.id.tv_wechat_friend);
		tvTitle.setText(R.string.add_friend);

		tvContact.setOnClickListener(this);
		tvSet.setOnClickListener(this);
		tvNickname.setOnClickListener(this);
		tvID.setOnClickListener(this);
		tvBosomFriend.setOnClickListener(this);
		tvScan.setOnClickListener(this);
		tvSinaWeibo.setOnClickListener(this);
		tvTencentWeibo.setOnClickListener(this);
		tvWeChat.setOnClickListener(this);
		tvWechatFriend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// 无绑定手机，弹出对话框
		if (TextUtils.isEmpty(Users.getMobile(mContext))
				&& Users.getInitFlag(mContext)) {
			// The flag is cleared before the dialog opens, so the prompt appears once for each
			// time the flag is true, not on every visit.
			Users.setInitFlag(mContext, false);
			showDialog();
		}
	}

	/**
	 * Only position 0 acts: it opens the phone-binding web page with the user's access token as a
	 * query parameter. Any other position just dismisses.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title),
					mContext.getString(R.string.no_bind_phone), false,
					new CustomDialog.IOnClickLinstener() {
						@Override
						public void onClick(Dialog dialog, int position) {
							dialog.dismiss();
							switch (position) {
							case 0: {
								String token = Users.getAccessToken(mContext);
								String strUrl = "https://q2.app.example/wap/account/bind"
										+ "?access_token=" + token
										+ "&type=mobile";
								ForgetPwdActivity.actionLaunch(mContext,
										getString(R.string.bind_phone), strUrl,
										0);
							}
								break;
							default:
								break;
							}
						}
					});
			dialog.setPositiveButton(getString(R.string.quickly_bind));
		}
		dialog.show();
	}

	/**
	 * Does nothing but show a toast unless the user enabled contact sync; otherwise it starts a
	 * phone-number query sorted by the locale's ordering of sort_key.
	 */
	private void syncContact() {
		boolean isSyn = Users.getSynContact(mContext);
		if (isSyn) {
			mMemberArrayList.clear();
			asyncQuery = new MyAsyncQueryHandler(getContentResolver());
			Uri uri = Uri.parse("content://com.android.contacts/data/phones");
			String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.Contacts.SORT_KEY_PRIMARY };
			// Token 0 and a null cookie are not read back; the query runs off the main thread and
			// its result arrives in onQueryComplete.
			asyncQuery.startQuery(0, null, uri, projection, null, null,
					"sort_key COLLATE LOCALIZED asc");
		} else {
			MessageToast.showToast(R.string.tip_open_syn_contact, Toast.LENGTH_SHORT);
		}
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor uploads nothing, but the close below still runs for a
			// non-null cursor.
			if (cursor != null && cursor.getCount() > 0) {
				Logger.d(TAG, "cursor getCount" + cursor.getCount());
				// 游标移动到第一项
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);
					String ID = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
					// 取得联系人名字
					int nameFieldColumnIndex = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					String name = cursor.getString(nameFieldColumnIndex);
					// 取得电话号码
					int numberFieldColumnIndex = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					String number = cursor.getString(numberFieldColumnIndex);
					// Index 3 is SORT_KEY_PRIMARY only because of its place in the projection
					// array in syncContact; reordering that array changes this value.
					String sortKey = cursor.getString(3);
					// Strips the country prefix, so "+8612345" is stored as "12345"; any other
					// number is kept unchanged.
					if (number.startsWith("+86")) {
						cv.put(NAME, name);
						cv.put(NUMBER, number.substring(3));
						cv.put(SORT_KEY, sortKey);
					} else {
						cv.put(NAME, name);
						cv.put(NUMBER, number);
						cv.put(SORT_KEY, sortKey);
					}
					// The entity takes the number from cv, without any "+86" prefix.
					// The Phone._ID data-row id becomes mStrUserid and is sent as the contact id.
					UserEntity user = new UserEntity();
					user.phone = cv.getAsString(NUMBER);
					user.mStrNickname = name;
					user.mStrUserid = ID;
					mMemberArrayList.add(user);
				}
				Logger.d(TAG, "mMemberArrayList size" + mMemberArrayList.size());
				if (mMemberArrayList != null) {
					// Each phone row becomes one contact entry, so a person with two numbers is
					// sent twice under two different data-row ids.
					final String contact = toRequestParam(mMemberArrayList);
					teskLocalContact(contact);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// WeChat availability is checked on every click, though only the two WeChat branches read
		// it.
		boolean isWeiXin = ClientUtil.checkApkExist(mContext);
		switch (v.getId()) {
		case R.id.tv_contact:// 通讯录
			// 分享普通短信邀请好友
			DeviceUtil.shareSysSMS(ManagerAddFriendsActivity.this, "",
					shareContent);
			break;
		case R.id.tv_set:// 通讯录设置
			ContactSetActivity.actionLaunch(mContext,1);
			break;
		case R.id.tv_nickname:// 按昵称查找
			AddFriendsActivity.actionLaunch(mContext, 0);
			break;
		case R.id.tv_id:// 按ID查找
			AddFriendsActivity.actionLaunch(mContext, 1);
			break;
		case R.id.tv_bosom_friend:// 查找知心好友
			AddFriendsActivity.actionLaunch(mContext, 2);
			break;
		case R.id.tv_scan:// 扫一扫
			CaptureActivity.actionLaunch(mContext);
			break;
		case R.id.tv_sina_weibo:
			// mType is set before branching so bindSinaQQ can tell which platform finished
			// binding. Sina uses selector type 4 and OAuth type 2.
			mType = 1;
			if (Users.getSinaType(ManagerAddFriendsActivity.this).equals("sina_weibo")) {
				SelectFriendActivity.actionLaunch(ManagerAddFriendsActivity.this, 4, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND,
						null);
			} else {
				// With no Sina binding stored, this registers as the bind listener and opens the
				// OAuth screen; bindSinaQQ continues the flow.
				mOauthUtil.setBindListener(this);
				OauchActivity.actionLaunch(ManagerAddFriendsActivity.this, 2, true);
			}
			break;
		case R.id.tv_tencent_weibo:
			// Tencent mirrors the Sina branch but uses selector type 3 and OAuth type 1.
			mType = 2;
			if (Users.getQQType(ManagerAddFriendsActivity.this).equals("qq_weibo")) {
				SelectFriendActivity.actionLaunch(ManagerAddFriendsActivity.this, 3, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND,
						null);
			} else {
				mOauthUtil.setBindListener(this);
				OauchActivity.actionLaunch(ManagerAddFriendsActivity.this, 1, true);
			}
			break;
		case R.id.tv_wechat:// 微信好友
			if (!isWeiXin) {
				MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
			} else {
				mWXObjectModel.isShare = false;
				// The model and the value 30000 are passed on unchanged; WXEntryActivity decides
				// what isShare means.
				WXEntryActivity.actionLaunch(mContext, mWXObjectModel, 30000);
			}
			break;
		case R.id.tv_wechat_friend:// 微信朋友圈
			if (!isWeiXin) {
				MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
			} else {
				// Sharing to Moments also needs a new enough WeChat, which isSupportFriendCircle
				// checks.
				boolean isSupport = isSupportFriendCircle();
				if (!isSupport) {
					MessageToast.showToast(mContext.getString(R.string.wei_xin_version_lower), Toast.LENGTH_SHORT);
				} else {
					mWXObjectModel.isShare = true;
					WXEntryActivity.actionLaunch(mContext, mWXObjectModel, 30000);
				}
			}
			break;
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void taskBosomFriend(int page, String key) {
	}

	/**
	 * Shows a progress dialog while uploading, and each of the three callbacks hides it before
	 * showing its own toast.
	 */
	public void teskLocalContact(final String localContact) {
		isShowDialog(getString(R.string.contactnotice_tip), true);
		OtherApi.getInstance(mContext).contact(localContact,
				new ResultCallback<Ids>() {
					@Override
					public void onEntityError(Result<Ids> entity) {
						isShowDialog(getString(R.string.contactnotice_tip), false);
						// Concatenating with "" turns a null error_msg into the text "null"
						// instead of failing.
						MessageToast.showToast("" + entity.error_msg, Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Ids> entity) {
						isShowDialog(getString(R.string.contactnotice_tip), false);
						MessageToast.showToast(R.string.sync_success, Toast.LENGTH_SHORT);
					}

					@Override
					public void onException(Result<Ids> e) {
						isShowDialog(getString(R.string.contactnotice_tip), false);
						MessageToast.showToast(getResources().getString(
								R.string.network_error), Toast.LENGTH_SHORT);
					}

				});
	}

	/**
	 * A null or empty list gives "[]"; one entry gives JSON such as
	 * [{"id":"7","mobile":"12345","name":"Ann"}], since Gson names keys after the Contact fields.
	 */
	private String toRequestParam(ArrayList<UserEntity> list) {
		final List<Contact> param = new ArrayList<Contact>();
		if (list != null) {
			for (UserEntity entity : list) {
				param.add(Contact.valueOf(entity));
			}
		}
		final Gson gson = new Gson();
		return gson.toJson(param);
	}

	/**
	 * The field names are the JSON keys sent to the server, so renaming them changes the request.
	 * Equality and hash use only id and ignore mobile and name.
	 */
	private static class Contact {
		private String id;
		private String mobile;
		private String name;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Contact other = (Contact) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

		/**
		 * Maps the contact data-row id, phone and display name from UserEntity onto the request
		 * fields.
		 */
		private static Contact valueOf(UserEntity entity) {
			Contact contact = new Contact();
			contact.id = entity.mStrUserid;
			contact.mobile = entity.phone;
			contact.name = entity.mStrNickname;
			return contact;
		}
	}

	/**
	 * Called by OauthUtil after binding. It opens the friend selector only when mType matches a
	 * platform whose token is now non-empty; otherwise, including mType -1, it does nothing.
	 */
	@Override
	public void bindSinaQQ() {
		if (mType == 1 && !TextUtils.isEmpty(Users.getSinaToken(this))) {
			SelectFriendActivity.actionLaunch(ManagerAddFriendsActivity.this,
					4, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
		} else if (mType == 2 && !TextUtils.isEmpty(Users.getQQToken(this))) {
			SelectFriendActivity.actionLaunch(ManagerAddFriendsActivity.this,
					3, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUESTCODE_ADD_FRIEND is the one passed to SelectFriendActivity from onClick and bindSinaQQ.
		if (requestCode == SelectFriendActivity.REQUESTCODE_ADD_FRIEND) {
			if (data != null) {
				String telPhone = data.getStringExtra("telPhone");
				String[] tel = telPhone.split(",");
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < tel.length; i++) {
					if (i == tel.length - 1) {
						builder.append(tel[i]);
					} else {
						builder.append(tel[i]).append(";");
					}
				}
				String type = data.getStringExtra("type");
				// Only contacts picked from the phone get the SMS invite; other result types are
				// ignored here.
				if (type.equals("Contacts")) {
					DeviceUtil.shareSysSMS(this, builder.toString(), shareContent);
				}
			}
		}
	}

	/**
	 * Compares the API level reported by the installed WeChat with TIMELINE_SUPPORTED_VERSION; it
	 * needs api, which onCreate sets.
	 */
	public boolean isSupportFriendCircle() {
		boolean isSupport = false;
		int wxSdkVersion = api.getWXAppSupportAPI();
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			isSupport = true;
		}
		return isSupport;
	}

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI api;

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are only logged for types 3 and 4; nothing else is done with them.
		switch (req.getType()) {
		case 3://微信
			Logger.e(TAG, "微信 COMMAND_GETMESSAGE_FROM_WX:3");
			break;
		case 4:
			Logger.e(TAG, "微信  COMMAND_SHOWMESSAGE_FROM_WX:4");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Success and failure codes show a toast, user cancel is silent, and codes not listed fall
		// through with no action.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			MessageToast.showToast(mContext.getString(R.string.forward_success), Toast.LENGTH_SHORT);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			MessageToast.showToast(mContext.getString(R.string.ren_zheng_fail), Toast.LENGTH_SHORT);
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			MessageToast.showToast(mContext.getString(R.string.send_fail), Toast.LENGTH_SHORT);
			break;
		}
	}
}
