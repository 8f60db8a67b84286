/*
 * Routes a share or open request to the right in-app destination and then closes itself.
 * actionLaunch packs an OauthManageModel into intent extras by type, and onCreate and onGetIntent
 * unpack them into mOauthManageModel. init() then either sends the user to login when the stored
 * oauth token has expired, or dispatches on type: 2 and 3 open a forum page by numeric id, and 4
 * shares content. A type-4 share goes to the "qq_weibo" oauth share endpoint, to the WeChat SDK
 * entry activity, or straight to feed posting. Both external share paths also post the same
 * content as a feed dynamic through sendDynamic.
 */
package com.briveno.qiekenao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.OauthManageModel;
import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.ui.common.account.LoginActivity;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.ui.common.feed.SendDynamicUtil;
import com.briveno.qiekenao.ui.game.ForumDynamicActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.http.entry.ParamFeed;
import common.http.entry.Result;
import common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * oauth管理界面
 */

public class OauthManageActivity extends BaseFlingBackActivity{
    /**
     * Log tag, the class's simple name.
     */
    private String TAG = OauthManageActivity.class.getSimpleName();
    /**
     * Passed to ForumDynamicActivity for type 2 and type 3 launches. onCreate builds it before
     * onGetIntent runs, so it is non-null when init() reads it.
     */
    private DynamicOauthListener listener;
    /**
     * Filled from the launch extras; init(), the share methods and the bind callback all read this
     * one instance.
     */
    private OauthManageModel mOauthManageModel;

