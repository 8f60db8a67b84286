/*
 * Adapts an HttpCallback to IResponseListener and forwards each event unchanged. Exceptions and
 * cancels reach the callback's main-thread hooks, and responses go through its parse and intercept
 * flow.
 */
package common.api;

import common.util.ICancelable;
import common.net.http.IResponseListener;

import java.io.InputStream;

public class HttpCallbackDelegate implements IResponseListener
{
    private HttpCallback<?> mCallback;

    public HttpCallbackDelegate(HttpCallback<?> callback)
    {
        super();
        mCallback = callback;
    }

    @Override
    public void onException(Exception e, ICancelable... cancelables)
    {
        mCallback.exception(e, cancelables);
    }

    @Override
    public void onResponse(int statusCode, InputStream is, ICancelable... cancelables)
    {
        mCallback.response(statusCode, is, cancelables);
    }

    @Override
    public void onCanceled()
    {
        mCallback.canceled();
    }
}
