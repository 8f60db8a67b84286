/*
 * Wraps each circle endpoint of a remote HTTP API as a static method that takes a typed parameter
 * object and a callback, and delivers a Gson-parsed Result through that callback. Every method
 * takes the same path: it builds a fresh header list asking for JSON, gets the body fields from
 * the parameter object's inherited toRequestParams, installs a default JSON parser on the callback
 * only when none is set yet, and hands everything to the shared sAsyncHttpRequest inherited from
 * the base class. The two methods whose parameter classes carry a File, add and addScreen, post a
 * multipart form through a multipart callback delegate, and all others post plain form fields. The
 * only state that outlives a call is the parser left on the callback object.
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
import com.briveno.qknbasic.api.entity.AppKey;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Page;
import common.api.impl.entity.Picture;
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

/**
 * Holds only static request methods and their nested parameter classes. Classes extending
 * ParamAccessToken serve the create, edit, membership and delete calls. Classes extending
 * ParamPage serve the queries, all of which except info return a Page.
 */
public class CircleApi extends AbsPageApi {

    /**
     * <li>功能：发布圈子
     * <li>参数：
     * <li>params.appid:应用ID<br>
     * <li>params.circlename:圈子名称<br>
     * <li>params.description:圈子描述<br>
     * <li>params.appkey:应用密匙<br>
     * <li>params.users:邀请用户列表(用户ID列表)<br>
     * <li>params.circleicon:圈子图标文件<br>
     */
    public static final class ParamAdd extends AbsApi.ParamAccessToken {
        /**
         * 应用ID
         */
        public String appid;
        /**
         * 圈子名称
         */
        public String circlename;
        /**
         * 圈子描述
         */
        public String description;
        /**
         * 应用密匙
         */
        public String appkey;
        /**
         * 邀请用户列表(用户ID列表)
         */
        public String users;
        /**
         * 圈子图标文件
         */
        public File circleicon;
        /**
         * 来路终端
         */
        public final String terminal = TERMINAL;
    }

