package com.briveno.qiekenao.ui.common.download;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

import common.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 *         下载任务相关业务的处理
 */

public class DownloadTaskManager {

    private static final String TAG = "DownloadTaskManager";
    /** singleton object */
    private static DownloadTaskManager sMe;

    /** database util. resolve downloadtask into database */
    private DownloadDBHelper mDownloadDBHelper;

    /**
     * the mDownloadMap mapped by specified DownloadTask and DownloadOperator.
     */
    public HashMap<DownloadTask, DownloadOperator> mDownloadMap;

    /**
     * the listeners map mapped by specified DownloadTask and DownloadListener.
     */
    public HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>> mDownloadListenerMap;

    /**
     * the download temporary file store in sdcard default path.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath() + "/briveno/download";


    /**
     * if no path is set, use this path to store download file.
     */
    private static final String DEFAULT_FILE_PATH = SDCARD;

    /**
     * the max download task number. A value of 0 means no limit is applied.
     */
    private static int mMaxTask = 0;
    /**
     * Count shown in the notification text. startDownload and restartDownload add one;
     * pauseDownload of a task that has an operator, and DownloadOperator when a task finishes or
     * fails, take one away; a value that drops below 1 is reset to 0.
     */
    public static int downloadingNumber = 0;


    private Context mContext;

    /**
     * 用来存放正在下载的任务的url
     */
    public HashMap<String,DownloadTask> downloadOperHashMap;


    private Executor executor;

    // download tasks run on a pool of three threads
    private DownloadTaskManager(Context context) {
        mDownloadMap = new HashMap<DownloadTask, DownloadOperator>();
        mDownloadListenerMap = new HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>>();
        mDownloadDBHelper = new DownloadDBHelper(context);
        downloadOperHashMap = new HashMap<String, DownloadTask>();
        // Every operator runs on this shared pool. At most three downloads run at once, and
        // further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(3);
        mContext = context;
    }

    /**
     * get the instance of the DownloadTaskManager.
     * 
     * @param context the application context
     * 
     * @return the object of the DownloadTaskManager
     */
    public synchronized static DownloadTaskManager getInstance(final Context context) {
        // Only the first caller's context is kept; contexts passed on later calls are ignored.
        if (null == sMe) {
            sMe = new DownloadTaskManager(context);
            // If check returns less than 2, the limit becomes Integer.MAX_VALUE. Otherwise
            // mMaxTask stays 0, which applies no limit.
            if (DownloadOperator.check(context) < 2) {
                mMaxTask = Integer.MAX_VALUE;
            }
        }
        return sMe;
    }

