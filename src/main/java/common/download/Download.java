/*
 * Downloads a URL into a file on a shared background pool and resumes partial downloads with HTTP
 * Range requests. Each download call queues a task that runs downloadFile on a worker thread. That
 * method makes sure the target file and a sidecar "path.cfg" exist, restores saved progress from
 * the sidecar, adds a Range header when an earlier response accepted byte ranges, and issues a
 * blocking GET through get. The response listener writes the body from the start on 200 or appends
 * at the saved offset on 206, reporting progress and results to the IDownloadCallback. Because get
 * returns only after the listener has run, the finally block sees the final state and then either
 * deletes the sidecar or saves progress to it.
 */
package common.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.briveno.qiekenao.R;

import common.util.ICancelable;
import common.util.IoUtils;
import common.net.http.AsyncHttpRequest;
import common.net.http.HttpConnection;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.CommonUtil;
import common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 文件下载, 支持断点续传
 * 方法间需要相互传递参数 url,path,callback,cancelables 的地方可以说是常量.
 * </pre>
 *
 */
public class Download {

    private static final String TAG = Download.class.getSimpleName();

    /**
     * Fixed once at class load from a system property and shared by every download.
     */
    private static final int THREAD_POOL_SIZE;

    /**
     * One pool for all downloads; both download overloads and the restart after a 206 mismatch
     * submit their work to it.
     */
    protected static AsyncHttpRequest sAsyncHttpRequest;

    static {
        // 使用 -Ddownload.threadPoolSize=??? 来设置线程池的大小, 默认为 1
        String system = System.getProperty("download.threadPoolSize", null);
        // A non-numeric property value makes Integer.valueOf throw here, which fails class
        // initialization.
        THREAD_POOL_SIZE = system == null ? 1 : Integer.valueOf(system);
        Log.d(TAG, "[download.threadPoolSize] download thread pool size : " + THREAD_POOL_SIZE);
        sAsyncHttpRequest = new AsyncHttpRequest(THREAD_POOL_SIZE);
    }


