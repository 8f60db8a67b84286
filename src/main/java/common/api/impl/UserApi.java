/*
 * Sends user-related requests to fixed endpoints on one host: profile lookup and editing, setting
 * an account and checking a code, a paged search, reporting a user, and a push-notice setting.
 * Every static method follows the same steps. It builds an Accept: application/json header and
 * gets request params from its nested param object. It installs a Gson parser for the expected
 * Result type on the callback if the callback has none. It then hands everything to the static
 * sAsyncHttpRequest, which is not declared here and so comes from a supertype. Six of the seven
 * param classes extend the access-token base; the search params extend the page base.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.MultipartHttpCallbackDelegate;
import common.api.MultipartResultCallback;
import common.api.ResultCallback;
import common.api.impl.entity.CheckCode;
import com.briveno.qknbasic.api.entity.OffLineSet;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserApi extends AbsPageApi {

    /**
     * Posts the params as a form to the user info endpoint; the parsed Result<User> reaches the
     * caller through the callback, and canceller is passed through unchanged.
     */
    public static void info(final ParamInfo param, ResultCallback<Result<User>> callback, ICancelable... canceller) {
        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        // A parser is installed only when the callback has none, so a caller-supplied parser wins,
        // and a callback object reused later keeps the first parser it was given.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<User>>() {
                @Override
                public Result<User> parseEntity(int status, InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type Result<User>,
                    // which erasure would otherwise lose, so Gson builds User objects instead of
                    // generic maps for the nested entity.
                    Type type = new TypeToken<Result<User>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        // Closing in finally releases the reader, and with it the response stream,
                        // even when Gson throws on malformed JSON; that exception still propagates
                        // to the caller of parseEntity.
                        IoUtils.closeQuietly(reader);
                    }
                }
            });
        }
        // The callback is wrapped in HttpCallbackDelegate before being handed to the async
        // request; the endpoint URL is a literal, as in every method of this class.
        sAsyncHttpRequest.post("http://api.example/api/user/info", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), canceller);
    }

    /**
     * Adds userid and nickname to the inherited token fields; both are public and stay null unless
     * the caller sets them.
     */
    public static final class ParamInfo extends AbsApi.ParamAccessToken {
        public String userid;
        public String nickname;
    }

    /**
     * Uses a multipart form instead of a plain post because ParamEdit carries File fields; the
     * reply is parsed as Result<Void>, so it has no entity payload type.
     */
    public static void edit(ParamEdit param
            , MultipartResultCallback<Result<Void>> callback, ICancelable... canceller) {
        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {
                @Override
                public Result<Void> parseEntity(int status, InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }
                }
            });
        }
        // MultipartHttpCallbackDelegate pairs with the MultipartResultCallback taken here, while
        // the other methods wrap a ResultCallback in HttpCallbackDelegate.
        sAsyncHttpRequest.postWithMultipartForm("http://api.example/api/user/edit", requestHeaders,
                requestParams, new MultipartHttpCallbackDelegate(callback), canceller);
    }

	public static final class ParamEdit extends AbsApi.ParamAccessToken {
        public String nickname;
        public File avatar;
        public String sex;
        public String birthday;
        public String cityid;
        public String intro;   //签名
        public File cover_client; //背景图片
        /**
         * terminal is a final copy of the inherited TERMINAL constant, so callers cannot set a
         * different value on an instance.
         */
        public final String terminal = TERMINAL;
    }

    /**
     * Posts the account field and expects a Result<CheckCode>, the same reply type that checkCode
     * parses.
     */
    public static void setAccount(ParamSetAccount param
            , ResultCallback<Result<CheckCode>> callback, ICancelable... canceller) {
        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<CheckCode>>() {
                @Override
                public Result<CheckCode> parseEntity(int status, InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<CheckCode>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("http://api.example/api/user/setaccount", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), canceller);
    }

    public static final class ParamSetAccount extends AbsApi.ParamAccessToken {
        public String account;
    }

    /**
     * Posts account together with code; nothing in this class keeps state between calls, so the
     * account from setAccount must be sent again here.
     */
    public static void checkCode(ParamCheckCode param
            , ResultCallback<Result<CheckCode>> callback, ICancelable... canceller) {
        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<CheckCode>>() {
                @Override
                public Result<CheckCode> parseEntity(int status, InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<CheckCode>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("http://api.example/api/user/checkcode", requestHeaders, requestParams
                , new HttpCallbackDelegate(callback), canceller);
    }

    public static final class ParamCheckCode extends AbsApi.ParamAccessToken {
        public String account;
        public String code;
    }

    /**
     * Searches users by type and keywords and parses a Result wrapping a Page of User; the
     * TypeToken below keeps both generic levels so the page items come back as User.
     */
    public static void exactSearch(ParamExactSearchByType param
            , ResultCallback<Result<Page<User>>> callback, ICancelable... canceller) {

        String url = "http://api.example/api/user/search";

        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
                @Override
                public Result<Page<User>> parseEntity(int status,
                                                      InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();

                    Type type = new TypeToken<Result<Page<User>>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }

                }
            });
        }

        sAsyncHttpRequest.post(url,
                requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), canceller);
    }

    /**
     * Extends the page base instead of the access-token base and declares access_token directly.
     */
    public static final class ParamExactSearchByType extends AbsPageApi.ParamPage {
        public String access_token;
        public String type;//搜索类型
        public String keywords;//搜索关键词
    }

    /**
     * Reports the user named by ParamReport.userid; the reply carries no entity type beyond
     * Result<Void>.
     */
    public static void report(ParamReport param
            , ResultCallback<Result<Void>> callback, ICancelable... canceller) {

        String url = "http://api.example/api/user/report";

        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {
                @Override
                public Result<Void> parseEntity(int status,
                                                InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();

                    Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }

                }
            });
        }

        sAsyncHttpRequest.post(url,
                requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), canceller);
    }

    public static final class ParamReport extends AbsApi.ParamAccessToken {
        public String userid;//被举报的用户的id
    }

    /**
     * Sends the notice_disable flag with the token and parses the reply as Result<OffLineSet>.
     */
    public static void pushdisable(ParamOfflineNoticedisable param
            , ResultCallback<Result<OffLineSet>> callback, ICancelable... canceller) {

        String url = "http://api.example/api/user/pushdisable";

        final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        final List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<OffLineSet>>() {
                @Override
                public Result<OffLineSet> parseEntity(int status,
                                                InputStream inputStr, ICancelable... cancelable) {
                    Gson gson = new Gson();

                    Type type = new TypeToken<Result<OffLineSet>>() {
                    }.getType();
                    InputStreamReader reader = new InputStreamReader(inputStr);
                    try {
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }
                }
            });
        }

        sAsyncHttpRequest.post(url,
                requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), canceller);
    }

    public static final class ParamOfflineNoticedisable extends AbsApi.ParamAccessToken {
        public String access_token;
        /**
         * Defaults to 0 when the caller leaves it unset, since an int field cannot be null as the
         * String fields can.
         */
        public int notice_disable = 0;//是否禁用
    }
}