    /**
     * start download the specified task
     * 
     * @param task the downloadTask
     */
    public void startDownload(final DownloadTask task) {
        // verify the file path
        if (null == task.getFilePath() || 0 == task.getFilePath().trim().length()) {
            // A blank path is replaced rather than rejected, so the caller's task is changed even
            // if a later check throws.
            Log.w(TAG, "file path is invalid. file path : " + task.getFilePath() + ", use default file path : "
                    + DEFAULT_FILE_PATH);
            task.setFilePath(DEFAULT_FILE_PATH);
        }

        // verify the file name
        if (null == task.getFileName() || 0 == task.getFileName().trim().length()) {
            Log.w(TAG, "file name is invalid. file name : " + task.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }

        // verify the http url
        if (null == task.getUrl() || !URLUtil.isHttpUrl(task.getUrl()) && !URLUtil.isHttpsUrl(task.getUrl())) {
            Log.w(TAG, "invalid http url: " + task.getUrl());
            throw new IllegalArgumentException("invalid http url");
        }

        // the download task has been started
        if (mDownloadMap.containsKey(task)) {
            // A task already in the map keeps its current operator; it is not restarted and the
            // counter is not changed.
            Log.w(TAG, "task existed");
        } else {
            /*
             * if user start downloading more than max task, don't add the new
             * to cache map
             */
            if (mMaxTask > 0 && mDownloadMap.size() > mMaxTask) {
                // Because the test is size > mMaxTask, with mMaxTask 3 the map can hold 4 tasks
                // before new ones are refused.
                Log.w(TAG, "trial version can only add " + mMaxTask + " download task, please buy  a lincense");
            } else {
                // The set must be stored before the operator starts. getListeners returns a
                // throwaway set for unknown tasks, so listeners added to that set would be lost.
                if (mDownloadListenerMap.get(task) == null) {
                    CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<DownloadListener>();
                    mDownloadListenerMap.put(task, listeners);
                }

                // set the default download state of the task
                task.setDownloadState(DownloadState.INITIALIZE);

                // if it is a new task, add to list
                if (!task.equals(this.queryDownloadTask(task.getUrl()))) {
                    // A database row is inserted only when the stored task for this url is not
                    // equal to this one.
                    this.insertDownloadTask(task);
                }
                downloadingNumber += 1;
                DownloadNotificationManager.getInstance(mContext).clearNotifiction();
                DownloadNotificationManager.getInstance(mContext).showNotifiction(downloadingNumber);

                DownloadOperator dlOperator = new DownloadOperator(this, task);
                // The map entry is added before the operator starts, so existRunningTask is
                // already true while the download runs.
                mDownloadMap.put(task, dlOperator);
                downloadOperHashMap.put(task.getUrl(), task);

                dlOperator.startDownload(executor,mContext);

            }
        }
    }

    /**
     * pause download
     */
    public void pauseDownload(final DownloadTask task) {

        // Dropping the url entry lets a later restartDownload build a new operator for this url.
        if(downloadOperHashMap.containsKey(task.getUrl())){
            downloadOperHashMap.remove(task.getUrl());
        }
        // The counter goes down only when the task has an operator in mDownloadMap.
        if (mDownloadMap.containsKey(task)) {
            downloadingNumber -= 1;
        }
        getDownloadingTask().size();

        DownloadNotificationManager.getInstance(mContext).clearNotifiction();
        if (downloadingNumber > 0){
            DownloadNotificationManager.getInstance(mContext).showNotifiction(downloadingNumber);

        }else {
            downloadingNumber = 0;
        }


        if (mDownloadMap.containsKey(task)) {
            // The operator is paused before its map entry is removed; an unknown task only changes
            // the notification.
            mDownloadMap.get(task).pauseDownload();
            mDownloadMap.remove(task);
        }
    }


    /**
     * continue download the specified task
     * @param task the downloadTask
     */
    public void restartDownload(final DownloadTask task) {
        // verify the file path
        if (null == task.getFilePath() || 0 == task.getFilePath().trim().length()) {
            Log.w(TAG, "file path is invalid. file path : " + task.getFilePath() + ", use default file path : "
                    + DEFAULT_FILE_PATH);
            task.setFilePath(DEFAULT_FILE_PATH);
        }

        // verify the file name
        if (null == task.getFileName() || 0 == task.getFileName().trim().length()) {
            Log.w(TAG, "file name is invalid. file name : " + task.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }

        // verify the http url
        if (null == task.getUrl() || !URLUtil.isHttpUrl(task.getUrl()) && !URLUtil.isHttpsUrl(task.getUrl())) {
            Log.w(TAG, "invalid http url: " + task.getUrl());
            throw new IllegalArgumentException("invalid http url");
        }

           
        if (mDownloadListenerMap.get(task) == null) {
            CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<>();
            mDownloadListenerMap.put(task, listeners);
        }

        // The state is read before it is reset to INITIALIZE, because the FAILED branch below
        // depends on the earlier value.
        DownloadState status = task.getDownloadState();
            // set the default download state of the task
            task.setDownloadState(DownloadState.INITIALIZE);

            // if it is a new task, add to list
            if (!task.equals(this.queryDownloadTask(task.getUrl()))) {
                this.insertDownloadTask(task);
            }

            // If the url has no entry, a new operator is created and recorded in both maps. If it
            // has one, a new operator starts only when the earlier state was FAILED; in every
            // other case nothing starts, although the state has already been reset.
            if (downloadOperHashMap.get(task.getUrl()) == null) {
                downloadingNumber += 1;
                DownloadNotificationManager.getInstance(mContext).clearNotifiction();
                if (downloadingNumber > 0){
                DownloadNotificationManager.getInstance(mContext).showNotifiction(downloadingNumber);}
                downloadOperHashMap.put(task.getUrl(),task);
                DownloadOperator dlOperator = new DownloadOperator(this, task);
                mDownloadMap.put(task, dlOperator);
                dlOperator.startDownload(executor,mContext);
            }
        else  if (status == DownloadState.FAILED){
                downloadingNumber += 1;
                DownloadNotificationManager.getInstance(mContext).clearNotifiction();
                if (downloadingNumber > 0){
                    DownloadNotificationManager.getInstance(mContext).showNotifiction(downloadingNumber);}
                // This operator replaces any entry stored before in mDownloadMap, so
                // pauseDownload and existRunningTask act on it.
                DownloadOperator dlOperator = new DownloadOperator(this, task);
                mDownloadMap.put(task, dlOperator);
                dlOperator.startDownload(executor,mContext);
            }
    }

    /**
     * stop the specified task
     * 
     * @param task the downloadTask
     */
    @Deprecated
    public void stopDownload(final DownloadTask task) {
        // The task must be in mDownloadMap, because get returns null for a missing key.
        mDownloadMap.get(task).stopDownload();
        mDownloadMap.remove(task);
    }

    /**
     * get all of the downloads
     * 
     * @return the download task list.
     */
    public List<DownloadTask> getAllDownloadTask() {
        return mDownloadDBHelper.queryAll();
    }

    public List<DownloadTask> getDownloadingTask() {
        return mDownloadDBHelper.queryDownloading();
    }

    /**
     * get all of the unfinished downloads
     *
     * @return the unfinished download task list.
     */
    public List<DownloadTask> getUnDownloadedTask() {
        return mDownloadDBHelper.queryUnDownloaded();
    }

    /**
     * get all of the finished downloads
     * 
     * @return the finished download task list.
     */
    public List<DownloadTask> getFinishedDownloadTask() {
        return mDownloadDBHelper.queryDownloaded();
    }

    void insertDownloadTask(DownloadTask mDownloadTask) {
        mDownloadDBHelper.insert(mDownloadTask);
    }

    void updateDownloadTask(DownloadTask task) {
        mDownloadDBHelper.update(task);
    }

    /**
     * delete the specified download task
     * 
     * @param task the download task
     */
    public void deleteDownloadTask(final DownloadTask task) {
        // Only unfinished tasks send onDownloadStop to their listeners; finished tasks skip
        // straight to removal.
        if(task.getDownloadState() != DownloadState.FINISHED) {
            // send stop code to all of the registered listeners
            Iterator<DownloadListener> listeners = getListeners(task).iterator();
            while (listeners.hasNext()) {
                listeners.next().onDownloadStop();
            }
            // delete all of the listeners of the specified task
            getListeners(task).clear();
        }
        // delete the download operator task
        mDownloadMap.remove(task);
        mDownloadListenerMap.remove(task);
        // Only the database row is deleted. The file on disk stays until deleteDownloadTaskFile is
        // called.
        mDownloadDBHelper.delete(task);

        // Removing the url entry lets a later restartDownload for the same url start fresh.
        downloadOperHashMap.remove(task.getUrl());

    }

    public void deleteDownloadTaskFile(final DownloadTask task) {
        deleteFile(task.getFilePath() + "/" + task.getFileName());
    }

    public DownloadTask queryDownloadTask(String url) {
        return mDownloadDBHelper.query(url);
    }

    /**
     * 
     * return true if running task return false if not
     */
    public boolean existRunningTask(DownloadTask task) {
        return mDownloadMap.containsKey(task);
    }

    CopyOnWriteArraySet<DownloadListener> getListeners(DownloadTask task) {
        // The empty set returned for an unknown task is not stored in the map.
        return mDownloadListenerMap.get(task) != null ? mDownloadListenerMap.get(task)
                : new CopyOnWriteArraySet<DownloadListener>();
    }

    /**
     * register listener to manager.
     * 
     * @param task the current execute task
     * @param listener the listener to add
     */
    public void registerListener(DownloadTask task, DownloadListener listener) {
        // Duplicate listeners are ignored because the set holds each one only once.
        if (mDownloadListenerMap.get(task) != null) {
            mDownloadListenerMap.get(task).add(listener);
            Logger.d(TAG,task.getFileName() + " addListener ");
        } else {
            CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<DownloadListener>();
            mDownloadListenerMap.put(task, listeners);
            mDownloadListenerMap.get(task).add(listener);
        }
    }

    /**
     * remove all listeners of the specified task.
     *
     * @param task the download task
     */
    public void removeListener(DownloadTask task) {
        // After this call, getListeners returns unstored sets until a listener is registered
        // again.
        mDownloadListenerMap.remove(task);
    }

    /**
     * delete the download file.
     * 
     * @param filePath the file to delete
     * @return true if the file existed and was deleted
     */
    public static boolean deleteFile(String filePath) {
        // Returns false both when the file is absent and when deletion fails.
        File file = new File(filePath);
        // 文件存在则进行删除
        return file.exists() ? file.delete() : false;
    }

    public boolean isUrlDownloaded(String mUrl) {
        boolean re = false;
        DownloadTask task = mDownloadDBHelper.query(mUrl);
        // The url counts as downloaded only if the row is FINISHED and the file still exists at
        // path + "/" + name.
        if (task != null && task.getDownloadState() == DownloadState.FINISHED) {
            File file = new File(task.getFilePath()+"/"+task.getFileName());
            if(file.exists()) {
                re = true;
            }
        }
        return re;
    }
}
