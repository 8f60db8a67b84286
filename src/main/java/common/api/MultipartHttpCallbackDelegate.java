/*
 * Adapts a MultipartHttpCallback to IMultipartResponseListener. It forwards exceptions, responses
 * and cancels as HttpCallbackDelegate does, and passes upload progress to uploadPercent so
 * onUploadPercent runs on the main thread.
 */
package common.api;

import common.util.ICancelable;
import common.net.http.IMultipartResponseListener;

import java.io.InputStream;

public class MultipartHttpCallbackDelegate implements IMultipartResponseListener
{
    private MultipartHttpCallback<?> mCallback;

    public MultipartHttpCallbackDelegate(MultipartHttpCallback<?> callback)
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

    @Override
    public void onUploadPercent(int percent)
    {
        mCallback.uploadPercent(percent);
    }
}