    /**
     * Same as the overload below with useCaches false. It returns at once, and every result
     * arrives only through callback, from a pool thread.
     */
    public static void download(final String url, final String path, final IDownloadCallback callback, final ICancelable... cancelables) {
        sAsyncHttpRequest.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, false, path, callback, cancelables);
            }
        });

    }

    public static void download(final String url, final boolean useCaches, final String path, final IDownloadCallback callback, final ICancelable... cancelables) {
        sAsyncHttpRequest.execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, useCaches, path, callback, cancelables);
            }
        });
    }

    /**
     * Runs on a pool thread. The single cfg instance is filled from the sidecar, updated by the
     * listener inside get, and then read in finally to decide whether the sidecar is deleted or
     * rewritten.
     */
    private static void downloadFile(final String url, boolean useCaches, final String path, final IDownloadCallback callback, final ICancelable... cancelables) {

        File targetCfg = null;
        DownloadCfg cfg = new DownloadCfg();
        try {
            File target = FileUtil.createFileIfNeed(path);
            if (target == null) {
                callback.onError(url, path, "创建目标文件失败");
                return;
            }
            targetCfg = FileUtil.createFileIfNeed(path + ".cfg");
            if (targetCfg == null) {
                callback.onError(url, path, "创建目标配置文件失败");
                return;
            }
            // A freshly created, empty sidecar leaves every field null, so the request below is
            // sent without a Range header.
            cfg.restore(targetCfg);
            // A sidecar written for another URL blocks this download. The error is reported before
            // cfg.url is replaced, so the sidecar keeps the earlier URL.
            if (cfg.url != null && !cfg.url.equals(url)) {
                callback.onError(url, path, "目标配置文件中记录的上一次的下载地址和本次的下载地址不同 " + cfg.url);
                return;
            }
            final File fTarget = target, fTargetCfg = targetCfg;

            final List<RequestHeader> requestHeaders = new ArrayList<RequestHeader>();
            // Resumes only when an earlier response declared Accept-Ranges: bytes and some bytes
            // are already stored; for example, downloadLength 1048576 yields "Range:
            // bytes=1048576-".
            if (cfg.acceptRanges != null && cfg.acceptRanges && cfg.downloadLength != null && cfg.downloadLength > 0) {
                requestHeaders.add(new RequestHeader("Range", String.format("bytes=%s-", cfg.downloadLength)));
            }
            // Set only after the URL check, so any sidecar saved in finally records the URL that
            // was actually requested. The get call below blocks until one of the listener methods
            // has handled the response.
            cfg.url = url;
            get(url, useCaches, requestHeaders, null, new IResponseListener() {
                @Override
                public void onException(Exception e, ICancelable... cancelables) {
                    // The exception object is not passed on; the callback receives only this fixed
                    // message.
                    callback.onError(url, path, "出现异常");
                }

                @Override
                public void onError(int statusCode, InputStream is, HttpURLConnection conn, ICancelable... cancelables) {
                    callback.onError(url, path, "statusCode:" + statusCode);
                }

                @Override
                public void onComplete(int statusCode, InputStream is, HttpURLConnection conn, ICancelable... cancelables) {
                    {
                        // An unparsable Content-Length leaves null, which means the size is
                        // unknown, and the size check further down is then skipped.
                        Long contentLength = null;
                        String headerField = conn.getHeaderField("Content-Length");
                        if (!TextUtils.isEmpty(headerField)) {
                            try {
                                contentLength = Long.valueOf(headerField);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Boolean acceptRanges = null;
                        headerField = conn.getHeaderField("Accept-Ranges");
                        if (!TextUtils.isEmpty(headerField)) {
                            try {
                                // Only the value "bytes" (any case, trimmed) counts as range
                                // support. A value such as "none" gives false, and a missing
                                // header leaves null.
                                acceptRanges = "bytes".equalsIgnoreCase(String.valueOf(headerField).trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String lastModified = null;
                        headerField = conn.getHeaderField("Last-Modified");
                        if (!TextUtils.isEmpty(headerField)) {
                            lastModified = headerField;
                        }
                        switch (statusCode) {
                            case HttpURLConnection.HTTP_OK: {

                                // A 200 response replaces everything stored: its headers overwrite
                                // the saved metadata and the count restarts at zero, even when a
                                // Range header was sent and the server ignored it.
                                cfg.contentLength = contentLength;
                                cfg.acceptRanges = acceptRanges;
                                cfg.lastModified = lastModified;

                                cfg.downloadLength = 0L;

                                FileOutputStream fos = null;
                                try {
                                    // append false truncates the old partial content, so the file
                                    // holds only this body.
                                    fos = new FileOutputStream(fTarget, false);
                                    cfg.downloadLength = copy(url, path, cfg.downloadLength, cfg.contentLength, is, fos, callback, cancelables);
                                    // Cancellation takes precedence over the size check. A known
                                    // length must equal the bytes copied; for example, 5000
                                    // expected but 4096 copied is an error. With an unknown
                                    // length, any amount counts as complete.
                                    if (CommonUtil.isCanceled(cancelables)) {
                                        callback.onCanceled(url, path);
                                    } else if (cfg.contentLength != null && !cfg.contentLength.equals(cfg.downloadLength)) {
                                        callback.onError(url, path, "200 FileOutputStream 资源大小不一致");
                                    } else {
                                        cfg.complete = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onError(url, path, "200 FileOutputStream 写文件内容时遇到错误");
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    IoUtils.closeQuietly(fos);
                                }
                                // onComplete fires only after the stream has been flushed and
                                // closed, so the callback sees the whole file.
                                if (cfg.complete != null && cfg.complete) {
                                    callback.onComplete(url, path);
                                }

                                break;
                            }
                            // In this branch cfg.contentLength is not taken from this response,
                            // whose Content-Length covers only the remaining range. The
                            // completeness check below compares against the total saved from the
                            // earlier 200 response.
                            case HttpURLConnection.HTTP_PARTIAL: {

                                // Last-Modified 与上次记录的不一致, 无法保证资源前部无更新, 删除旧文件重新下载
                                // 如果没有提供 Last-Modified 则继续续传, 存在资源前部有更新的风险
                                if (lastModified != null && !lastModified.equals(cfg.lastModified)) {
                                    try {
                                        if (!FileUtil.deleteQuietly(fTarget)) throw new IOException("无法删除 " + fTarget);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onError(url, path, "资源不一致, 无法删除旧的下载文件");
                                        break;
                                    }
                                    try {
                                        // Clearing downloadLength keeps finally from saving
                                        // progress, so the deleted sidecar stays gone. The task
                                        // resubmitted through download then starts without a Range
                                        // header and runs separately on the pool with useCaches
                                        // false.
                                        cfg.downloadLength = null;
                                        FileUtil.deleteQuietly(fTargetCfg);
                                        download(url, path, callback, cancelables);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onError(url, path, "资源不一致, 无法删除旧的下载配置文件");
                                    }
                                    break;
                                }

                                RandomAccessFile raf = null;
                                try {
                                    raf = new RandomAccessFile(fTarget, "rw");
                                    // Writing continues directly after the stored bytes; for
                                    // example, with offset 1048576 the next byte becomes byte
                                    // 1048577 of the file.
                                    raf.seek(cfg.downloadLength);
                                    cfg.downloadLength = copy(url, path, cfg.downloadLength, cfg.contentLength, is, raf, callback, cancelables);
                                    if (CommonUtil.isCanceled(cancelables)) {
                                        callback.onCanceled(url, path);
                                    } else if (cfg.contentLength != null && !cfg.contentLength.equals(cfg.downloadLength)) {
                                        callback.onError(url, path, "206 RandomAccessFile 资源大小不一致");
                                    } else {
                                        cfg.complete = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.onError(url, path, "206 RandomAccessFile 写文件内容时遇到错误");
                                } finally {
                                    if (raf != null) {
                                        try {
                                            // Forces the written data to the device before finally
                                            // records the new length in the sidecar.
                                            raf.getFD().sync();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    IoUtils.closeQuietly(raf);
                                }
                                if (cfg.complete != null && cfg.complete) {
                                    callback.onComplete(url, path);
                                }
                                break;
                            }
                            default: {
                                // Non-error codes other than 200 and 206, such as 204 or 304, land
                                // here. Nothing is written, and the restored progress is left as
                                // it was.
                                callback.onError(url, path, "statusCode:" + statusCode);
                            }
                        }
                    }
                }

                @Override
                public void onCanceled() {
                    // Reached when get sees cancellation before the response is handed to
                    // onComplete.
                    callback.onCanceled(url, path);
                }
            }, cancelables);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 下载完成则删除配置文件, 否则在支持续传且已下载部分数据时保存进度
            if (cfg.complete != null && cfg.complete) {
                // Once the file is complete the sidecar is removed, so a later call for the same
                // path starts over with a plain GET.
                FileUtil.deleteQuietly(targetCfg);
            } else if (targetCfg != null && cfg.downloadLength != null && cfg.downloadLength > 0 && cfg.acceptRanges != null && cfg.acceptRanges) {
                cfg.save(targetCfg);
            }
        }

    }

    /**
     * Copies in 8 KB chunks and returns the starting offset plus the bytes written. Progress is
     * reported as an absolute position: resuming at 1000, one full chunk reports 9192. An unknown
     * total is passed as -1.
     */
    private static long copy(String url, String path, Long downloadLength, Long contentLength, InputStream is, OutputStream os, IDownloadCallback callback, ICancelable... cancelables) throws Exception {
        if (downloadLength == null) {
            downloadLength = 0L;
        }
        if (contentLength == null) {
            contentLength = -1L;
        }
        byte[] step = new byte[8 * 1024];
        int count;
        long copy = 0;
        while (!CommonUtil.isCanceled(cancelables) && (count = is.read(step)) != -1) {
            // A chunk read after cancellation is neither written nor counted, so the returned
            // length matches what the stream received.
            if (CommonUtil.isCanceled(cancelables)) {
                break;
            }
            copy += count;
            os.write(step, 0, count);
            callback.onUpdatePercent(url, path, copy + downloadLength, contentLength);
        }
        // Flushing before returning means the caller's length check refers to data that has been
        // handed to the file.
        os.flush();
        return downloadLength + copy;
    }

    /**
     * Writes go to the file pointer the caller set with seek. Cancellation is checked only before
     * each read, so a chunk read while cancellation happens is still written and counted.
     */
    private static long copy(String url, String path, Long downloadLength, Long contentLength, InputStream is, RandomAccessFile os, IDownloadCallback callback, ICancelable... cancelables) throws Exception {
        if (downloadLength == null) {
            downloadLength = 0L;
        }
        if (contentLength == null) {
            contentLength = -1L;
        }
        byte[] step = new byte[8 * 1024];
        int count;
        long copy = 0;
        while (!CommonUtil.isCanceled(cancelables) && (count = is.read(step)) != -1) {
            copy += count;
            os.write(step, 0, count);
            callback.onUpdatePercent(url, path, copy + downloadLength, contentLength);
        }
        return downloadLength + copy;
    }

    /**
     * Runs the request on the calling thread and calls the listener before returning. The stream
     * and connection are closed right after, so the listener must consume the body synchronously.
     * An exception thrown inside a listener callback is also caught here and reported through
     * onException.
     */
    private static void get(String url, boolean useCaches, List<RequestHeader> requestHeaders, List<RequestParam> requestParams, IResponseListener listener, ICancelable... cancelables) {
        //可能在等待线程池里的时候就直接 canceled 了
        // 或者到这之前的耗时操作导致已经 canceled 了
        if (CommonUtil.isCanceled(cancelables)) {
            listener.onCanceled();
            return;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = HttpConnection.getHttpConnection(CommonUtil.appendParams(url, requestParams));
            if (requestHeaders != null) {
                for (RequestHeader requestHeader : requestHeaders) {
                    conn.addRequestProperty(requestHeader.getName(), requestHeader.getValue());
                }
            }
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(useCaches);

            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }
            // getResponseCode sends the request and blocks until the status arrives; cancellation
            // is checked on both sides of this slow step.
            int statusCode = conn.getResponseCode();

            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            // Codes 400 and above go to onError with the error stream, which may be null. All
            // lower codes go to onComplete with the body stream.
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                is = conn.getErrorStream();
                listener.onError(statusCode, is, conn, cancelables);
            } else {
                is = conn.getInputStream();
                listener.onComplete(statusCode, is, conn, cancelables);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e, cancelables);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Receives the outcome of one get call on the same thread; the stream passed in is valid only
     * during the call.
     */
    public interface IResponseListener {
        void onException(Exception e, ICancelable... cancelables);

        void onError(int statusCode, InputStream is, HttpURLConnection conn, ICancelable... cancelables);

        void onComplete(int statusCode, InputStream is, HttpURLConnection conn, ICancelable... cancelables);

        void onCanceled();
    }


    /**
     * Called on the download worker thread. onUpdatePercent fires once per chunk with the absolute
     * byte position and -1 as contentLength when the size is unknown.
     */
    public interface IDownloadCallback {
        void onUpdatePercent(String url, String path, long downloadLength, long contentLength);

        void onComplete(String url, String path);

        void onError(String url, String path, String msg);

        void onCanceled(String url, String path);

        /**
         * No-op base class so that callers can override only the events they need.
         */
        public class SimpleDownloadCallback implements IDownloadCallback {
            @Override
            public void onUpdatePercent(String url, String path, long downloadLength, long contentLength) {

            }

            @Override
            public void onComplete(String url, String path) {

            }

            @Override
            public void onError(String url, String path, String msg) {

            }

            @Override
            public void onCanceled(String url, String path) {

            }
        }

        /**
         * The Handler is bound to the main looper when the object is constructed. Each event is
         * reposted there in arrival order; subclasses override the OnUI methods, because the
         * posting methods are final.
         */
        public class SimpleUIDownloadCallback implements IDownloadCallback {

            private Handler mHandler = new Handler(Looper.getMainLooper());

            @Override
            public final void onUpdatePercent(final String url, final String path, final long downloadLength, final long contentLength) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdatePercentOnUI(url, path, downloadLength, contentLength);
                    }
                });
            }

            @Override
            public final void onComplete(final String url, final String path) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCompleteOnUI(url, path);
                    }
                });

            }

            @Override
            public final void onError(final String url, final String path, final String msg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onErrorOnUI(url, path, msg);
                    }
                });

            }

            @Override
            public final void onCanceled(final String url, final String path) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCanceledOnUI(url, path);
                    }
                });

            }

            public void onUpdatePercentOnUI(String url, String path, long downloadLength, long contentLength) {

            }

            public void onCompleteOnUI(String url, String path) {

            }

            public void onErrorOnUI(String url, String path, String msg) {

            }

            public void onCanceledOnUI(String url, String path) {

            }
        }
    }

    /**
     * Reports cancellation once the view has been collected or has been tagged with a different
     * URL, for example a reused list row bound to another download.
     */
    public static class UrlBindViewCancelable implements ICancelable {
        private static final int TAG_URL = R.id.cm_download_callback_url;
        private Reference<View> mViewRef;
        private String mUrl;

        public UrlBindViewCancelable(String url, View view) {
            mUrl = url;
            // Writing the tag here means a later UrlBindViewCancelable for another URL on the same
            // view cancels this one.
            view.setTag(TAG_URL, url);
            mViewRef = new WeakReference<>(view);
        }

        @Override
        public boolean isCanceled() {
            View view = mViewRef.get();
            return view == null || !mUrl.equals(view.getTag(TAG_URL));
        }

        public View getView() {
            return mViewRef.get();
        }
    }


    /**
     * Resume state kept in the sidecar; a null field means the value is unknown or was never
     * stored.
     */
    private static class DownloadCfg {
        private String url;
        private Long downloadLength, contentLength;
        private String lastModified;
        private Boolean acceptRanges;
        private Boolean complete;

        /**
         * Reads fields in the same order save writes them. A file that is empty is skipped, and a
         * failure partway through keeps the fields read so far. A missing lastModified was stored
         * as "" and comes back as "", not null.
         */
        private void restore(File file) {
            if (file.length() > 0) {
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(file));
                    url = ois.readUTF();
                    downloadLength = ois.readLong();
                    contentLength = ois.readLong();
                    // -1 is the on-disk marker for an unknown length and maps back to null.
                    if (contentLength < 0) contentLength = null;
                    lastModified = ois.readUTF();
                    acceptRanges = ois.readBoolean();
                    complete = ois.readBoolean();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(ois);
                }
            }
        }

        /**
         * Overwrites the whole sidecar. url, downloadLength and acceptRanges must be non-null
         * because they are written as primitives or UTF; downloadFile calls this only when
         * downloadLength and acceptRanges are set.
         */
        private void save(File targetCfg) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(targetCfg));
                oos.writeUTF(url);
                oos.writeLong(downloadLength);
                oos.writeLong(contentLength == null ? -1L : contentLength);
                oos.writeUTF(lastModified == null ? "" : lastModified);
                oos.writeBoolean(acceptRanges);
                // A null complete is stored as false.
                oos.writeBoolean(complete != null && complete);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(oos);
            }
        }
    }
}
