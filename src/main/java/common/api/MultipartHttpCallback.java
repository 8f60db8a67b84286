/*
 * Adds upload-progress reporting to HttpCallback: uploadPercent posts the value to onUploadPercent
 * on the main thread, and subclasses override onUploadPercent.
 */
package common.api;

public class MultipartHttpCallback<T> extends HttpCallback<T>
{
    public void uploadPercent(final int percent)
    {
        HANDLER_UI.post(new Runnable()
        {
            @Override
            public void run()
            {
                onUploadPercent(percent);
            }
        });
    }

    protected void onUploadPercent(int percent)
    {
    }
}
