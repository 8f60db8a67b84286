/*
 * Adds upload progress, given in percent, to the response callbacks.
 */
package common.net.http;

public interface IMultipartResponseListener extends IResponseListener {

    public void onUploadPercent(int percent);

}
