/*
 * Sends friend-related requests as asynchronous HTTP POSTs and turns each JSON reply into a typed
 * Result. Each static method follows the same path. It builds an Accept header for JSON and asks
 * its parameter bean for request parameters. It gives the caller's callback a Gson-based parser if
 * the callback has none, then hands everything to the inherited sAsyncHttpRequest, wrapped in an
 * HttpCallbackDelegate. The nested Param classes are the beans callers fill before calling, and
 * the bean each method takes fixes its endpoint and reply type. Nothing is returned; results
 * arrive only through the callback.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import com.briveno.qknbasic.api.entity.FriendAdd;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <strong>好友API</strong>
 * <p>
 * <strong>可选JavaBean</strong>
 * <ul>
 * <li>{@link ParamAdd}</li>
 * <li>{@link ParamDel}</li>
 * <li>{@link ParamList}</li>
 * <li>{@link ParamSearch}</li>
 * <li>{@link ParamListByNotCircle}</li>
 * </ul>
 * </p>
 *
 */
public class FriendApi extends AbsPageApi {

    /**
     * Posts to friend/add; the reply is read as Result<FriendAdd> unless the callback already
     * carries a parser. The trailing ICancelable arguments are forwarded unchanged to the post
     * call.
     */
    public static void add(ParamAdd p, ResultCallback<Result<FriendAdd>> cb, ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        // p must not be null, because its conversion is called directly; the returned list becomes
        // the POST parameters.
        List<RequestParam> l = p.toRequestParams();
        // The parser is stored on the callback object itself, so a parser the caller set wins, and
        // a callback reused across calls keeps whichever parser it already holds.
        if (cb.getEntityParser() == null) {
            cb.setEntityParser(new IEntityParser<Result<FriendAdd>>() {

                // statusCode is never consulted, so an error reply body is parsed with the same
                // target type as a success body.
                @SuppressWarnings("resource")
                @Override
                public Result<FriendAdd> parseEntity(int statusCode, InputStream is,
                        ICancelable... cls) {
                    // A fresh Gson is created for every parse, so no parser state is shared
                    // between requests.
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type
                    // Result<FriendAdd> at runtime, which a class literal would lose to erasure,
                    // so Gson can build a FriendAdd payload.
                    Type type = new TypeToken<Result<FriendAdd>>() {
                    }.getType();
                    // No charset is passed, so the reader decodes the body with the platform
                    // default charset.
                    InputStreamReader isr = new InputStreamReader(is);
                    // The finally block runs IoUtils.closeQuietly whether fromJson returns or
                    // throws, so a malformed body still gets the reader closed before the
                    // exception propagates.
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
                
            });
        }
        // The callback, now holding its parser, is wrapped in an HttpCallbackDelegate and handed
        // to the post call.
        sAsyncHttpRequest.post("https://api.example/api/friend/add", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Posts to friend/del and reads the reply as Result<Void>, a Result with no typed payload.
     */
    public static void del(ParamDel p, ResultCallback<Result<Void>> cb, ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> l = p.toRequestParams();
        if (cb.getEntityParser() == null) {
            cb.setEntityParser(new IEntityParser<Result<Void>>() {

                @SuppressWarnings("resource")
                @Override
                public Result<Void> parseEntity(int statusCode, InputStream is,
                        ICancelable... cls) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Void>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/friend/del", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Posts the ParamList fields to friend/list and reads a page of users as Result<Page<User>>.
     */
    public static void list(ParamList p, ResultCallback<Result<Page<User>>> cb,
            ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> l = p.toRequestParams();
        if (cb.getEntityParser() == null) {
            cb.setEntityParser(new IEntityParser<Result<Page<User>>>() {

                @SuppressWarnings("resource")
                @Override
                public Result<Page<User>> parseEntity(int statusCode, InputStream is,
                        ICancelable... cls) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<User>>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/friend/list", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Same flow as list against friend/search; ParamSearch extends ParamPage, so besides nickname
     * and userid it carries whatever fields ParamPage adds.
     */
    public static void search(ParamSearch p, ResultCallback<Result<Page<User>>> cb,
            ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> l = p.toRequestParams();
        if (cb.getEntityParser() == null) {
            cb.setEntityParser(new IEntityParser<Result<Page<User>>>() {

                @SuppressWarnings("resource")
                @Override
                public Result<Page<User>> parseEntity(int statusCode, InputStream is,
                        ICancelable... cls) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<User>>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/friend/search", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Same flow against friend/listbynotcircle, sending circleid together with the ParamPage
     * fields.
     */
    public static void listByNotCircle(ParamListByNotCircle p,
            ResultCallback<Result<Page<User>>> cb,
            ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> l = p.toRequestParams();
        if (cb.getEntityParser() == null) {
            cb.setEntityParser(new IEntityParser<Result<Page<User>>>() {

                @SuppressWarnings("resource")
                @Override
                public Result<Page<User>> parseEntity(int statusCode, InputStream is,
                        ICancelable... cls) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<User>>>() {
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
        // Apart from the URL, bean type and reply type, this body matches every other method here,
        // so a change to the shared request pattern must be made in each method.
        sAsyncHttpRequest.post("https://api.example/api/friend/listbynotcircle", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Bean for add: memo and userid are sent alongside the fields ParamAccessToken provides.
     */
    public static final class ParamAdd extends AbsApi.ParamAccessToken {
        public String memo;
        public String userid;
    }

    /**
     * Bean for del, naming the other user by userid.
     */
    public static final class ParamDel extends AbsApi.ParamAccessToken {
        public String userid;
    }

    /**
     * Bean for list; it extends ParamAccessToken rather than ParamPage, so it inherits no
     * ParamPage fields.
     */
    public static final class ParamList extends AbsApi.ParamAccessToken {
        public String userid;
    }

    /**
     * Bean for listByNotCircle: circleid plus the ParamPage fields.
     */
    public static final class ParamListByNotCircle extends ParamPage {
        public String circleid;
    }

    /**
     * Bean for search; nothing in this class checks nickname or userid, so either may be left
     * null.
     */
    public static final class ParamSearch extends ParamPage {
        public String nickname;
        public String userid;
    }

}
