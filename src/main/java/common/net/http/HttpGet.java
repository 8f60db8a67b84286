/*
 * Performs a blocking GET and hands the outcome to an IResponseListener through onCanceled,
 * onResponse or onException. Params are appended to the URL and headers are added. Cancelation is
 * then checked again around each blocking step.
 */
package common.net.http;

import common.util.ICancelable;
import common.util.IoUtils;
import common.net.util.CommonUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class HttpGet {
    
    public static void get(String url, List<RequestHeader> requestHeaders, List<RequestParam> requestParams, IResponseListener listener,
            ICancelable... cancelables) {
        // Cancelation is checked before any work, again after setup, after the status code arrives
        // and after the stream opens. A cancel during a slow step therefore stops the request
        // before the listener sees any data.
        if (CommonUtil.isCanceled(cancelables)) {
            listener.onCanceled();
            return;
        }
        
        HttpURLConnection conn = null;
        InputStream is = null;
        
        try {
            url = CommonUtil.appendParams(url, requestParams);

            conn = HttpConnection.getHttpConnection(url);

            if (requestHeaders != null) {
                for (RequestHeader item : requestHeaders) {
                    conn.addRequestProperty(item.getName(), item.getValue());
                }
            }

            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(true);

            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            int statusCode = conn.getResponseCode();

            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            // A status of 400 or above still goes to onResponse, together with the error stream,
            // which may be null, so the listener must check statusCode.
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = conn.getErrorStream();

                if (CommonUtil.isCanceled(cancelables)) {
                    listener.onCanceled();
                    return;
                }

                listener.onResponse(statusCode, is, cancelables);
                return;
            }
            
            is = conn.getInputStream();
            
            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }
            
            // The listener must read the stream inside onResponse, because the finally block
            // disconnects and closes it as soon as this call returns.
            listener.onResponse(statusCode, is, cancelables);
        } catch (Exception e) {
            e.printStackTrace();
            
            // Any Exception ends up here, including one thrown by the listener's own onResponse.
            listener.onException(e, cancelables);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            
            IoUtils.closeQuietly(is);
        }
    }
}
