/*
 * Wraps two JSON endpoints as static calls: one adds an armory entry and one lists entries page by
 * page. Both post form parameters asynchronously through sAsyncHttpRequest, which is inherited
 * from the base class. Each call adds a JSON Accept header, turns its parameter object into
 * request params, and installs a Gson parser on the callback only if the caller has not already
 * set one. It then hands the callback to HttpCallbackDelegate. Results arrive through the callback
 * instead of a return value, and the cancelables are passed on to the request.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.api.impl.entity.Armory;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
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

public class ArmoryApi extends AbsPageApi {

    public static void add(final ParamAdd param, final ResultCallback<Result<Void>> callback,
            final ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        // An existing parser is kept. A callback reused across calls keeps whichever parser it
        // already holds, and a caller can inject custom parsing by setting one first.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int statusCode, InputStream is,
                        ICancelable... cancelables) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic type Result<Void>,
                    // which Result.class alone would lose to erasure.
                    Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    InputStreamReader isr = new InputStreamReader(is);
                    // The reader is closed in finally, so the stream is released even when Gson
                    // throws on malformed JSON; the exception still propagates to the caller.
                    try {
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("http://api.example/api/armory/add", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Follows the same steps as add, but decodes into Result<Page<Armory>>.
     */
    public static void list(final ParamList param,
            final ResultCallback<Result<Page<Armory>>> callback, final ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Page<Armory>>>() {

                @Override
                public Result<Page<Armory>> parseEntity(int statusCode, InputStream is,
                        ICancelable... cancelables) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Page<Armory>>>() {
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
        sAsyncHttpRequest.post("http://api.example/api/armory/list", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * The posted values come from these public fields plus whatever ParamAccessToken contributes.
     */
    public static final class ParamAdd extends ParamAccessToken {

        public String circleid;

        public String title;

        public String picids;
    }

    /**
     * Extends ParamPage instead of ParamAccessToken, so list requests carry that class's fields
     * plus circleid.
     */
    public static final class ParamList extends ParamPage {

        public String circleid;
    }
}
