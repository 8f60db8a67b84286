/*
 * Wraps a set of server endpoints as static methods that each send one asynchronous POST and
 * report the decoded JSON reply through a ResultCallback. Every method runs the same steps in
 * order: build a header list asking for JSON, turn its parameter object into request parameters,
 * give the callback a Gson parser for the expected Result type if it has none yet, then pass
 * everything to the shared sAsyncHttpRequest with the callback wrapped in an HttpCallbackDelegate.
 * The nested parameter classes hold the per-endpoint fields on top of either an access-token base
 * or a paging base.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Feed;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;
import common.util.IoUtils;
import common.database.xmpp.game.DBGameMessage;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.MimeTypeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own; every method uses the static sAsyncHttpRequest from the base classes,
 * so all calls go through one shared request object and their results reach the caller only
 * through the callback.
 */
public class PublicApi extends AbsPageApi {

    /**
     * Adds a userid field to the access-token base, so a follow request carries the token fields
     * plus this one value.
     */
    public static final class ParamFollow extends AbsApi.ParamAccessToken {
        public String userid;
    }

    /**
     * Has the same shape as ParamFollow but is a separate type, so removeFollow cannot be called
     * with a follow parameter by mistake.
     */
    public static final class ParamRemoveFollow extends AbsApi.ParamAccessToken {
        public String userid;
    }

    /**
     * Builds on the paging base rather than the token base, so a follow-list request carries the
     * page fields plus userid.
     */
    public static final class ParamFollowList extends AbsPageApi.ParamPage {
        public String userid;
    }

    /**
     * Adds the search key to the paging fields; null and empty keys are not checked here before
     * sending.
     */
    public static final class ParamSearch extends AbsPageApi.ParamPage {
        public String key;
    }

    /**
     * Has no fields of its own, so a recommend-list request carries only what the paging base
     * supplies.
     */
    public static final class ParamRecommendList extends AbsPageApi.ParamPage {

    }

    /**
     * Adds userid and type to the paging fields; pushList sends them without checking either
     * value.
     */
    public static final class ParamPushList extends AbsPageApi.ParamPage {
        public String userid;
        public String type;

    }

    /**
     * Adds id and feel to the access-token fields; it is the parameter type for feel, which
     * expects a Boolean result.
     */
    public static final class ParamFeelList extends AbsApi.ParamAccessToken {
        public String id;
        public String feel;
    }

    /**
     * Carries the source type and id, the article id and a good value on top of the access-token
     * fields.
     */
    public static final class ParamFeedToCircle extends AbsApi.ParamAccessToken {
        public String from_type;
        public String from_id;
        public String article_id;
        /**
         * Declared final with an initializer, so every instance holds the same TERMINAL value and
         * no caller can change it per request.
         */
        public final String terminal = PublicApi.TERMINAL;
        public String good;
    }

    /**
     * Sends a follow request whose reply is a Result with no payload; the caller learns the
     * outcome only through the callback.
     */
    public static void follow(final ParamFollow param,
                              ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        // Installs a default parser only when the callback has none, so a parser the caller set
        // beforehand takes priority. The parser stays on the callback afterwards, so reusing the
        // callback for another endpoint keeps this type.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {
                @Override
                public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type Result<Void>; a
                    // plain class literal would lose the type argument to erasure and Gson could
                    // not rebuild the nested type.
                    Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    // Built without a charset, so the body is decoded with the platform default
                    // charset.
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        // An empty body makes Gson return null instead of a Result, and malformed
                        // JSON throws from here; either way the finally block still closes the
                        // reader.
                        return gson.fromJson(isr, type);
                    } finally {
                        // Closing the reader also closes the stream it wraps, so the parser
                        // releases the response stream whether parsing succeeds or throws.
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        // The delegate adapts the ResultCallback to the request layer; the cancelables are passed
        // on unchanged so the caller can cancel the request.
        sAsyncHttpRequest.post("https://api.example/api/public/follow", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Follows the same steps as follow, but the parser reads a Result holding a Feed.
     */
    public static void feedToCircle(final ParamFeedToCircle param,
                              ResultCallback<Result<Feed>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Feed>>() {
                @Override
                public Result<Feed> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Feed>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/public/feedtocircle", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Same steps as follow with its own parameter type; the reply is again a Result with no
     * payload.
     */
    public static void removeFollow(final ParamRemoveFollow param,
                                    ResultCallback<Result<Void>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {
                @Override
                public Result<Void> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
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
        sAsyncHttpRequest.post("https://api.example/api/public/removefollow", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Expects a Result holding a Page of User, the paged reply type that search and recommendList
     * also use.
     */
    public static void followList(final ParamFollowList param,
                                  ResultCallback<Result<Page<User>>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
                @Override
                public Result<Page<User>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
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
        sAsyncHttpRequest.post("https://api.example/api/public/followlist", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Sends the search key together with the paging fields and parses the same paged User reply as
     * followList.
     */
    public static void search(final ParamSearch param,
                              ResultCallback<Result<Page<User>>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
                @Override
                public Result<Page<User>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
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
        sAsyncHttpRequest.post("https://api.example/api/public/search", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * The parameter is not final, unlike the earlier methods; the anonymous parser never reads it,
     * so this makes no difference.
     */
    public static void recommendList(ParamRecommendList param,
                                     ResultCallback<Result<Page<User>>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {
                @Override
                public Result<Page<User>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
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
        sAsyncHttpRequest.post("https://api.example/api/public/recommendlist", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Parses pages of DBGameMessage, so the reply objects are built directly into that database
     * entity type by Gson.
     */
    public static void pushList(ParamPushList param,
                                ResultCallback<Result<Page<DBGameMessage>>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<DBGameMessage>>>() {
                @Override
                public Result<Page<DBGameMessage>> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
                    Gson gson = new Gson();
                    // The type token must name DBGameMessage here; it has to match the callback's
                    // declared type, or parsing returns an object of a different type than the
                    // callback expects.
                    Type type = new TypeToken<Result<Page<DBGameMessage>>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/public/pushlist", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Sends a ParamFeelList and decodes a Result holding a Boolean, following the same header,
     * parser and post steps as the other methods.
     */
    public static void feel(ParamFeelList param,
                                ResultCallback<Result<Boolean>> callback, ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));

        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Boolean>>() {
                @Override
                public Result<Boolean> parseEntity(int statusCode, InputStream is, ICancelable... cancelables) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Boolean>>() {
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
        // Last of the endpoints; like the others it uses the shared request object, so the order
        // of replies between concurrent calls depends on that object.
        sAsyncHttpRequest.post("https://api.example/api/public/feel", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

}
