/*
 * Client wrapper for the feed endpoints: posting and forwarding feeds, fetching feed details and
 * lists, likes, comments, favorites and reports. Each request method copies its arguments into a
 * string-keyed map and builds a Gson type token for the expected Result payload. It passes both to
 * the inherited Post method together with an anonymous callback. That inner callback relays
 * success, error and exception to the caller's callback unchanged, so all transport and parsing
 * behaviour comes from the base class. forwardDock alone can leave this path, switching to a
 * multipart upload through a separate BaseApi when a thumbnail path is given.
 */
package com.briveno.qknbasic.api;

import android.content.Context;
import android.text.TextUtils;

import com.briveno.qknbasic.api.base.BaseApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.FeedReply;
import com.briveno.qknbasic.api.entity.Page;
import com.google.gson.reflect.TypeToken;

import common.http.IApiProCallback;
import common.http.entry.Result;
import common.util.SystemUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Extends the base API so requests go through its Post method and use its context; instances add
 * no fields of their own.
 */
public class FeedApi extends BaseApi {

    /**
     * Shared instance, created on the first getInstance call and never reset here.
     */
    private static FeedApi mInstance = null;

    /**
     * Public, so code can still build separate instances alongside the shared one; each hands its
     * context straight to the base class.
     */
    public FeedApi(Context mContext) {
        super(mContext);
    }

