/*
 * Loads an image by url into a View background or an ImageView, using a shared BitmapCachePool and
 * reporting each stage to the static callback on Options. load(Options) checks the pool on the
 * calling thread first and shows a hit at once. Otherwise it shows the placeholder and repeats the
 * lookup on a fixed-size pool of worker threads, then shows the bitmap or the fail image.
 * Cancellation is read from the Options before and after each lookup, so a view that has been
 * rebound to another url is left alone. The other overloads only fill in an Options and pass it
 * on.
 */
package common.cache.bitmap.display;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import common.cache.bitmap.BitmapCacheId;
import common.cache.bitmap.BitmapCachePool;
import common.cache.bitmap.BitmapCacheable;
import common.cache.bitmap.StrokeRound;
import common.util.ICancelable;
import common.net.http.AsyncHttpRequest;

/**
 * bitmap loader 
 */
public class BitmapLoader {
    private static final String TAG = BitmapLoader.class.getSimpleName();
    /**
     * 缓存大小 M为单位
     */
    private static final int CACHE_SIZE = System.getProperty("bitmap.cacheSize", null) == null ? 5 : Integer.valueOf(System.getProperty(
            "bitmap.cacheSize", null));
    /**
     * 缓存
     */
    private static BitmapCachePool sPool;
    static {
        Log.d(TAG, "[bitmap.cacheSize] bitmap cache size : " + CACHE_SIZE + "M");
        // The cache budget is in bytes, from the bitmap.cacheSize property in megabytes; the
        // default 5 gives 5242880. The property must be an integer, or class initialization fails,
        // and must stay below 2048 for the byte count to fit in an int.
        sPool = new BitmapCachePool(CACHE_SIZE * 1024 * 1024);
    }
    /**
     * 线程池大小
     */
    private static final int THREAD_POOL_SIZE = System.getProperty("bitmap.threadPoolSize", null) == null ? 2
            : Integer.valueOf(System.getProperty("bitmap.threadPoolSize", null));
    static {
        // The pool size comes from bitmap.threadPoolSize, default 2. It has to be set before
        // sAsyncHttpRequest, and its earlier place in the text ensures that.
        Log.d(TAG, "[bitmap.threadPoolSize] bitmap thread pool size : " + THREAD_POOL_SIZE);
    }
    /**
     * 请求类处理,固定大小线程池
     */
    protected static AsyncHttpRequest sAsyncHttpRequest = new AsyncHttpRequest(THREAD_POOL_SIZE);

    /**
     * Returns the same Options so the caller can cancel it later. Each path calls onPre first and
     * ends in one of onSuccess, onFail or onCanceled, with onProgress in between when a background
     * lookup is queued; for queued lookups, that final call runs on a worker thread. The Options
     * also goes into the cache id as its cancel flag.
     */
    public static Options load(final Options options) {
        //global pre
        Options.globalCallback.onPre(options);
        // A null or empty url fails at once with the fail image, and no cache lookup is made.
        if (TextUtils.isEmpty(options.url)) {
            options.show(options.failResId);
            //global fail
            Options.globalCallback.onFail(options);
        } else {
            //cache
            final BitmapCacheId id = new BitmapCacheId(options.strokeRound, options.url, options.maxWith, options.maxHeight, new ICancelable[] { options });
            //先从缓存中取一次
            BitmapCacheable cache = sPool.getCache(id, true);
            //如果已cancel不做处理.
            if (options.isCanceled()) {
                //global cancel
                Options.globalCallback.onCanceled(options);
            } else {
                // A hit with a live bitmap ends here. A cached entry whose bitmap is null is
                // treated like a miss.
                if (null != cache) {
                    Bitmap bitmap = cache.getBitmap();
                    if (null != bitmap) {
                        options.show(bitmap);
                        //global success
                        Options.globalCallback.onSuccess(options);
                        return options;
                    }
                }
                // The placeholder is applied directly when load runs on the main thread and posted
                // to it otherwise.
                options.show(options.defaultResId);
                //global progress
                Options.globalCallback.onProgress(options);
                //通过http请求从缓存取
                sAsyncHttpRequest.execute(new Runnable() {
                    @Override
                    public void run() {
                        //如果已cancel不做处理.
                        if (options.isCanceled()) {
                            //global cancel
                            Options.globalCallback.onCanceled(options);
                        } else {
                            // This second lookup passes false instead of true and runs on a worker
                            // thread. Anything shown from here goes through show, which posts to
                            // the main thread.
                            BitmapCacheable cache = sPool.getCache(id, false);
                            //如果已cancel不做处理.
                            if (options.isCanceled()) {
                                //global cancel
                                Options.globalCallback.onCanceled(options);
                            } else {
                                if (null != cache) {
                                    Bitmap bitmap = cache.getBitmap();
                                    if (null != bitmap) {
                                        options.show(bitmap);
                                        //global success
                                        Options.globalCallback.onSuccess(options);
                                        return;
                                    }
                                }
                                // This is reached on a miss or a null bitmap. The fail image
                                // replaces the placeholder only if the target has not been
                                // rebound, because show's posted task rechecks cancellation.
                                options.show(options.failResId);
                                //global fail
                                Options.globalCallback.onFail(options);
                            }
                        }
                    }
                });
            }
        }
        return options;
    }

    //**********************load url**********************
    public static Options load(final String url, final ImageView imageView, final int defaultResId, final int failResId, final int radius) {
        Options options = new Options();
        // url must be set before setImageView, which tags the view with the current url. In the
        // reverse order the tag would be null, and the load would count as canceled at once.
        options.url = url;
        options.setImageView(imageView);
        options.defaultResId = defaultResId;
        options.failResId = failResId;
        options.strokeRound = StrokeRound.circleRound(radius);
        return BitmapLoader.load(options);
    }

    /**
     * 
     * @param url
     * @param imageView
     * @param defaultResId 默认显示
     * @param failResId 异常显示
     * @return
     */
    public static Options load(final String url, final ImageView imageView, final int defaultResId, final int failResId) {
        Options options = new Options();
        options.url = url;
        options.setImageView(imageView);
        options.defaultResId = defaultResId;
        options.failResId = failResId;
        return load(options);
    }

    public static Options load(final String url, final View view, final int defaultResId, final int failResId) {
        Options options = new Options();
        options.url = url;
        options.setView(view);
        options.defaultResId = defaultResId;
        options.failResId = failResId;
        return load(options);
    }

    public static Options load(final String url, final View view, final int defaultResId, final int failResId, final int radius) {
        Options options = new Options();
        options.url = url;
        options.setView(view);
        options.defaultResId = defaultResId;
        options.failResId = failResId;
        options.strokeRound = StrokeRound.circleRound(radius);
        return load(options);
    }

    /**
     * With no resource ids given, the Options defaults from bitmap.defaultResId and
     * bitmap.failResId apply.
     */
    public static Options load(final String url, final ImageView imageView, final int radius) {
        Options options = new Options();
        options.url = url;
        options.setImageView(imageView);
        options.strokeRound = StrokeRound.circleRound(radius);
        return load(options);
    }

    public static Options load(final String url, final ImageView imageView) {
        Options options = new Options();
        options.url = url;
        options.setImageView(imageView);
        return load(options);
    }

    public static Options load(final String url, final View view, final int radius) {
        Options options = new Options();
        options.url = url;
        options.setView(view);
        options.strokeRound = StrokeRound.circleRound(radius);
        return load(options);
    }

    public static Options load(final String url, final View view) {
        Options options = new Options();
        options.url = url;
        options.setView(view);
        return load(options);
    }
}
