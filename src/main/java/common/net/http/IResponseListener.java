/*
 * Callbacks for a request's outcome: a response with status and body stream, an exception, or
 * cancellation.
 */
package common.net.http;

import common.util.ICancelable;

import java.io.InputStream;

public interface IResponseListener {

    public void onResponse(int statusCode, InputStream is, ICancelable... cancelable);

    public void onException(Exception e, ICancelable... cancelable);

    public void onCanceled();
}