    /**
     * Only the fields relevant to model.type go into the bundle; for any type other than 2, 3 or
     * 4, just AppFlagFrom, type and fromFlag travel. onGetIntent must read back the same keys.
     */
    public static void actionLaunch(Context context, OauthManageModel model) {
        Intent i = new Intent(context, OauthManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("AppFlagFrom", model.AppFlagFrom);
        bundle.putInt("type", model.type);
        bundle.putInt("fromFlag", model.fromFlag);
        switch (model.type) {
            case 2:
                bundle.putString("gameId", model.gameId);
                bundle.putString("gameName", model.gameName);
                break;
            case 3:
                bundle.putString("publicId", model.publicId);
                bundle.putString("title", model.title);
                break;
            case 4:
                bundle.putInt("shareType", model.shareType);
                // defaultImage is sent only when shareType is above zero, which is also the only
                // case in which tansWechat reads it.
                if(model.shareType > 0){
                    bundle.putString("defaultImage", model.defaultImage);
                }
                bundle.putString("image", model.image);
                bundle.putBoolean("isSave", model.isSave);
                bundle.putString("content", model.content);
                bundle.putString("gameId", model.gameId);
                break;
        }
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener  = new DynamicOauthListener();
        Logger.d(TAG, "onCreate: from Sdk");
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no model to dispatch, so the activity closes immediately.
        if(bundle != null){
            mOauthManageModel = new OauthManageModel();
            onGetIntent(bundle);
        }else{
            finish();
        }
    }

    protected void onGetIntent(Bundle bundle) {
        mOauthManageModel.AppFlagFrom = bundle.getInt("AppFlagFrom");
        mOauthManageModel.type = bundle.getInt("type");
        mOauthManageModel.fromFlag = bundle.getInt("fromFlag");
        // Type 3 has no break, so it also runs the type 4 reads. Keys that actionLaunch did not
        // put for type 3 come back as the Bundle defaults: null, 0 or false.
        switch (mOauthManageModel.type){
            case 2:
                mOauthManageModel.gameId = bundle.getString("gameId");
                mOauthManageModel.gameName = bundle.getString("gameName");
                break;
            case 3:
                mOauthManageModel.publicId = bundle.getString("publicId");
                mOauthManageModel.title = bundle.getString("title");
            case 4:
                mOauthManageModel.content = bundle.getString("content");
                mOauthManageModel.gameId = bundle.getString("gameId");
                mOauthManageModel.shareType = bundle.getInt("shareType");
                mOauthManageModel.defaultImage = bundle.getString("defaultImage");
                mOauthManageModel.image = bundle.getString("image");
                mOauthManageModel.isSave = bundle.getBoolean("isSave");
                break;
        }
        Logger.d(TAG, "onGetIntent ----mOauthManageModel:"+mOauthManageModel );
        init();
    }

    private void init() {
        // An expired token is removed from app memory and from the token cache before login is
        // shown, and the type and model are handed to LoginActivity.
        if(ClientUtil.isQkNOauthExpiresIn()){
            QKNApp.INSTANCE.removeData("data.token");
            DBTokenApi.deleteTokenUserFromCache(this);
            LoginActivity.launch(this, mOauthManageModel.type, mOauthManageModel);
        }else{
            switch (mOauthManageModel.type){
                case 2:
                    // gameId must be a decimal integer string here, because Integer.parseInt
                    // throws NumberFormatException otherwise. A null or empty id falls back to
                    // MainActivity with 0.
                    if(!TextUtils.isEmpty(mOauthManageModel.gameId)){
                        ForumDynamicActivity.actionLaunch(mContext, Integer.parseInt(mOauthManageModel.gameId)
                                , 2, 1, listener);
                    }else{
                        MainActivity.actionLaunch(mContext, 0);
                    }

                    break;
                case 3:
                    if(!TextUtils.isEmpty(mOauthManageModel.publicId)){
                        ForumDynamicActivity.actionLaunch(mContext, Integer.parseInt(mOauthManageModel.publicId)
                                , 1, 2, listener);
                    }else{
                        MainActivity.actionLaunch(mContext, 0);
                    }

                    break;
                case 4:
                    // shareType 1 and 2 share externally and then post a feed dynamic; any other
                    // value, including the default 0, only posts the dynamic.
                    if (mOauthManageModel.shareType == 1) {
                        tansWeibo();
                    }else if(mOauthManageModel.shareType == 2){
                        tansWechat();
                    }else{
                        sendDynamic();
                    }
                    break;
            }
        }

        // Reached on every branch, including after launching login, so the activity closes once it
        // has dispatched.
        finish();
    }

    private void sendDynamic(){
        // A random int from the hash of a fresh UUID string; it may be negative and is only used
        // on the no-image path.
        int id = UUID.randomUUID().toString().hashCode();
        ParamFeed param = new ParamFeed();
        // The title is the first 15 characters of content, so a 20-character text gives characters
        // 0 to 14. A null or empty content leaves title unset, while body still gets the raw
        // value.
        if (!TextUtils.isEmpty(mOauthManageModel.content)) {
            if (mOauthManageModel.content.length() > 15) {
                param.title = mOauthManageModel.content.substring(0, 15);
            } else {
                param.title = mOauthManageModel.content;
            }
        }
        param.body = mOauthManageModel.content;
        param.gameid = mOauthManageModel.gameId;
        // isSave travels as the string "true" or "false".
        param.thumb = mOauthManageModel.isSave +"";
        param.sysid = "4";
        // With an image, the post goes through the upload task with a one-element file list;
        // without one, it goes through taskSendDynamic keyed by id.
        if (!TextUtils.isEmpty(mOauthManageModel.image)) {
            ArrayList<String> upLoadFiles = new ArrayList<>();
            upLoadFiles.add(mOauthManageModel.image);
            param.files = upLoadFiles;
            SendDynamicUtil.getInstance(mContext).taskFeedDynamicUpload(param, false);
        } else {
            SendDynamicUtil.getInstance(mContext).taskSendDynamic(id, param, false);
        }
    }

    /**
     * 分享到微博
     */
    private void tansWeibo() {
        // With no QQToken, the user goes to OauchActivity first, and the share and post run from
        // the bind callback only if a token exists by then. With a token, both run at once.
        String QQToken = UserHelper.mUser.QQToken;
        if (TextUtils.isEmpty(QQToken)) {
            // The listener is set statically on OauchActivity and keeps references to this
            // activity's model and context, which it reads when binding completes.
            OauchActivity.setBindListener(new OauchActivity.BindListener() {
                @Override
                public void bindSinaQQ() {
                    String QQToken = UserHelper.mUser.QQToken;
                    if (!TextUtils.isEmpty(QQToken)) {
                        shareToOauth("qq_weibo", mOauthManageModel.content, mOauthManageModel.image);
                        sendDynamic();
                    }
                }
            });
            OauchActivity.actionLaunch(mContext, 1, true);
        } else {
            shareToOauth("qq_weibo", mOauthManageModel.content, mOauthManageModel.image);
            sendDynamic();
        }
    }

    /**
     * Posts content as the title with type "public_article" for the given other_type, and attaches
     * the image file when a path is given. The progress dialog shown here is hidden in each of the
     * three callbacks before the toast.
     */
    private void shareToOauth(String other_type, String content, String image) {
        PublicApi.ParamShareOauth param = new PublicApi.ParamShareOauth();
        param.other_type = other_type;
        param.type = "public_article";
        param.title = content;
        if (!TextUtils.isEmpty(image)) {
            param.pic = new File(image);
        }
        Logger.d(TAG, "ParamShareOauth:" + param);
        isShowDialog(true);
        PublicApi.getInstance(mContext).sharetooauth(param, new ResultCallback<Void>() {
            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(mContext.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                // Concatenating with "" turns a null error_msg into the text "null" instead of
                // throwing.
                MessageToast.showToast("" + err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 分享到微信
     */
    private void tansWechat() {
        // Two checks come first: the client app is installed, then a supported API level. Either
        // failure shows a toast and skips both the share and the feed post.
        boolean isWeiXin = ClientUtil.checkApkExist(mContext);
        if (!isWeiXin) {
            MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
        } else {
            boolean isSupport = isSupportFriendCircle();
            if (!isSupport) {
                MessageToast.showToast(mContext.getString(R.string.wei_xin_version_lower), Toast.LENGTH_SHORT);
            } else {
                WXObjectModel mWXObjectModel = new WXObjectModel();
                mWXObjectModel.title = "分享切克闹游戏圈";
                mWXObjectModel.type = "qkn_invite";
                mWXObjectModel.contentWechat = mOauthManageModel.content;
                // tansWechat is only called from init() when shareType is 2, so a thumbnail is set
                // here: the user image if present, otherwise defaultImage.
                if (mOauthManageModel.shareType > 0) {
                    if (!TextUtils.isEmpty(mOauthManageModel.image)) {
                        mWXObjectModel.thumbDataPath = mOauthManageModel.image;
                    }else{
                        mWXObjectModel.thumbDataPath = mOauthManageModel.defaultImage;
                    }
                }
                mWXObjectModel.webpageUrl = getString(R.string.share_qiekenao_url);
                mWXObjectModel.isShare = true;
                WXEntryActivity.actionLaunch(mContext, mWXObjectModel, 30000);
                sendDynamic();
            }
        }
    }

    /**
     * Registers the app id with the SDK, then returns true when the reported supported API is at
     * least 0x21020001, and false below it.
     */
    public boolean isSupportFriendCircle() {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        int wxSdkVersion = api.getWXAppSupportAPI();
        boolean isSupport;
        if (wxSdkVersion >= 0x21020001) {
            isSupport = true;
        } else {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * Adds nothing to DynamicListener; an instance is passed to ForumDynamicActivity.
     */
    class DynamicOauthListener extends DynamicListener {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy:");
    }
}
