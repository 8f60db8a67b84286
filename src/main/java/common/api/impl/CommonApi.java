/*
 * Wraps three endpoints as static calls: logout, city info lookup and upgrade check, all posted
 * over https. Each call follows the same path: a JSON Accept header, params from its own parameter
 * class, and a Gson parser for the endpoint's Result type. That parser is set only if the callback
 * has none, and the callback is then wrapped in HttpCallbackDelegate for the asynchronous post.
 * The three calls share no state beyond the inherited request object.
 */
package common.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.api.AbsPageApi;
import common.api.HttpCallbackDelegate;
import common.api.IEntityParser;
import common.api.ResultCallback;
import common.http.entry.CityInfo;
import common.api.impl.entity.Result;
import com.briveno.qknbasic.api.entity.Upgrade;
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

public class CommonApi extends AbsPageApi {

    /**
     * Logout expects no payload, so the result is decoded as Result<Void>.
     */
    public static void logout(final ParamLogout param,
            final ResultCallback<Result<Void>> callback, final ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        // A caller-supplied parser is left in place; the default below is used only when none is
        // set.
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Void>>() {

                @Override
                public Result<Void> parseEntity(int statusCode, InputStream is,
                        ICancelable... cancelables) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Void>>() {
                    }.getType();
                    InputStreamReader isr = new InputStreamReader(is);
                    try {
                        // Gson returns null for an empty body instead of throwing, so the callback
                        // may receive a null Result.
                        return gson.fromJson(isr, type);
                    } finally {
                        IoUtils.closeQuietly(isr);
                    }
                }
            });
        }
        sAsyncHttpRequest.post("https://api.example/api/common/logout", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Decodes the response into Result<List<CityInfo>>.
     */
    public static void cityInfo(final ParamCityInfo param,
            final ResultCallback<Result<List<CityInfo>>> callback, final ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<List<CityInfo>>>() {

                @Override
                public Result<List<CityInfo>> parseEntity(int statusCode, InputStream is,
                        ICancelable... cancelables) {
                    Gson gson = new Gson();
                    // The TypeToken keeps the element type, so Gson builds CityInfo objects
                    // instead of generic maps.
                    Type type = new TypeToken<Result<List<CityInfo>>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/common/cityinfo", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * Decodes the response into Result<Upgrade>.
     */
    public static void upgrade(final ParamUpgrade param,
            final ResultCallback<Result<Upgrade>> callback, final ICancelable... cancelables) {
        List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
        requestHeaders.add(new RequestHeader("Accept", MimeTypeUtil.APPLICATION_JSON));
        List<RequestParam> requestParams = param.toRequestParams();
        if (callback.getEntityParser() == null) {
            callback.setEntityParser(new IEntityParser<Result<Upgrade>>() {

                @Override
                public Result<Upgrade> parseEntity(int statusCode, InputStream is,
                        ICancelable... cancelables) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result<Upgrade>>() {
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
        sAsyncHttpRequest.post("https://api.example/api/common/upgrade", requestHeaders, requestParams,
                new HttpCallbackDelegate(callback), cancelables);
    }

    /**
     * The empty subclasses send only what ParamAccessToken provides, but each endpoint still gets
     * its own parameter type.
     */
    public static final class ParamLogout extends ParamAccessToken {

    }

    public static final class ParamCityInfo extends ParamAccessToken {

    }

    public static final class ParamUpgrade extends ParamAccessToken {

        /**
         * terminal is final and set from the inherited TERMINAL, so every upgrade request carries
         * that value and callers cannot change it.
         */
        public final String terminal = TERMINAL;

        /**
         * sdkversion and versioncode are Strings, so numeric versions are passed as text.
         */
        public String sdkversion;

        public String versioncode;
    }
}
