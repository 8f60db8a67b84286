/*
 * Requests game-related data as asynchronous HTTP POSTs and parses each JSON reply into a typed
 * Result. Each static method builds a JSON Accept header and turns its Param bean into request
 * parameters. It installs a Gson parser for its reply type on the callback only when none is set.
 * It then posts through the inherited sAsyncHttpRequest with the callback wrapped in an
 * HttpCallbackDelegate. Three methods send ParamPage beans and read pages, while download sends an
 * access-token bean and reads a Result<Void>.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Circle;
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
 * <strong>游戏API</strong>
 * <p>
 * <strong>可选JavaBean</strong>
 * <ul>
 * <li>{@link ParamFriendCircle}</li>
 * <li>{@link ParamFriend}</li>
 * <li>{@link ParamPublic}</li>
 * <li>{@link ParamDownload}</li>
 * </ul>
 * </p>
 *
 */
public class GameApi extends AbsPageApi {
    /**
     * Posts keyid and the paging fields to game/friendcircle; unlike the other methods here, its
     * reply holds circles, Result<Page<Circle>>.
     */
    public static void friendcircle(ParamFriendCircle p,
            ResultCallback<Result<Page<Circle>>> cb,
            ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> l = p.toRequestParams();
        // A parser the caller already set stays in place. Because the parser lives on cb, reusing
        // this callback for a call with another reply type would keep the Circle parser.
        if (cb.getEntityParser() == null) {
            cb.setEntityParser(new IEntityParser<Result<Page<Circle>>>() {
                
                @SuppressWarnings("resource")
                @Override
                public Result<Page<Circle>> parseEntity(int statusCode, InputStream is,
                        ICancelable...  cls) {
                    // statusCode is ignored, so every reply body is read as the same type.
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps Result<Page<Circle>> past erasure so Gson fills
                    // the Page with Circle objects.
                    Type type = new TypeToken<Result<Page<Circle>>>() {
                    }.getType();
                    // No charset is given, so the default platform charset applies. The
                    // try/finally closes the reader on both the return and the exception path.
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        // cls is forwarded unchanged, so the caller's cancel handles reach the request.
        sAsyncHttpRequest.post("https://api.example/api/game/friendcircle", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Same flow as friendcircle against game/friend, reading a page of users selected by keyid.
     */
    public static void friend(ParamFriend p,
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
                        ICancelable...  cls) {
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
        sAsyncHttpRequest.post("https://api.example/api/game/friend", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Posts to game/public, keyed by ParamPublic.keyid, and reads a page of users.
     */
    public static void publi(ParamPublic p,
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
                        ICancelable...  cls) {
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
        sAsyncHttpRequest.post("https://api.example/api/game/public", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Posts circleid, downloadurl and keyid to game/download and reads Result<Void>. This call
     * only sends downloadurl as a parameter and never fetches that address itself.
     */
    public static void download(ParamDownload p,
            ResultCallback<Result<Void>> cb,
            ICancelable... cls) {
        List<RequestHeader> h = new ArrayList<RequestHeader>();
        h.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> l = p.toRequestParams();
        if (cb.getEntityParser() == null) {
            // The default parser is installed only when cb has none, as in the other methods.
            cb.setEntityParser(new IEntityParser<Result<Void>>() {
                
                @SuppressWarnings("resource")
                @Override
                public Result<Void> parseEntity(int statusCode, InputStream is,
                        ICancelable...  cls) {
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
        sAsyncHttpRequest.post("https://api.example/api/game/download", h, l, new HttpCallbackDelegate(cb), cls);
    }

    /**
     * Bean for download; it extends ParamAccessToken rather than ParamPage, matching its unpaged
     * reply.
     */
    public static final class ParamDownload extends AbsApi.ParamAccessToken {
        public String circleid;
        public String downloadurl;
        public String keyid;
    }

    /**
     * Bean for friend: keyid plus the ParamPage fields.
     */
    public static final class ParamFriend extends ParamPage {
        public String keyid;
    }

    /**
     * Bean for friendcircle: keyid plus the ParamPage fields.
     */
    public static final class ParamFriendCircle extends ParamPage {
        public String keyid;
    }

    /**
     * Bean for publi: keyid plus the ParamPage fields.
     */
    public static final class ParamPublic extends ParamPage {
        public String keyid;

    }

}
