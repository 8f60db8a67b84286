/*
 * Runs the add-friends screen and sends each tapped entry to a nickname, ID or close-friend
 * search, an SMS invite, a QR scan, a weibo friend picker, or a WeChat share. onCreate builds the
 * WeChat share model, registers the WeChat API, and calls initView, which can prompt the user once
 * to bind a phone. Weibo entries open the friend picker when the account is already bound, or else
 * start authorization, and mBindListener reopens the picker once a token exists. Numbers picked
 * there come back to onActivityResult and become an SMS. Contact sync queries the phone book
 * asynchronously, turns the rows into JSON through Contact, and uploads them.
 */
package com.briveno.qiekenao.ui.friends;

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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.UserEntity;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qiekenao.zxing.CaptureActivity;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.http.entry.Result;
import common.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing View.OnClickListener lets the injector's listeners call onClick, and
 * IWXAPIEventHandler lets api.handleIntent deliver WeChat requests and responses to onReq and
 * onResp.
 */
public class ManagerAddFriendsActivity extends BaseFlingBackActivity implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * These three keys name the ContentValues entries built per contact row in onQueryComplete.
     */
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String SORT_KEY = "sort_key";

    public static final String TAG = ManagerAddFriendsActivity.class.getSimpleName();
    private CustomDialog dialog;

    /**
     * Filled row by row in onQueryComplete and cleared at the start of syncContact, so a second
     * sync does not upload earlier rows again.
     */
    ArrayList<UserEntity> mMemberArrayList;
    IWXAPI api;
    @InjectView(R.id.tv_tencent_weibo)
    TextView tv_tencent_weibo;
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.tv_wechat)
    TextView tv_wechat;
    @InjectView(R.id.tv_scan)
    TextView tv_scan;
    @InjectView(R.id.btn_option)
    Button btn_option;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.tv_wechat_friend)
    TextView tv_wechat_friend;
    @InjectView(R.id.tv_set)
    TextView tv_set;
    @InjectView(R.id.tv_contact)
    TextView tv_contact;
    String shareContent;
    @InjectView(R.id.tv_bosom_friend)
    TextView tv_bosom_friend;
    @InjectView(R.id.tv_id)
    TextView tv_id;
    @InjectView(R.id.tv_sina_weibo)
    TextView tv_sina_weibo;
    @InjectView(R.id.tv_nickname)
    TextView tv_nickname;
    AsyncQueryHandler asyncQuery;
    /**
     * -1 until a weibo entry is tapped, 1 after the Sina entry, 2 after the Tencent entry;
     * mBindListener reads it to choose which token to check.
     */
    private int mType = -1;
    WXObjectModel mWXObjectModel;

    /**
     * The cast requires the context to be an Activity; any other Context throws
     * ClassCastException.
     */
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, ManagerAddFriendsActivity.class);
        ((Activity) context).startActivityForResult(i, 0);
    }

    /**
     * Starting through the fragment sends the result to the fragment rather than to its host
     * activity.
     */
    public static void actionLaunch(Context context, BaseFragment fragment) {
        Intent i = new Intent(context, ManagerAddFriendsActivity.class);
        fragment.startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mananer_add_friends);
        // Injection has to follow setContentView, because the required lookups search the layout
        // set just before.
        ButterKnife.inject(this);
        // The share model reads UserHelper.mUser.nickname, so a logged-in user must already be
        // loaded.
        initWXAPI();
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Passes the launching intent to the SDK, which calls onReq or onResp if the intent
        // carries a WeChat message.
        api.handleIntent(getIntent(), this);
        initView();
    }

    /** 微信分享数据对象 */
    private void initWXAPI() {
        mWXObjectModel = new WXObjectModel();
        mWXObjectModel.title = "分享切克闹游戏圈";
        mWXObjectModel.type = "qkn_invite";
        String contentWechat = String.format(getString(R.string.share_qiekenao_to_wechat), UserHelper.mUser.nickname);
        mWXObjectModel.contentWechat = contentWechat;
        mWXObjectModel.webpageUrl = getString(R.string.share_qiekenao_url);
        // The logo drawable is saved as a JPEG file because the share model refers to its
        // thumbnail by path; if saving throws IOException, thumbDataPath is left unassigned.
        String filePath = FileUtils.getFailPath(this, "briveno/screenshot/");
        String fileName = "qiekenao_logo.jpg";
        try {
            Bitmap bitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.share_logo));
            BitmapUtil.saveFile(bitmap, fileName, filePath);
            mWXObjectModel.thumbDataPath = filePath + fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        // The formatted invite text is used for both SMS paths: the tv_contact entry and numbers
        // returned from the friend picker.
        shareContent = String.format(getString(R.string.msg_content), UserHelper.mUser.nickname);
        mMemberArrayList = new ArrayList<UserEntity>();
        btn_option.setVisibility(View.INVISIBLE);
        tv_title.setText(R.string.add_friend);
        // 首次进入添加里面弹窗提示绑定手机号
        if (TextUtils.isEmpty(UserHelper.mUser.mobile) && UserHelper.mUser.initFlagManager) {
            // The flag is cleared before the dialog opens, so the prompt appears at most once per
            // stored flag even if the user dismisses it.
            UserHelper.getInstance(mContext).setinitFlagManager(false);
            showDialog();
        }
    }

    /** 显示是否需要绑定手机 */
    private void showDialog() {
        // The dialog is built on first use and reused. Position 0 opens the bind-phone web page;
        // any other position only dismisses the dialog.
        if (dialog == null) {
            dialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title), mContext.getString(R.string.no_bind_phone), false, new CustomDialog.IOnClickLinstener() {
                @Override
                public void onClick(Dialog dialog, int position) {
                    dialog.dismiss();
                    switch (position) {
                        case 0:
                            PageWebViewActivity.actionLaunch(mContext, getString(R.string.bind_phone), 7, "mobile");
                            break;
                    }
                }
            });
            dialog.setPositiveButton(getString(R.string.quickly_bind));
        }
        dialog.show();
    }

    /** 同步联系人 */
    @SuppressWarnings("unused")
    private void syncContact() {
        // Does nothing but show a toast unless the user enabled contact sync. Rows arrive later in
        // MyAsyncQueryHandler.onQueryComplete, which also starts the upload.
        boolean isSyn = UserHelper.mUser.syn_contact;
        if (isSyn) {
            mMemberArrayList.clear();
            asyncQuery = new MyAsyncQueryHandler(getContentResolver());
            Uri uri = Uri.parse("content://com.android.contacts/data/phones");
            // The column order matters: onQueryComplete reads the sort key by position 3, not by
            // name.
            String[] projection = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, Phone.NUMBER, "sort_key" };
            // Token 0 and a null cookie are not checked by the handler; rows are sorted by sort
            // key in ascending order under localized collation.
            asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
        } else {
            MessageToast.showToast(R.string.tip_open_syn_contact, Toast.LENGTH_SHORT);
        }
    }

    @Override
    @OnClick({
            R.id.btn_back, R.id.tv_nickname, R.id.tv_id, R.id.tv_bosom_friend, R.id.tv_sina_weibo, R.id.tv_tencent_weibo, R.id.tv_wechat, R.id.tv_wechat_friend, R.id.tv_contact, R.id.tv_set, R.id.tv_scan
    })
    public void onClick(View v) {
        // Computed on every click but read only by the two WeChat cases.
        boolean isWeiXin = ClientUtil.checkApkExist(mContext);
        switch (v.getId()) {
            case R.id.tv_nickname:// 搜索昵称添加
                AddFriendsActivity.actionLaunch(mContext, 0);
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_contact:
                DeviceUtil.shareSysSMS(this, "", shareContent);
                break;
            case R.id.tv_set:
                ContactSetActivity.actionLaunch(mContext, 1);
                break;
            case R.id.tv_id:// 搜索ID添加
                AddFriendsActivity.actionLaunch(mContext, 1);
                break;
            case R.id.tv_bosom_friend:/** 添加知己界面 */
                AddFriendsActivity.actionLaunch(mContext, 2);
                break;
            case R.id.tv_scan:
                CaptureActivity.actionLaunch(mContext);
                break;
            case R.id.tv_sina_weibo:// 新浪微博
                // Set before either branch, so mBindListener knows which platform started an
                // authorization.
                mType = 1;
                // 如果已经绑定了新浪微博,
                if (UserHelper.mUser.SinaType.equals("sina_weibo")) {
                    // REQUESTCODE_ADD_FRIEND matches the branch handled in onActivityResult.
                    SelectFriendActivity.actionLaunch(this, 4, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
                } else {
                    // The listener is registered before the launch so that OauchActivity can call
                    // it back after a successful bind.
                    OauchActivity.setBindListener(mBindListener);
                    OauchActivity.actionLaunch(this, 2, true);
                }

                break;
            case R.id.tv_tencent_weibo:// 腾讯微博
                mType = 2;
                if (UserHelper.mUser.QQType.equals("qq_weibo")) {
                    // Same flow as the Sina case, but with picker type 3 and authorization type 1.
                    SelectFriendActivity.actionLaunch(this, 3, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
                } else {
                    OauchActivity.setBindListener(mBindListener);
                    OauchActivity.actionLaunch(this, 1, true);
                }
                break;
            case R.id.tv_wechat: // 发送给微信好友
                // Returning early skips the share; nothing follows the switch, so return and break
                // behave the same here.
                if (!isWeiXin) {
                    MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
                    return;
                }
                // isShare is false for a chat message here and true for the timeline below; the
                // shared model is changed in place before each launch.
                mWXObjectModel.isShare = false;
                WXEntryActivity.actionLaunch(mContext, mWXObjectModel, 30000);
                break;
            case R.id.tv_wechat_friend: // 微信朋友圈
                if (!isWeiXin) {
                    MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
                    return;
                }
                // Timeline sharing needs WeChat installed and also a supported API level in that
                // WeChat.
                boolean isSupport = isSupportFriendCircle();
                if (!isSupport) {
                    MessageToast.showToast(mContext.getString(R.string.wei_xin_version_lower), Toast.LENGTH_SHORT);
                    return;
                }
                mWXObjectModel.isShare = true;
                WXEntryActivity.actionLaunch(mContext, mWXObjectModel, 30000);
                break;
        }

    }

    /**
     * Called after authorization. It opens the picker only when the platform in mType now has a
     * non-empty token; for example, mType 1 with an empty SinaToken does nothing.
     */
    private OauchActivity.BindListener mBindListener = new OauchActivity.BindListener() {
        @Override
        public void bindSinaQQ() {
            if (mType == 1 && !TextUtils.isEmpty(UserHelper.mUser.SinaToken)) {
                SelectFriendActivity.actionLaunch(mContext, 4, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
            } else if (mType == 2 && !TextUtils.isEmpty(UserHelper.mUser.QQToken)) {
                SelectFriendActivity.actionLaunch(mContext, 3, "", SelectFriendActivity.REQUESTCODE_ADD_FRIEND, null);
            }

        }

    };

    /** 微信版本是否支持分享到朋友圈 */
    public boolean isSupportFriendCircle() {
        boolean isSupport;
        // The installed WeChat's reported API level must be at least this fixed constant, so api
        // must already be created in onCreate.
        if (api.getWXAppSupportAPI() >= 0x21020001) {
            isSupport = true;
        } else {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * Shows a progress dialog and uploads the JSON contact list; each of the three callbacks hides
     * the dialog before its toast, so it never stays open.
     */
    public void teskLocalContact(String contact) {
        isShowDialog(getString(R.string.contactnotice_tip), true);
        OtherApi.getInstance(mContext).contact(contact, new ResultCallback<Ids>() {

            @Override
            public void onEntityError(Result<Ids> entity) {
                isShowDialog(getString(R.string.contactnotice_tip), false);
                // Concatenating with "" shows a null error message as the text "null" instead of
                // throwing.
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
                MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A null or empty list yields "[]". Two users yield a JSON array of two objects with the keys
     * id, mobile and name, taken from Contact's field names.
     */
    private String toRequestParam(ArrayList<UserEntity> list) {
        List<Contact> param = new ArrayList<Contact>();
        if (list != null) {
            for (UserEntity entity : list) {
                param.add(Contact.valueOf(entity));
            }
        }
        return new Gson().toJson(param);
    }

    /**
     * Equality and hashing use only id, so two rows with the same id count as equal whatever their
     * mobile and name.
     */
    private static class Contact {

        private String id;

        private String mobile;

        private String name;

        @Override
        public int hashCode() {
            // The hash depends only on id, just like equals, so equal contacts always hash alike;
            // a null id hashes to 31.
            return (id == null ? 0 : id.hashCode()) + 31;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            Contact other = (Contact) obj;
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            } else if (!id.equals(other.id)) {
                return false;
            }

            return true;
        }

        private static Contact valueOf(UserEntity entity) {
            Contact contact = new Contact();
            // The contact row id, the number stripped of its prefix and the display name from
            // onQueryComplete end up in these three fields.
            contact.id = entity.mStrUserid;
            contact.mobile = entity.phone;
            contact.name = entity.mStrNickname;
            return contact;
        }

    }

    /**
     * AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete on the thread
     * that created the handler.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // A null or empty cursor ends the sync quietly: no upload and no toast.
            if (cursor != null && cursor.getCount() > 0) {

                Logger.d(TAG, "cursor getCount" + cursor.getCount());

                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    ContentValues cv = new ContentValues();
                    cursor.moveToPosition(i);
                    String ID = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                    String name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    // Index 3 is "sort_key", the fourth entry of the projection in syncContact.
                    String sortKey = cursor.getString(3);

                    // The number loses its prefix, for example "+86123" becomes "123", and
                    // user.phone below takes it from cv.
                    if (number.startsWith("+86")) {
                        // Both branches store the same name and sort key; only the number differs.
                        cv.put(NAME, name);
                        cv.put(NUMBER, number.substring(3));
                        cv.put(SORT_KEY, sortKey);
                    } else {
                        cv.put(NAME, name);
                        cv.put(NUMBER, number);
                        cv.put(SORT_KEY, sortKey);
                    }

                    UserEntity user = new UserEntity();
                    user.phone = cv.getAsString(NUMBER);
                    user.mStrNickname = name;
                    user.mStrUserid = ID;
                    // Rows are added in cursor order, which follows the sort_key ordering of the
                    // query.
                    mMemberArrayList.add(user);
                }
                if (mMemberArrayList != null) {
                    Logger.d(TAG, "mMemberArrayList size" + mMemberArrayList.size());
                    // The whole accumulated list is serialized and sent in a single request after
                    // the loop ends.
                    String contact = toRequestParam(mMemberArrayList);
                    teskLocalContact(contact);
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with data are handled, and resultCode is not checked. "a,b,c"
        // becomes "a;b;c", the separator used for the SMS recipients.
        if (requestCode == SelectFriendActivity.REQUESTCODE_ADD_FRIEND && data != null) {
            String[] tel = data.getStringExtra("telPhone").split(",");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < tel.length; i++) {
                if (i == tel.length - 1) {
                    builder.append(tel[i]);
                } else {
                    builder.append(tel[i]).append(";");
                }
            }

            // An SMS is composed only when the picker reports type "Contacts"; any other type
            // ignores the numbers.
            if (data.getStringExtra("type").equals("Contacts")) {
                DeviceUtil.shareSysSMS(this, builder.toString(), shareContent);
            }

            return;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests of type 3 and 4 are only logged; nothing is sent back to WeChat.
        switch (req.getType()) {
            case 3:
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
        // Success, denied authorization and failed sending each get a toast; a user cancel and any
        // other code pass silently.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                MessageToast.showToast(mContext.getString(R.string.forward_success), Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MessageToast.showToast(mContext.getString(R.string.ren_zheng_fail), Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                MessageToast.showToast(mContext.getString(R.string.send_fail), Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;

            default:
                break;
        }
    }

}
