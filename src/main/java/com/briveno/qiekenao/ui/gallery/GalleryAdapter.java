/*
 * Supplies gallery pages that show a thumbnail at once and then fetch a larger image for the same
 * position. getView builds a fresh image view, loads the item URL through BitmapLoader, derives
 * the large URL and hands it to downloadImage, which uses a cached file or downloads one. Progress
 * and saved paths are kept per position, and the listener hears only about the selected position.
 * getDownLoadProgress and getDownLoadPath read the selected position's entries back.
 */
package com.briveno.qiekenao.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.MD5Util;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.http.IApiProCallback;
import common.http.api.ChatApi;
import common.http.entry.Result;
import common.util.FilenameUtil;
import common.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

    private static final String TAG = "GalleryAdapter";

    private Context mContext;

    private List<String> mItems;

    /**
     * Read only for the logged time gap in getView.
     */
    private long lastTime;

    private String mSaveDir;

    /**
     * Last progress written by any position: 100 when done, -1 on failure, otherwise a percentage.
     * It is used only when no AdapterView is known.
     */
    private int downLoadProgress;

    /**
     * Path of the most recently completed image, from any position.
     */
    private String saveDownPath;

    /**
     * Parent captured in getView; once it is set, its selection decides which position drives the
     * listener and the getters.
     */
    private AdapterView<?> mAdapterView;

    /**
     * Maps position to progress, using the same 100, -1 or percentage values as downLoadProgress.
     */
    private Map<Integer, Integer> mProgress = new HashMap<Integer, Integer>();

    private Map<Integer, String> mPaths = new HashMap<Integer, String>();

    /**
     * No-op default, replaced by the listener passed to the constructor.
     */
    private OnProgressLinstener onProgressLinstener = new OnProgressLinstener() {
        @Override
        public void updateProgress(int progress) {

        }

        @Override
        public void loadFail() {
        }
    };

    public GalleryAdapter(Context context, List<String> items, OnProgressLinstener onProgressLinstener) {
        mContext = context;
        mItems = items;
        this.onProgressLinstener = onProgressLinstener;
        mSaveDir = FileUtils.getFailPath(context, "briveno/saveimage/");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no pages are requested.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d(TAG, "position:" + position + "  convertView" + convertView);
        // A new view is built on every call and convertView is not reused, so each page keeps its
        // own view for the later asynchronous update.
        MyImageView view = new MyImageView(mContext);
        Long currtime = System.currentTimeMillis();
        Logger.d(TAG, "TimePoor:" + (currtime - lastTime));
        if (parent instanceof AdapterView) {
            mAdapterView = (AdapterView<?>) parent;
        }
        //记录时间，每个位置都加载图片
        if (currtime - lastTime > 500) {
            // lastTime only moves when requests are more than 500 ms apart. Every position is
            // still loaded.
            lastTime = currtime;
        }
        view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        String item = mItems.get(position);
        final BitmapLoader bitmapLoader = BitmapLoader.getInstance(mContext, R.drawable.load_fail_default, R.drawable.load_fail_default);
        bitmapLoader
                .loadImageView(view, item);
        // Only the first "small" is swapped for "source", so img/small/a.jpg becomes
        // img/source/a.jpg. A URL without "small" downloads the same address as the thumbnail.
        final String bigUrl = item.replaceFirst("small", "source");
        downloadImage(bigUrl, view, position);
        return view;
    }

    /**
     * True when no AdapterView has been seen yet, so early loads all report to the listener.
     */
    private boolean isSelected(int position) {
        return mAdapterView == null || mAdapterView.getSelectedItemPosition() == position;
    }

    /**
     * The cache name is the MD5 of the URL plus the URL's extension when it has one, so a URL
     * ending in .jpg maps to its hash plus .jpg. Repeat views then find the local file instead of
     * going to the network.
     */
    private void downloadImage(final String url, final MyImageView view, final int position) {
        String saveName = MD5Util.md5(url);
        String extension = FilenameUtil.getExtension(url);
        if (!TextUtils.isEmpty(extension)) {
            saveName = saveName + "." + extension;
        }
        final File file = new File(mSaveDir, saveName);
        if (FileUtils.exists(file)) {
            Logger.d(TAG, "文件已经在本地");
            downLoadProgress = 100;
            saveDownPath = file.toString();
            mProgress.put(position, downLoadProgress);
            mPaths.put(position, saveDownPath);
            if (isSelected(position)) {
                onProgressLinstener.updateProgress(downLoadProgress);
            }
            updateView(view, saveDownPath);
        } else {
            Logger.d(TAG, " 网络下载");
            ChatApi.getInstance(mContext).DownloadImage(url, file, new IApiProCallback<File>() {

                @Override
                public void onSuccess(Result<File> obj) {
                    Logger.d(TAG, "obj:" + obj.data);
                    downLoadProgress = 100;
                    saveDownPath = obj.data.toString();
                    mProgress.put(position, downLoadProgress);
                    mPaths.put(position, saveDownPath);
                    if (isSelected(position)) {
                        onProgressLinstener.updateProgress(downLoadProgress);
                    }
                    updateView(view, saveDownPath);
                }

                @Override
                public void onError(Result<File> err) {
                    Logger.d(TAG, "onError:" + err.error_msg);
                    downLoadProgress = -1;
                    // A failure stores -1 but no path, so the getters see -1 and a null path for
                    // this position.
                    mProgress.put(position, downLoadProgress);
                    if (isSelected(position)) {
                        onProgressLinstener.loadFail();
                    }
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    double val = 0;
                    Double value = 0.0;
                    try {
                        // Percentage as a double, truncated by intValue: 512 of 2048 bytes gives
                        // 25.0 and then 25.
                        val = bytesWritten * 1.0 / totalSize * 100;
                        value = val;
                        // lastProgress is local and restarts at 0 on each call, so every value above 2
                        // is forwarded.
                        int lastProgress = 0;
                        downLoadProgress = value.intValue();
                        mProgress.put(position, downLoadProgress);
                        if (downLoadProgress - lastProgress > 2) {
                            lastProgress = downLoadProgress;
                            // 100 is not reported here; onSuccess reports it once the file path is
                            // known.
                            if (downLoadProgress != 100 && isSelected(position)) {
                                onProgressLinstener.updateProgress(downLoadProgress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updateView(MyImageView view, String source) {
        if (view == null) {
            return;
        }
        // If decoding returns null, the view keeps the thumbnail from BitmapLoader.
        Bitmap bitmap = BitmapUtil.decodeBitmap(source, 400, 800);
        Logger.d(TAG, "onSuccess Bitmap:" + bitmap);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.postInvalidate();
        }
    }

    public int getDownLoadProgress() {
        // Reads the selected position's map entry; a position with nothing recorded yet reports 0.
        if (mAdapterView != null) {
            Integer progress = mProgress.get(mAdapterView.getSelectedItemPosition());
            return progress != null ? progress : 0;
        }
        // Without an AdapterView, falls back to whichever position wrote last.
        return downLoadProgress;
    }

    public String getDownLoadPath() {
        if (mAdapterView != null) {
            // Null when the selected position has not finished downloading.
            return mPaths.get(mAdapterView.getSelectedItemPosition());
        }
        return saveDownPath;
    }

    public interface OnProgressLinstener {
        public void updateProgress(int progress);

        public void loadFail();
    }

}
