/*
 * Binds other apps to this app's OAuth login over the OtherConnServiceBinder interface. A caller's
 * oauth request wraps its remote OauthCallback in an IOauthCallbackImpl and opens either
 * LoginActivity or QiekeNaoOauchActivity, depending on ClientUtil.isQkNOauthExpiresIn. When the
 * activity reports the token, user id and expiry, the wrapper keeps them in the service's fields
 * and forwards them to the remote caller. getUserId lets a caller read the signed-in user id from
 * UserHelper.
 */
package com.briveno.qiekenao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briveno.qiekenao.db.api.DBTokenApi;
import com.briveno.qiekenao.ui.common.account.LoginActivity;
import com.briveno.qiekenao.ui.game.QiekeNaoOauchActivity;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.sdk.OauthCallback;
import com.briveno.sdk.OtherConnServiceBinder;

import common.util.Logger;

public class OtherConnService extends Service {

    private static final String TAG = "OtherConnService";
    /**
     * Token, user id and expiry from the latest oauthData call; they are overwritten by each later
     * request.
     */
    private String mAccessToken;
    private String mUserId;
    private String mExpires_in;

    /**
     * Links the activity-side result to one remote caller; each oauth request gets its own
     * instance.
     */
    private class IOauthCallbackImpl implements QiekeNaoOauchActivity.IOauthCallback {
        OauthCallback mCallback;

        @Override
        public void oauthData(String accessToken, String userId, String expires_in) {
            Logger.d(TAG, "oauthData--accessToken-->" + accessToken);
            mAccessToken = accessToken;
            mUserId = userId;
            mExpires_in = expires_in;
            // A RemoteException, for example when the calling process has gone, is only printed,
            // and the values stay stored in the service.
            try {
                mCallback.onOauthCallback(mAccessToken, mUserId, mExpires_in);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    class OtherConnServiceBinderImpl extends OtherConnServiceBinder.Stub {

        @Override
        public void oauth(String clientId, OauthCallback callback)
                throws RemoteException {
            Logger.d(TAG, "clientId" + clientId);
            IOauthCallbackImpl iOauthCallback = new IOauthCallbackImpl();
            iOauthCallback.mCallback = callback;
            // When the token has expired, the cached token is removed from memory and from the
            // database before login, so the login screen starts without a session.
            if (ClientUtil.isQkNOauthExpiresIn()) {
                QKNApp.INSTANCE.removeData(QKNApp.KEY_TOKEN);
                DBTokenApi.deleteTokenUserFromCache(OtherConnService.this);
                LoginActivity.actionLaunch(OtherConnService.this, clientId,
                        iOauthCallback);
            } else {
                // The callback is registered statically before the activity is launched, so it is
                // in place before the activity starts.
                QiekeNaoOauchActivity.setOauthCallback(iOauthCallback);
                QiekeNaoOauchActivity.actionLaunch(OtherConnService.this, clientId);
            }

        }

        @Override
        public String getUserId() throws RemoteException {
            String strId = null;
            String token = UserHelper.mUser.access_token;
            // Returns null unless the current user has a non-empty access token.
            if (!TextUtils.isEmpty(token)) {
                strId = UserHelper.mUser.userid;
            }
            return strId;
        }
    }

    private OtherConnServiceBinderImpl mOtherConnServiceBinderImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every onBind returns the same binder.
        mOtherConnServiceBinderImpl = new OtherConnServiceBinderImpl();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mOtherConnServiceBinderImpl;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
