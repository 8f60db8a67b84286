package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsBaseApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Result;
import common.api.impl.entity.Token;
import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Oauth2Api extends AbsApi {
    
    /**
     * Built on the plain Param, not ParamAccessToken, because this request is the one that yields
     * a Token.
     */
    public static final class ParamToken extends AbsBaseApi.Param {
        
        /**
         * The final, pre-initialised fields fix the client, grant type, assertion and terminal for
         * every token request. Only the non-final fields vary from call to call.
         */
        public final String client_id = CLIENT_ID;
        
        public final String client_secret = CLIENT_SECRECT;
        
        /**
         * The grant type is always "assertion", with the assertion value taken from TERMINAL.
         */
        public final String grant_type = "assertion";
        
        public final String assertion = TERMINAL;
        
        public final String terminal = "aphone-ng";
        
        public String deviceid;
        
        public String   network;
        
        public String phonename;
        
        public String   sdk;
        
        public String versionname;
        
        public String   versioncode;
        
        public String   channel;
        
        public String   assertion_type;
        
        /**
         * 用户的校验(未签名的Deviceid、sessionid、qq的access_token、weixin的access_token、微博的access_token)
         */
        public String   username; // user check
        
        public String   password;
        
        /**
         * 非游客登录时使用
         * 游客不填写,
         * QQ登录从QQ信息中获取,
         * 微博登录从weibo信息中获取,
         * 微信登录从weixin信息中获取
         */
        public String nickname;  
    }
    
    /**
     * 获取安全令牌
     * 
     * @param param
     * @param callback
     * @param cancel
     */
    public static void token(ParamToken param, ResultCallback<Result<Token>> callback, ICancelable... cancel) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        // A parser the caller supplied wins. Otherwise the body is parsed as Result of Token
        // whatever the HTTP status, and an empty body gives null.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Token>>() {
                
                @Override
                public Result<Token> parseEntity(int code, InputStream is, ICancelable... cancel) {
                    Gson gson = new Gson();
                    // The TypeToken keeps Token as the generic argument, so Gson fills in a Token
                    // rather than a map.
                    java.lang.reflect.Type type = new TypeToken<Result<Token>>() {}.getType();
                    
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        // Runs even if parsing throws, and closes the response stream together
                        // with the reader.
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        // The cancel tokens go straight through to the request.
        sAsyncHttpRequest.post("https://api.example/oauth2/token", requestHeaders, requestParams, new HttpCallbackDelegate(callback), cancel);
    }
}
