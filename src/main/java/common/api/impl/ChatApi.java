/*
 * Sends a chat message, which may include a picture file, as a multipart form post. The call adds
 * a JSON Accept header, builds params from ParamAdd, and installs a Gson parser for
 * Result<ChatResponse> only if the callback lacks one. The callback is a MultipartResultCallback
 * wrapped in MultipartHttpCallbackDelegate, so the result arrives asynchronously.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsPageApi;
import common.api.IEntityParser;
import common.api.MultipartHttpCallbackDelegate;
import common.api.MultipartResultCallback;
import common.http.entry.ChatResponse;
import common.api.impl.entity.Result;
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

public class ChatApi extends AbsPageApi {

    public static void add(final ParamAdd param,
            final MultipartResultCallback<Result<ChatResponse>> callback,
            final ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        // A parser the caller set beforehand takes precedence over this default Gson one.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<ChatResponse>>() {

                @Override
                public Result<ChatResponse> parseEntity(int statusCode, InputStream is,
                        ICancelable... cancelables) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<ChatResponse>>() {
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

        // This call uses postWithMultipartForm rather than the plain post used by the other APIs,
        // matching ParamAdd's File field.
        sAsyncHttpRequest
                .postWithMultipartForm("http://api.example/api/chat/add", requestHeaders, requestParams,
                        new MultipartHttpCallbackDelegate(callback), cancelables);
    }

    public static final class ParamAdd extends ParamAccessToken {

        /**
         * type and roomtype are Integer rather than int, so either one can be left null.
         */
        public Integer type;

        public String roomid;

        public Integer roomtype;

        public String body;

        /**
         * This is the only File field; the other values are text or numbers.
         */
        public File xmpppic;
    }
}