    /**
     * <li>功能：发布圈子
     * <li>参数：
     * <li>params.appid:应用ID<br>
     * <li>params.circlename:圈子名称<br>
     * <li>params.description:圈子描述<br>
     * <li>params.appkey:应用密匙<br>
     * <li>params.users:邀请用户列表(用户ID列表)<br>
     * <li>params.circleicon:圈子图标文件<br>
     */
    public static void add(ParamAdd param, MultipartResultCallback<Result<Circle>> callback, ICancelable... unitCancels) {
        // A new list is built on every call, so headers never carry over from one request to the
        // next. Accept is the only header set here.
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        // A null param fails here with a NullPointerException, before the callback is touched or
        // any request is made.
        List<RequestParam> requestParams = param.toRequestParams();
        // A parser the caller already attached takes precedence. The default is installed only
        // when none is set, and it stays on the callback, so later calls that reuse the same
        // callback object skip this block and keep the first parser.
        if (callback.getEntityParser() == null) {
            // The installed parser ignores the status argument and always parses the body as
            // Result JSON. Error responses therefore go through the same type, and the outcome has
            // to be read from the parsed Result.
            callback.setEntityParser(new IEntityParser<Result<Circle>>() {

                @Override
                public Result<Circle> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    // A new Gson is created for each parse, so no parser state is shared between
                    // responses. Default Gson settings apply, which means JSON member names must
                    // match the entity field names exactly.
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type Result<Circle>.
                    // A plain Result.class would lose it to erasure, and the nested payload would
                    // then be built as a generic map instead of a Circle.
                    Type type = new TypeToken<Result<Circle>>() {
                    }.getType();
                    // An InputStreamReader without a charset decodes with the platform default
                    // charset, so a UTF-8 body is read correctly only where that default is UTF-8.
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        // Gson returns null for an empty body and throws JsonSyntaxException or
                        // JsonIOException for malformed JSON or a read failure. Both the null and
                        // the exception leave this method unchanged.
                        return gson.fromJson(isr, type);
                    } finally {
                        // Runs whether fromJson returned or threw. Closing an InputStreamReader
                        // also closes the wrapped response stream.
                        IoUtils.closeQuietly(isr);
                    }
                }

            });
        }

        // Multipart is needed because ParamAdd carries the circleicon File, and
        // MultipartHttpCallbackDelegate wraps the MultipartResultCallback to match. The
        // unitCancels varargs are passed through unchanged; calling with none gives an empty
        // array, not null.
        sAsyncHttpRequest.postWithMultipartForm("http://api.example/api/circle/add", requestHeaders, requestParams,
                new MultipartHttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Paging fields come from ParamPage, and userid selects whose circles are listed.
     */
    public static final class ParamListByUser extends AbsPageApi.ParamPage {
        /**
         * 查询用户ID
         */
        public String userid;
    }

    /**
     * <li>功能：获取用户所有圈子
     * <li>参数：
     * <li>params.userid:查询用户ID<br>
     */
    public static void listByUser(ParamListByUser param, ResultCallback<Result<Page<Circle>>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            // The callback's declared type is Result<Page<Circle>>, so the TypeToken below must
            // nest Page too. If the two ever differed, for example a token of Result<Circle> here,
            // Gson would build a Circle as the payload, and a ClassCastException would surface
            // only where the caller reads the data as a Page.
            callback.setEntityParser(new IEntityParser<Result<Page<Circle>>>() {

                @Override
                public Result<Page<Circle>> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<Circle>>>() {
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

        // A plain form post with HttpCallbackDelegate is enough here, since ParamListByUser has no
        // File field. For the same reason the callback is a ResultCallback rather than the
        // multipart variant.
        sAsyncHttpRequest.post("http://api.example/api/circle/listbyuser", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Besides the inherited access-token fields, circleid is the only input to the delete call.
     */
    public static final class ParamDel extends AbsApi.ParamAccessToken {
        /**
         * 被删除的圈子ID
         */
        public String circleid;
    }

    /**
     * <li>功能：删除圈子
     * <li>参数：
     * <li>params.circleid:被删除的圈子ID<br>
     */
    public static void del(ParamDel param, ResultCallback<Result<Void>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            // Result<Void> is used where the caller needs only the response envelope and no
            // entity.
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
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

        // The delete outcome is known only from the parsed Result, because the parser accepts a
        // body under any status code.
        sAsyncHttpRequest.post("http://api.example/api/circle/del", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Carries appid along with circleid, circlename and description. Unlike ParamAdd it has no
     * File field, so edit uses a plain post and sends no icon.
     */
    public static final class ParamEdit extends AbsApi.ParamAccessToken {
        /**
         * 应用ID
         */
        public String appid;
        /**
         * 圈子ID
         */
        public String circleid;
        /**
         * 圈子名称
         */
        public String circlename;
        /**
         * 圈子描述
         */
        public String description;
    }

    /**
     * <li>功能：编辑圈子
     * <li>参数：
     * <li>params.appid:应用ID<br>
     * <li>params.circleid:圈子ID<br>
     * <li>params.circlename:圈子名称<br>
     * <li>params.description:圈子描述<br>
     */
    public static void edit(ParamEdit param, ResultCallback<Result<Void>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        // The same parser-if-absent rule as add applies: a callback reused across edits keeps
        // whichever parser it received first.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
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

        sAsyncHttpRequest.post("http://api.example/api/circle/edit", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Extends ParamPage, so it inherits the paging fields even though info's result type is a
     * single Circle, not a Page.
     */
    public static final class ParamInfo extends AbsPageApi.ParamPage {
        /**
         * 圈子ID
         */
        public String circleid;
    }

    /**
     * <li>功能：查询圈子信息
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     */
    public static void info(ParamInfo param, ResultCallback<Result<Circle>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            // The parser type here is Result<Circle> with no Page layer, matching the
            // single-circle callback type of info.
            callback.setEntityParser(new IEntityParser<Result<Circle>>() {

                @Override
                public Result<Circle> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Circle>>() {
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

        sAsyncHttpRequest.post("http://api.example/api/circle/info", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * circleid selects the circle whose members are returned page by page.
     */
    public static final class ParamMemberList extends AbsPageApi.ParamPage {
        /**
         * 圈子ID
         */
        public String circleid;
    }

    /**
     * <li>功能：查询圈子成员
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     */
    public static void memberList(ParamMemberList param, ResultCallback<Result<Page<User>>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<User>>>() {

                @Override
                public Result<Page<User>> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    // Members come back as User entities inside a Page, so the token nests both
                    // Page and User inside Result.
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

        sAsyncHttpRequest.post("http://api.example/api/circle/memberlist", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Holds only circleid in addition to the inherited access-token fields.
     */
    public static final class ParamJoin extends AbsApi.ParamAccessToken {
        /**
         * 圈子ID
         */
        public String circleid;
    }

    /**
     * <li>功能：加入圈子
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     */
    public static void join(ParamJoin param, ResultCallback<Result<Void>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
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

        // join, invite, quit and kick all follow this plain-post, Result<Void> pattern. They
        // differ only in their URL and parameter fields.
        sAsyncHttpRequest.post("http://api.example/api/circle/join", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * users is a single String, so the caller must join a list of user IDs into one value, in
     * whatever form the endpoint expects. ParamAdd's users field is a String in the same way.
     */
    public static final class ParamInvite extends AbsApi.ParamAccessToken {
        /**
         * 圈子ID
         */
        public String circleid;
        /**
         * 邀请用户列表(用户ID列表)
         */
        public String users;
    }

    /**
     * <li>功能：邀请加入圈子
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     * <li>params.users:邀请用户列表(用户ID列表)<br>
     */
    public static void invite(ParamInvite param, ResultCallback<Result<Void>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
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

        // Invite endpoint: circleid and users are sent together with the inherited access-token
        // fields.
        sAsyncHttpRequest.post("http://api.example/api/circle/invite", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Same shape as ParamJoin, with circleid as the only field of its own.
     */
    public static final class ParamQuit extends AbsApi.ParamAccessToken {
        /**
         * 圈子ID
         */
        public String circleid;
    }

    /**
     * <li>功能：退出圈子
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     */
    public static void quit(ParamQuit param, ResultCallback<Result<Void>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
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

        sAsyncHttpRequest.post("http://api.example/api/circle/quit", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * circleid names the circle and userid names the member to remove. Both are needed in one
     * request.
     */
    public static final class ParamKick extends AbsApi.ParamAccessToken {
        /**
         * 圈子ID
         */
        public String circleid;
        /**
         * 被踢用户ID
         */
        public String userid;
    }

    /**
     * <li>功能：踢人出圈子
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     * <li>params.userid:被踢用户ID<br>
     */
    public static void kick(ParamKick param, ResultCallback<Result<Void>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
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

        // Kick endpoint: the parsed Result<Void> is the only signal of whether the removal took
        // effect.
        sAsyncHttpRequest.post("http://api.example/api/circle/kick", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * A paged query keyed by circleid. Its result entities are Picture objects, the same type
     * addScreen returns for a single upload.
     */
    public static final class ParamScreenList extends AbsPageApi.ParamPage {
        /**
         * 圈子ID
         */
        public String circleid;
    }

    /**
     * <li>功能：获取截屏
     * <li>参数：
     * <li>params.circleid:圈子ID<br>
     */
    public static void screenList(ParamScreenList param, ResultCallback<Result<Page<Picture>>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<Picture>>>() {

                @Override
                public Result<Page<Picture>> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    // The token nests Page<Picture>, which matches the screenList callback type. A
                    // mismatch would show up only when the caller reads the pictures.
                    Type type = new TypeToken<Result<Page<Picture>>>() {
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

        sAsyncHttpRequest.post("http://api.example/api/circle/screenlist", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Here the circle ID field is named relid, not circleid as in the other parameter classes, so
     * callers must set relid. terminal is fixed to TERMINAL, as in ParamAdd.
     */
    public static final class ParamAddScreen extends AbsApi.ParamAccessToken {
        /**
         * 圈子ID
         */
        public String relid;
        /**
         * 图片
         */
        public File screenpic;
        /**
         * 标题
         */
        public String title;
        /**
         * 来路终端
         */
        public final String terminal = TERMINAL;
    }

    /**
     * <li>功能：添加圈子截屏
     * <li>参数：
     * <li>params.relid:圈子ID<br>
     * <li>params.screenpic:图片文件<br>
     * <li>params.title:标题<br>
     */
    public static void addScreen(ParamAddScreen param, MultipartResultCallback<Result<Picture>> callback, ICancelable... unitCancels) {
        // Apart from its URL and types, this method follows add line for line, including the
        // multipart callback type required for the screenpic File.
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Picture>>() {

                @Override
                public Result<Picture> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    // Parses the response into a single Picture wrapped in Result, matching the
                    // MultipartResultCallback<Result<Picture>> type.
                    Type type = new TypeToken<Result<Picture>>() {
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

        // Multipart again, because screenpic is a File. MultipartHttpCallbackDelegate wraps the
        // callback just as in add.
        sAsyncHttpRequest.postWithMultipartForm("http://api.example/api/circle/addscreen", requestHeaders, requestParams,
                new MultipartHttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * This query carries appid and appkey on a paging base rather than an access-token base,
     * unlike ParamAdd, which also has both fields.
     */
    public static final class ParamFriendCircle extends AbsPageApi.ParamPage {
        /**
         * 应用ID
         */
        public String appid;
        /**
         * 应用密匙
         */
        public String appkey;
    }

    /**
     * <li>功能：获取朋友的圈子
     * <li>参数：
     * <li>params.appid:应用ID<br>
     * <li>params.appkey:应用密匙<br>
     */
    public static void friendCircle(ParamFriendCircle param, ResultCallback<Result<Page<Circle>>> callback, ICancelable... unitCancels) {
        // Same plain-post flow as listByUser, which has the same Result<Page<Circle>> result type
        // but a different URL and parameters.
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<Circle>>>() {

                @Override
                public Result<Page<Circle>> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<Circle>>>() {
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

        sAsyncHttpRequest.post("http://api.example/api/circle/friendcircle", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * terminal is fixed to TERMINAL for every instance. ParamAdd, ParamAddScreen and this class
     * are the only three here with that field.
     */
    public static final class ParamSearchAppkey extends AbsPageApi.ParamPage {
        /**
         * 应用密匙
         */
        public String appkey;
        /**
         * 来路终端
         */
        public final String terminal = TERMINAL;
    }

    /**
     * <li>功能：App密匙搜索
     * <li>参数：
     * <li>params.appkey:应用密匙<br>
     */
    public static void searchAppkey(ParamSearchAppkey param, ResultCallback<Result<Page<AppKey>>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<AppKey>>>() {

                @Override
                public Result<Page<AppKey>> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    // AppKey is the only entity type here imported from outside
                    // common.api.impl.entity. It is still parsed through the same Result and Page
                    // wrappers.
                    Type type = new TypeToken<Result<Page<AppKey>>>() {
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

        sAsyncHttpRequest.post("http://api.example/api/circle/searchappkey", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }

    /**
     * Has no fields of its own, so a recommend request carries only what ParamPage supplies.
     */
    public static final class ParamRecommend extends AbsPageApi.ParamPage {
    }

    /**
     * <li>功能：获取推荐圈子
     */
    public static void recommend(ParamRecommend param, ResultCallback<Result<Page<Circle>>> callback, ICancelable... unitCancels) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<Circle>>>() {

                @Override
                public Result<Page<Circle>> parseEntity(int status, InputStream is, ICancelable... unitCancels) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<Circle>>>() {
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

        // Like every other method, this posts to a fixed URL and passes unitCancels through
        // unchanged. The parsed Result<Page<Circle>> reaches the caller only through the callback.
        sAsyncHttpRequest.post("http://api.example/api/circle/recommend", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), unitCancels);
    }
}