    /**
     * Lazily creates the shared instance, so only the context from the first call is kept. Later
     * calls return the same object whatever context they pass.
     */
    public static FeedApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FeedApi(context);
        }

        return mInstance;
    }

    /**
     * Request fields for addcomment. Each is copied into the request map under a key of the same
     * name, nulls included.
     */
    public static class ParamFeedAddComment {
        public String cmtid;
        public String content;

        public String type; //1/0反馈/动态
        public String feedid;
        public String replyuserid;
    }

    /**
     * Request fields for commentlist, which copies feedid and start_id from it.
     */
    public static class ParamCommentList {
        public String feedid;
        public String type;
        public String start_id;
    }

    /**
     * Fetches one feed by id. The response data is parsed as a Feed, and the three outcomes are
     * relayed to the caller unchanged.
     */
    public void getDynamicDetail(String feedid, final ResultCallback<Feed> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);

        // The anonymous TypeToken subclass keeps the full generic type Result<Feed> at runtime,
        // which a plain class literal would lose to erasure. It is passed to Post as the target
        // type for the response.
        Type type = new TypeToken<Result<Feed>>() {
        }.getType();

        // Wraps the caller's callback, each override forwarding to the matching method. The same
        // forwarding pattern repeats in the methods below.
        super.Post("/feeds/getinfo", paramMap, type, new ResultCallback<Feed>() {
            @Override
            public void onEntitySuccess(Result<Feed> entity) {
                callback.onEntitySuccess(entity);
            }

            @Override
            public void onEntityError(Result<Feed> err) {
                callback.onEntityError(err);
            }

            @Override
            public void onException(Result<Feed> e) {
                callback.onException(e);
            }
        });
    }


    /**
     * 用户反馈
     *
     * @param param
     * @param callback
     */
    public void add(common.http.entry.ParamFeedAdd param, final ResultCallback<Feed> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // Content, app credentials, picture list, link fields and privacy flag are copied key for
        // key from ParamFeedAdd; no field is checked or defaulted here.
        paramMap.put("content", param.content);
        paramMap.put("appid", param.appid);
        paramMap.put("appkey", param.appkey);
        paramMap.put("pics", param.pics);
        paramMap.put("linkurl", param.linkurl);
        paramMap.put("linkdesc", param.linkdesc);
        paramMap.put("privacy_flag", param.privacy_flag);

        Type type = new TypeToken<Result<Feed>>() {
        }.getType();

        // Shares the /feeds/add endpoint with forwardDock; the two differ in which keys they put
        // in the map.
        super.Post("/feeds/add", paramMap, type, new ResultCallback<Feed>() {
            @Override
            public void onEntitySuccess(Result<Feed> entity) {
                callback.onEntitySuccess(entity);
            }

            @Override
            public void onEntityError(Result<Feed> err) {
                callback.onEntityError(err);
            }

            @Override
            public void onException(Result<Feed> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Shares a feed with an optional thumbnail and reports through IApiProCallback. That callback
     * has a single onError in place of separate error and exception paths, plus a progress method.
     */
    public void forwardDock(common.http.entry.ParamFeedAdd paramFeedAdd, final IApiProCallback<Feed> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("content", paramFeedAdd.content);
        paramMap.put("url", paramFeedAdd.url);
        paramMap.put("description", paramFeedAdd.description);
        paramMap.put("title", paramFeedAdd.title);
        // fileName is set to thumb before the branch, so it is sent in both paths, even when no
        // file is attached.
        paramMap.put("fileName", "thumb");


        Type type = new TypeToken<Result<Feed>>() {
        }.getType();

        // TextUtils.isEmpty counts both null and an empty string as no thumbnail. For example,
        // thumb = "" takes this plain-form branch, where no progress is ever reported.
        if (TextUtils.isEmpty(paramFeedAdd.thumb)) {
            super.Post("/feeds/add", paramMap, type, new ResultCallback<Feed>() {
                @Override
                public void onEntitySuccess(Result<Feed> entity) {
                    callback.onSuccess(entity);
                }

                @Override
                public void onEntityError(Result<Feed> err) {
                    // Entity errors and exceptions both end in onError, so on this branch the
                    // caller cannot tell which of the two occurred.
                    callback.onError(err);
                }

                @Override
                public void onException(Result<Feed> e) {
                    callback.onError(e);
                }
            });
        } else {
            // thumb must be a local file path; it is wrapped in a File with no check here.
            File file = new File(paramFeedAdd.thumb);
            // Multipart posting comes from the common.http BaseApi rather than this class's
            // parent, so a new one is built on each call with the inherited context.
            common.http.api.BaseApi baseApi = new common.http.api.BaseApi(mContext);
            baseApi.PostMult("/feeds/add", file, paramMap, type, new IApiProCallback<Feed>() {
                @Override
                public void onSuccess(Result<Feed> obj) {
                    callback.onSuccess(obj);
                }

                @Override
                public void onError(Result<Feed> err) {
                    callback.onError(err);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    // Upload progress is passed straight through as bytes written and total size.
                    callback.onProgress(bytesWritten, totalSize);
                }
            });
        }
    }


    /**
     * 删除动态
     *
     * @param feedid
     * @param callback
     */
    public void del(String feedid, final ResultCallback<Void> callback) {
        // The payload is typed as Void, so the caller learns the outcome from which callback is
        // invoked rather than from returned data.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);

        Type type = new TypeToken<Result<Void>>() {
        }.getType();

        super.Post("/feeds/del", paramMap, type, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Void> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Void> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * 通用 动态评论列表
     *
     * @param feedid
     * @param type
     * @param page
     * @param floorid
     * @param start_id
     * @param callback
     */
    public void getFeedsCommentlist(String feedid, int type, int page, int floorid, int start_id, final ResultCallback<Page<FeedReply>> callback) {
        // The int arguments are turned into strings by concatenation. For example, page = 2 and
        // start_id = 0 are sent as "2" and "0", and negative values keep their sign.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("feedid", feedid);
        paramMap.put("type", "" + type);
        paramMap.put("page", "" + page);
        paramMap.put("floorid", "" + floorid);
        paramMap.put("start_id", "" + start_id);

        Type classType = new TypeToken<Result<Page<FeedReply>>>() {
        }.getType();

        // Posts to the same endpoint as commentlist but also sends type, page and floorid, and
        // parses each item as FeedReply instead of Comment.
        super.Post("/feeds/commentlist", paramMap, classType, new ResultCallback<Page<FeedReply>>() {
            @Override
            public void onEntitySuccess(Result<Page<FeedReply>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<FeedReply>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<FeedReply>> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * 获取个人动态
     *
     * @param userid
     * @param callback
     */
    public void getlistbyuser(String userid, int start_id, final ResultCallback<Page<Feed>> callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userid", userid);
        paramMap.put("start_id", "" + start_id);
        // page is fixed at 1, so moving through a user's feeds relies on start_id alone; for
        // example, start_id = 40 is sent alongside page "1".
        paramMap.put("page", "" + 1);

        Type type = new TypeToken<Result<Page<Feed>>>() {
        }.getType();

        super.Post("/feeds/getlistbyuser", paramMap, type, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntitySuccess(Result<Page<Feed>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<Feed>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Uses the same /feeds/friend endpoint as friend but sends only page, without size or
     * start_id.
     */
    public void list(int page, final ResultCallback<Page<Feed>> callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page", "" + page);

        Type type = new TypeToken<Result<Page<Feed>>>() {
        }.getType();

        super.Post("/feeds/friend", paramMap, type, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntitySuccess(Result<Page<Feed>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<Feed>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Like and unlike differ only in their path; both send just feedid and expect a Void payload.
     */
    public void addlike(String feedid, final ResultCallback<Void> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);

        Type type = new TypeToken<Result<Void>>() {
        }.getType();

        super.Post("/feeds/addlike", paramMap, type, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Void> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Void> e) {
                callback.onException(e);
            }
        });
    }

    public void dellike(String feedid, final ResultCallback<Void> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);

        Type type = new TypeToken<Result<Void>>() {
        }.getType();

        super.Post("/feeds/dellike", paramMap, type, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Void> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Void> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * All five fields are put in the map whether or not they are set, and the response data is
     * parsed as a Comment.
     */
    public void addcomment(ParamFeedAddComment param, final ResultCallback<Comment> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("content", param.content);
        paramMap.put("type", param.type);
        paramMap.put("feedid", param.feedid);
        paramMap.put("cmtid", param.cmtid);
        paramMap.put("replyuserid", param.replyuserid);

        Type type = new TypeToken<Result<Comment>>() {
        }.getType();

        super.Post("/feeds/addcomment", paramMap, type, new ResultCallback<Comment>() {
            @Override
            public void onEntitySuccess(Result<Comment> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Comment> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Comment> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Deletes a comment by cmtid alone; no feed id is part of the request.
     */
    public void delcomment(String cmtid, final ResultCallback<Void> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("cmtid", cmtid);

        Type type = new TypeToken<Result<Void>>() {
        }.getType();

        super.Post("/feeds/delcomment", paramMap, type, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Void> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Void> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Unlike getFeedsCommentlist, the list position comes only from start_id, which is sent as the
     * caller's string without conversion.
     */
    public void commentlist(ParamCommentList param, final ResultCallback<Page<Comment>> callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("feedid", param.feedid);
        paramMap.put("start_id", param.start_id);

        Type type = new TypeToken<Result<Page<Comment>>>() {
        }.getType();

        super.Post("/feeds/commentlist", paramMap, type, new ResultCallback<Page<Comment>>() {
            @Override
            public void onEntitySuccess(Result<Page<Comment>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<Comment>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<Comment>> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * All three paging values are strings sent as given; pagesize goes out under the key size.
     */
    public void friend(String page, String pagesize, String start_id, final ResultCallback<Page<Feed>> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("page", page);
        paramMap.put("size", pagesize);
        paramMap.put("start_id", start_id);

        Type type = new TypeToken<Result<Page<Feed>>>() {
        }.getType();

        super.Post("/feeds/friend", paramMap, type, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntitySuccess(Result<Page<Feed>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<Feed>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Same paging keys as friend, plus type to pick which list the endpoint returns; the comment
     * on that line gives its values.
     */
    public void publics(String page, String pagesize, String start_id, String reqtype, final ResultCallback<Page<Feed>> callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page", page);
        paramMap.put("size", pagesize);
        paramMap.put("start_id", start_id);
        paramMap.put("type", reqtype);//0 潮友圈 1点赞 2、评论 3发起的活动

        Type type = new TypeToken<Result<Page<Feed>>>() {
        }.getType();

        super.Post("/feeds/public", paramMap, type, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntitySuccess(Result<Page<Feed>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<Feed>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                callback.onException(e);
            }
        });
    }

    public void favorite(String page, String pagesize, String start_id, final ResultCallback<Page<Feed>> callback) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page", page);
        paramMap.put("size", pagesize);
        paramMap.put("start_id", start_id);
        // The only request here that also sends the app's version name, read through the base
        // class's context on every call.
        paramMap.put("versionname", SystemUtil.getVersionName(mContext));

        Type type = new TypeToken<Result<Page<Feed>>>() {
        }.getType();

        super.Post("/feeds/favorite", paramMap, type, new ResultCallback<Page<Feed>>() {
            @Override
            public void onEntitySuccess(Result<Page<Feed>> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Page<Feed>> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Page<Feed>> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Sends feedid with a caller-supplied terminal value; the response data is parsed as a
     * Comment.
     */
    public void trans(String feedid, String terminal, final ResultCallback<Comment> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);
        paramMap.put("terminal", terminal);

        Type type = new TypeToken<Result<Comment>>() {
        }.getType();

        super.Post("/feeds/trans", paramMap, type, new ResultCallback<Comment>() {
            @Override
            public void onEntitySuccess(Result<Comment> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Comment> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Comment> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Adds a favorite by feed id; delfavoriteFeed posts the same key to /feeds/delfavorite and
     * expects no data.
     */
    public void addfavorite(String feedid, final ResultCallback<Comment> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);

        Type type = new TypeToken<Result<Comment>>() {
        }.getType();

        super.Post("/feeds/addfavorite", paramMap, type, new ResultCallback<Comment>() {
            @Override
            public void onEntitySuccess(Result<Comment> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Comment> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Comment> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * Sends the feed id with free-text report content; neither is checked for empty here, and the
     * response data is parsed as a Comment.
     */
    public void reported(final String feedid, String content, final ResultCallback<Comment> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);
        paramMap.put("content", content);

        Type type = new TypeToken<Result<Comment>>() {
        }.getType();

        super.Post("/feeds/reported", paramMap, type, new ResultCallback<Comment>() {
            @Override
            public void onEntitySuccess(Result<Comment> result) {
                callback.onEntitySuccess(result);
            }

            @Override
            public void onEntityError(Result<Comment> result) {
                callback.onEntityError(result);
            }

            @Override
            public void onException(Result<Comment> e) {
                callback.onException(e);
            }
        });
    }

    /**
     * 删除收藏
     *
     * @param feedid
     * @param callback
     */
    public void delfavoriteFeed(String feedid, final ResultCallback<Void> callback) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("feedid", feedid);

        Type type = new TypeToken<Result<Void>>() {
        }.getType();

        // Removes a favorite; as with the other Void requests, only the callback chosen signals
        // the result.
        super.Post("/feeds/delfavorite", paramMap, type, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> entity) {
                callback.onEntitySuccess(entity);
            }

            @Override
            public void onEntityError(Result<Void> err) {
                callback.onEntityError(err);
            }

            @Override
            public void onException(Result<Void> e) {
                callback.onException(e);
            }
        });
    }

}
