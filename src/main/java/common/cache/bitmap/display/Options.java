/*
 * Carries one image request: the url, the target View and ImageView (each optional, held weakly),
 * placeholder and fail resources, size bounds and rounding. It also applies results to those
 * targets on the main thread. A request counts as canceled once no target still carries its url
 * under TAG_URL, so tagging a view for a new url, calling cancel, or the view being collected all
 * stop the old request from drawing. Defaults for the resources and bounds come from system
 * properties read once at class load, and one static callback, replaceable through setCallback,
 * receives the stage events BitmapLoader reports.
 */
package common.cache.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import common.cache.bitmap.StrokeRound;
import common.core.CoreApplication;
import common.util.ICancelable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class Options implements ICancelable {
    private static final String TAG = Options.class.getSimpleName();
    /**
     * This is the key under which each target view stores the request url; isCanceled compares
     * against it.
     */
    public final static int TAG_URL = 0x11060001;
    public String url;
    /**
     * 图片设置
     */
    private Reference<View> mView;
    private Reference<ImageView> mImageView;
    /**
     * Must be called after url is set, since the tag records the url as it is now. The view is
     * held weakly, so a pending load does not keep it alive.
     */
    public void setView(final View view) {
        view.setTag(TAG_URL, url);
        this.mView = new WeakReference<View>(view);
    }
    /**
     * Follows the same tagging rule as setView. A request may have both targets, and each one is
     * updated.
     */
    public void setImageView(final ImageView imageView) {
        imageView.setTag(TAG_URL, url);
        this.mImageView = new WeakReference<ImageView>(imageView);
    }
    /**
     * Bound to the main looper explicitly, so an Options can be built on any thread and still post
     * view updates to the main thread.
     */
    private Handler mHandlerUI = new Handler(Looper.getMainLooper());
    /**
     * 默认显示图片
     */
    public int defaultResId = DEFAULT_DEFAULT_RES_ID;
    /**
     * 失败显示图片
     */
    public int failResId = DEFAULT_FAIL_RES_ID;
    /** 最大宽度 */
    public final static int DEFAULT_MAX_WIDTH = System.getProperty("bitmap.maxWidth", null) == null ? 720 : Integer.valueOf(System.getProperty(
            "bitmap.maxWidth", null));
    static {
        Log.d(TAG, "[bitmap.maxWidth] bitmap default max width : " + DEFAULT_MAX_WIDTH);
    }
    /**
     * Defaults to bitmap.maxWidth, or 720 when unset. BitmapLoader passes it into the cache id as
     * the width bound, and maxHeight below works the same way for height.
     */
    public int maxWith = DEFAULT_MAX_WIDTH;
    /** 最大高度 */
    public final static int DEFAULT_MAX_HEIGHT = System.getProperty("bitmap.maxHeight", null) == null ? 720 : Integer.valueOf(System.getProperty(
            "bitmap.maxHeight", null));
    static {
        Log.d(TAG, "[bitmap.maxHeight] bitmap default max height : " + DEFAULT_MAX_HEIGHT);
    }
    public int maxHeight = DEFAULT_MAX_HEIGHT;
    /** 默认显示图片 */
    public final static int DEFAULT_DEFAULT_RES_ID = System.getProperty("bitmap.defaultResId", null) == null ? 0 : Integer.valueOf(System
            .getProperty("bitmap.defaultResId", null));
    static {
        Log.d(TAG, "[bitmap.defaultResId] bitmap default default res id : " + DEFAULT_DEFAULT_RES_ID);
    }
    /** 失败显示图片 */
    public final static int DEFAULT_FAIL_RES_ID = System.getProperty("bitmap.failResId", null) == null ? 0 : Integer.valueOf(System.getProperty(
            "bitmap.failResId", null));
    static {
        Log.d(TAG, "[bitmap.failResId] bitmap default fail res id : " + DEFAULT_FAIL_RES_ID);
    }
    /**
     * 圆角配置
     */
    public StrokeRound strokeRound;
    /**
     * Hooks for each stage of a load. Those that follow a background lookup are called on a worker
     * thread, so touching views from them needs posting to the main thread.
     */
    public interface ICallback {
        /**
         * 开始
         */
        void onPre(final Options options);

        /**
         * 进度
         */
        void onProgress(final Options options);

        /**
         * 已成功返回
         */
        void onSuccess(final Options options);

        /**
         * 已失败返回
         */
        void onFail(final Options options);

        /**
         * 已取消
         */
        void onCanceled(final Options options);
    }
    /**
     * No-op hooks, used until setCallback installs others. Subclass this to override only some of
     * them.
     */
    public static class DefaultCallback implements ICallback {
        @Override
        public void onPre(Options options) {
        }

        @Override
        public void onProgress(Options options) {
        }

        @Override
        public void onSuccess(Options options) {
        }

        @Override
        public void onFail(Options options) {
        }

        @Override
        public void onCanceled(Options options) {
        }
    }
    public static ICallback defaultCallback = new DefaultCallback();
    /**
     * Shared by all requests and package-visible so BitmapLoader can call it directly.
     */
    static ICallback globalCallback = defaultCallback;
    /**
     * 默认为{@link #defaultCallback}
     * @param callback
     */
    public static void setCallback(final ICallback callback) {
        // Replaces the hooks for every request, including ones already queued, since the field is
        // read at each call. null is not checked here, and BitmapLoader calls the hooks without a
        // check.
        globalCallback = callback;
    }

    /**
     * 不论是否成功均设置图片，不写入缓存
     */
    public void show(final int id) {
        //显示view背景
        final View view = getView();
        if (null != view) {
            // Views may only be changed on the main thread. Off it, the change is posted and runs
            // after this method has returned, and only if the view still waits for this url.
            if (isUiThread()) {
                view.setBackgroundResource(id);
            } else {
                mHandlerUI.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked when the task runs, not when it is posted, so a
                        // view rebound in the meantime keeps its new image.
                        if (!isCanceled()) {
                            view.setBackgroundResource(id);
                        }
                    }
                });
            }
        }
        //显示imageview背景
        final ImageView imageView = getImageView();
        if (null != imageView) {
            if (isUiThread()) {
                imageView.setImageResource(id);
            } else {
                mHandlerUI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCanceled()) {
                            imageView.setImageResource(id);
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares the current thread with the main looper's thread and logs every result, so each
     * show call writes up to two debug lines.
     */
    private boolean isUiThread() {
        boolean isUi = Thread.currentThread() == Looper.getMainLooper().getThread();
        Log.d(TAG, "isUiThread:" + isUi);
        return isUi;
    }

    /**
     * Uses the same dispatch as show(int). For View backgrounds the bitmap is wrapped in a
     * BitmapDrawable built with the application's resources, which supply its density.
     */
    public void show(final Bitmap bitmap) {
        //显示view背景
        final View view = getView();
        if (null != view) {
            if (isUiThread()) {
                view.setBackgroundDrawable(new BitmapDrawable(CoreApplication.INSTANCE.getResources(), bitmap));
            } else {
                mHandlerUI.post(new Runnable() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void run() {
                        if (!isCanceled()) {
                            view.setBackgroundDrawable(new BitmapDrawable(CoreApplication.INSTANCE.getResources(), bitmap));
                        }
                    }
                });
            }
        }
        //显示imageview背景
        final ImageView imageView = getImageView();
        if (null != imageView) {
            if (isUiThread()) {
                imageView.setImageBitmap(bitmap);
            } else {
                mHandlerUI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCanceled()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null when no View was set or its weak reference has been cleared; getImageView below
     * behaves the same way.
     */
    public View getView() {
        return null == this.mView ? null : this.mView.get();
    }

    public ImageView getImageView() {
        return null == this.mImageView ? null : this.mImageView.get();
    }

    //**********************cancel**********************
    /**
     * 标识已被取消
     */
    public void cancel() {
        // Clearing url alone makes this request read as canceled. The tags are cleared too, so
        // other requests bound to these views with the same url also read as canceled.
        this.url = null;
        //设置view背景的tag标识
        final View view = getView();
        if (null != view) {
            view.setTag(TAG_URL, null);
        }
        //设置imageview背景的tag标识
        final ImageView imageView = getImageView();
        if (null != imageView) {
            imageView.setTag(TAG_URL, null);
        }
    }

    /**
     * 不比较图片路径未修改，图片路径已修改不处理。
     * @return true:已被cancel; false:未被cancel;
     */
    @Override
    public boolean isCanceled() {
        //view的tag标识的url与请求url路径相等
        final View view = getView();
        // The request is not canceled while either target still holds exactly this url. A null
        // url, cleared references, or a different tag on both targets means canceled, and so does
        // a request with no target at all.
        if (null != view && null != this.url && view.getTag(TAG_URL) != null && this.url.equals(view.getTag(TAG_URL))) {
            return false;
        }
        //imageview的tag标识的url与请求url路径相等
        final ImageView imageView = getImageView();
        if (null != imageView && null != this.url && imageView.getTag(TAG_URL) != null && this.url.equals(imageView.getTag(TAG_URL))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Options [url=" + url + ", mView=" + mView + ", mImageView=" + mImageView + ", defaultResId=" + defaultResId + ", failResId=" + failResId
                + ", maxWith=" + maxWith + ", maxHeight=" + maxHeight + ", strokeRound=" + strokeRound + "]";
    }
}
