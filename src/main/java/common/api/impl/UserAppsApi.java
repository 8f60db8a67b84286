/*
 * Sends a single request that posts an appids string with the inherited access token and the fixed
 * terminal value, and expects a Result<Void> reply. It follows the same steps as UserApi. It sets
 * a JSON Accept header and gets params from the nested param object. It installs a Gson parser on
 * the callback only if the callback has none, then hands everything to the shared async request.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsApi;
import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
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

public class UserAppsApi extends AbsPageApi {
    /**
     * The caller's callback is changed when it has no parser, so a callback object reused with
     * another endpoint keeps this Result<Void> parser.
     */
    public static void override(ParamOverride param
            , ResultCallback<Result<Void>> callback, ICancelable... canceller) {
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
                        // Gson reads straight from the stream; an empty body yields null here
                        // rather than an exception.
                        return gson.fromJson(reader, type);
                    } finally {
                        IoUtils.closeQuietly(reader);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("http://api.example/api/userapps/override"
                , requestHeaders, requestParams, new HttpCallbackDelegate(callback), canceller);
    }

    public static final class ParamOverride extends AbsApi.ParamAccessToken {
        public String appids;
        /**
         * Fixed from the inherited TERMINAL constant, as in UserApi.ParamEdit, so callers cannot
         * replace it.
         */
        public final String terminal = TERMINAL;
    }
}
