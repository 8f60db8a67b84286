/*
 * Creates one AsyncHttpRequest when the class loads, sized from a system property, and shares it
 * with every subclass through a protected static field. Param turns a subclass's public fields
 * into request parameters by reflection and skips null fields. Files, file arrays and file
 * collections become FileRequestParam entries and mark the form as multipart; any other value
 * becomes a plain RequestParam. isMutipartForm reports files only after toRequestParams has run.
 */
package common.api;

import android.util.Log;

import common.net.http.AsyncHttpRequest;
import common.net.http.FileRequestParam;
import common.net.http.RequestParam;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbsBaseApi
{
    private static final String TAG = AbsBaseApi.class.getSimpleName();
    private static final int THREAD_POOL_SIZE;
    protected static AsyncHttpRequest sAsyncHttpRequest;

    static
    {
        String systemProp = System.getProperty("api.threadPoolSize", null);
        // If "api.threadPoolSize" is unset the pool size is 2, and -Dapi.threadPoolSize=4 gives 4.
        // A value that is not a number throws NumberFormatException while the class initialises.
        THREAD_POOL_SIZE = systemProp == null ? 2 : Integer.valueOf(systemProp);

        Log.d(TAG, "[api.threadPoolSize] ng api thread pool size : " + THREAD_POOL_SIZE);
        sAsyncHttpRequest = new AsyncHttpRequest(THREAD_POOL_SIZE);
    }

    public static abstract class Param
    {
        /**
         * Only ever set to true, never reset, so once any call on this instance has seen a file,
         * the flag stays true for later calls.
         */
        private boolean mMutipartForm;

        public List<RequestParam> toRequestParams()
        {
            List<RequestParam> requestParams = new ArrayList<RequestParam>();

            // getFields returns public fields only, inherited ones included, with no order
            // guaranteed. Each field's name becomes the parameter name as written.
            Field[] fields = this.getClass().getFields();
            for (Field field : fields)
            {
                try
                {
                    String name = field.getName();
                    Object object = field.get(this);

                    // A null field is left out of the request entirely.
                    if (object == null)
                        continue;

                    RequestParam rp;
                    // A File, File[] or Collection of Files makes the form multipart. An empty array or
                    // collection adds nothing and leaves the flag as it was.
                    if (object instanceof File)
                    {
                        File f = (File) object;
                        FileRequestParam frp = new FileRequestParam(name, f.getAbsolutePath());
                        requestParams.add(frp);
                        mMutipartForm = true;
                    } else if (object instanceof File[])
                    {
                        File[] fArray = (File[]) object;
                        int size = fArray.length;
                        if (size > 0)
                        {
                            String[] fPathArray = new String[size];
                            int i = 0;
                            for (File item : fArray)
                                fPathArray[i++] = item.getAbsolutePath();

                            FileRequestParam frp = new FileRequestParam(name, fPathArray);
                            requestParams.add(frp);
                            mMutipartForm = true;
                        }
                    } else if (object instanceof Collection<?> && isFileCollection((Collection<?>) object))
                    {
                        Collection<?> fCollection = (Collection<?>) object;
                        int size = fCollection.size();
                        if (size > 0)
                        {
                            String[] fPathArray = new String[size];
                            int i = 0;
                            for (Object item : fCollection)
                                fPathArray[i++] = ((File) item).getAbsolutePath();

                            FileRequestParam frp = new FileRequestParam(name, fPathArray);
                            requestParams.add(frp);
                            mMutipartForm = true;
                        }
                    } else
                    {
                        rp = new RequestParam(name, object);
                        requestParams.add(rp);
                    }
                } catch (Exception e)
                {
                    // A failure on one field skips only that field; the loop goes on with the
                    // rest.
                    e.printStackTrace();
                }
            }

            return requestParams;
        }

        public boolean isMutipartForm()
        {
            return mMutipartForm;
        }

        /**
         * Returns true for an empty collection and false as soon as one item is not a File. A
         * mixed collection therefore falls through to a plain RequestParam.
         */
        private static boolean isFileCollection(Collection<?> collection)
        {
            for (Object item : collection)
                if (!(item instanceof File))
                    return false;
            return true;
        }
    }
}
