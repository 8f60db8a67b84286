package com.briveno.sdk;

// Called back in the game with the result of OtherConnServiceBinder.oauth.
interface OauthCallback {
    void onOauthCallback(String accessToken, String userId, String expiresIn);
}
