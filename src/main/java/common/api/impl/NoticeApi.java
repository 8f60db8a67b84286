package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Ignore;
import common.api.impl.entity.MessageCnt;
import common.api.impl.entity.Notice;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NoticeApi extends AbsPageApi {
    
    /**
     * Adds no fields of its own. Everything it sends comes from ParamPage.
     */
    public static final class ParamNoticeList extends AbsPageApi.ParamPage {
    }
    
    /**
     * 通知消息接口
     * 
     * @param param
     * @param callback
     * @param op
     */
    public static void noticeList(ParamNoticeList param,
            ResultCallback<Result<Page<Notice>>> callback, ICancelable... op) {
        
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        
        // A parser the caller already set is kept. The default is installed only on a callback
        // that has none, and it stays on that callback object for any later call that reuses it.
        if (callback.getEntityParser() == null) {
            // Set default entity parse.
            callback.setEntityParser(new IEntityParser<Result<Page<Notice>>>() {
                
                // The status code is never consulted. Every response body, whatever the HTTP code,
                // is read as a Result holding a Page of Notice.
                @Override
                public Result<Page<Notice>> parseEntity(int code,
                        InputStream is, ICancelable... op) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type. With
                    // Result.class alone, Gson could not know the page holds Notice items and
                    // would build maps instead.
                    java.lang.reflect.Type type = new TypeToken<Result<Page<Notice>>>() {
                    }.getType();
                    
                    // No charset is given, so the body is decoded with the platform default
                    // charset.
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        // Gson returns null when the body is empty, so the callback can receive a
                        // null result.
                        return gson.fromJson(isr, type);
                    } finally {
                        // This runs even when parsing throws. Closing the reader also closes the
                        // response stream it wraps.
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        // The cancel tokens given by the caller are handed to the request unchanged.
        sAsyncHttpRequest
                .post("https://api.example/api/notice/noticelist",
                        requestHeaders, requestParams,
                        new HttpCallbackDelegate(callback), op);
    }
    
    public static final class ParamApplyList extends AbsPageApi.ParamPage {
        
        /**
         * Sent together with the paging fields inherited from ParamPage.
         */
        public String type;
    }
    
    /**
     * 结果消息接口
     * 
     * @param param
     * @param callback
     * @param op
     */
    public static void applyList(ParamApplyList param,
            ResultCallback<Result<Page<Notice>>> callback, ICancelable... op) {
        
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        
        // Same default-parser rule as noticeList. This endpoint answers with the same Result of
        // Page of Notice shape.
        if (callback.getEntityParser() == null) {
            // Set default entity parse.
            callback.setEntityParser(new IEntityParser<Result<Page<Notice>>>() {
                
                @Override
                public Result<Page<Notice>> parseEntity(int code,
                        InputStream is, ICancelable... op) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<Result<Page<Notice>>>() {
                    }.getType();
                    
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post(
                "https://api.example/api/notice/applylist", requestHeaders,
                requestParams, new HttpCallbackDelegate(callback), op);
    }
    
    /**
     * Unlike the two list requests, this one builds on ParamAccessToken rather than ParamPage. The
     * status codes are carried as text, not as a number.
     */
    public static final class ParamCircleApply extends AbsApi.ParamAccessToken {
        
        /**
         * 圈子Id
         */
        public String id;
        
        /**
         * 1:同意 2:不同意
         */
        public String status;
    }
    
    /**
     * 接口（接受申请圈子请求）
     * 1、接受
     * 2、不接受
     * 
     * @param param
     * @param callback
     * @param op
     */
    public static void circleApply(ParamCircleApply param,
            ResultCallback<Result<Void>> callback, ICancelable... op) {
        
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        
        // The payload type is Void, so only the fields of the Result envelope itself carry
        // meaning.
        if (callback.getEntityParser() == null) {
            // Set default entity parse.
            callback.setEntityParser(new IEntityParser<Result<Void>>() {
                
                @Override
                public Result<Void> parseEntity(int code, InputStream is,
                        ICancelable... op) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post(
                "https://api.example/api/notice/circleapply",
                requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), op);
    }
    
    /**
     * Same shape as ParamCircleApply, posted to the friendapply endpoint instead.
     */
    public static final class ParamFriendApply extends AbsApi.ParamAccessToken {
        
        public String id;
        
        /**
         * 1:同意 2:不同意
         */
        public String status;
    }
    
    /**
     * 接口（接受申请添加好友的请求）
     * 1、接受
     * 2、不接受
     * 
     * @param param
     * @param callback
     * @param op
     */
    public static void friendApply(ParamFriendApply param,
            ResultCallback<Result<Void>> callback, ICancelable... op) {
        
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        
        if (callback.getEntityParser() == null) {
            // Set default entity parse.
            callback.setEntityParser(new IEntityParser<Result<Void>>() {
                
                @Override
                public Result<Void> parseEntity(int code, InputStream is,
                        ICancelable... op) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post(
                "https://api.example/api/notice/friendapply",
                requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), op);
    }
    
    /**
     * The value of type decides how ids is read, as the field comments describe.
     */
    public static final class ParamIgnore extends AbsApi.ParamAccessToken {
        
        /**
         * 1:好友申请 2:圈子申请
         */
        public String type;
        
        /**
         * 如果是好友申请ID为申请用户的user_id，如果是圈子为圈子ID
         */
        public String ids;
    }
    
    /**
     * 接口（删除）
     * 
     * @param param
     * @param callback
     * @param op
     */
    public static void ignore(ParamIgnore param,
            ResultCallback<Result<Ignore>> callback, ICancelable... op) {
        
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        
        // Unlike the accept and reject calls, this one answers with an Ignore payload inside the
        // Result.
        if (callback.getEntityParser() == null) {
            // Set default entity parse.
            callback.setEntityParser(new IEntityParser<Result<Ignore>>() {
                
                @Override
                public Result<Ignore> parseEntity(int code, InputStream is,
                        ICancelable... op) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<Result<Ignore>>() {
                    }.getType();
                    
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("https://api.example/api/notice/ignore",
                requestHeaders, requestParams, new HttpCallbackDelegate(
                        callback), op);
    }
    
    public static final class ParamCnt extends AbsApi.ParamAccessToken {
        
        public String access_token;
    }
    
    /**
     * 接口（未读消息数量）
     * 
     * @param param
     * @param callback
     * @param op
     */
    public static void cnt(ParamCnt param,
            ResultCallback<Result<MessageCnt>> callback, ICancelable... op) {
        
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept",
                MimeTypeUtil.APPLICATION_JSON));
        
        List<RequestParam> requestParams = param.toRequestParams();
        
        // Parsed as Result of MessageCnt. As with the other calls, the HTTP status is ignored and
        // an empty body gives null.
        if (callback.getEntityParser() == null) {
            // Set default entity parse.
            callback.setEntityParser(new IEntityParser<Result<MessageCnt>>() {
                
                @Override
                public Result<MessageCnt> parseEntity(int code, InputStream is,
                        ICancelable... op) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken<Result<MessageCnt>>() {
                    }.getType();
                    
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("https://api.example/api/notice/cnt",
                requestHeaders, requestParams, new HttpCallbackDelegate(
                        callback), op);
    }
}
