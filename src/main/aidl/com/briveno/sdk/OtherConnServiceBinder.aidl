package com.briveno.sdk;

import com.briveno.sdk.OauthCallback;

// What a game bound to com.briveno.qiekenao.OtherConnService can ask of the app.
interface OtherConnServiceBinder {
    // Signs the user in (asking to log in when needed) and grants clientId a token, given to callback.
    void oauth(String clientId, OauthCallback callback);
    // The logged-in user's id, or null when nobody is logged in.
    String getUserId();
}
