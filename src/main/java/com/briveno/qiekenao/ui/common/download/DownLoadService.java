/*
 * Background service that turns each start request into a download command on the shared
 * DownloadTaskManager. A start with no intent restarts every task the manager still lists as
 * downloading, or stops the service if there are none. A start with an intent reads the task it
 * carries and acts on that task's state, so the same request starts, pauses or resumes depending
 * on where the download stands. Download notifications are cleared when the service is destroyed.
 */
package com.briveno.qiekenao.ui.common.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.util.Logger;

import java.util.List;

public class DownLoadService extends Service  {

    
    /**
     * Log tag taken from the class name.
     */
    protected static final String TAG = DownLoadService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }
    
    
    
    //服务在启动时调用
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // With no intent there is no task to read, so the manager's own list of unfinished
        // downloads decides what to do.
        if(intent == null){
            List<DownloadTask> downloadingList = DownloadTaskManager
                            .getInstance(DownLoadService.this).getDownloadingTask();
            // With no unfinished work the service stops itself instead of sitting idle.
            if (downloadingList.size() == 0) {
                stopSelf();
            } else {
                for (DownloadTask downloadTask : downloadingList) {
                    DownloadTaskManager.getInstance(DownLoadService.this).restartDownload(
                            downloadTask);
                }
            }
        }else{
            // The key "downloadTask" must match the one the activity puts in. START begins a
            // download, DOWNLOADING pauses it, FAILED and PAUSE restart it, and any other state
            // such as FINISHED does nothing.
            DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("downloadTask");
            Logger.i(TAG, "state--"+downloadTask.getDownloadState()+"---filename---"+downloadTask.getTitle());
            switch (downloadTask.getDownloadState()) {
                case START:
                    // Without a URL there is nothing to fetch, so the user gets a short toast
                    // instead.
                    if (downloadTask.getUrl() != null) {
                        DownloadTaskManager.getInstance(DownLoadService.this).startDownload(
                                downloadTask);
                    } else {
                        MessageToast.showToast(R.string.not_find_download_url, Toast.LENGTH_SHORT);
                    }
                    break;
                case DOWNLOADING:
                    DownloadTaskManager.getInstance(DownLoadService.this).pauseDownload(downloadTask);
                    break;
                case FAILED:
                case PAUSE:
                    DownloadTaskManager.getInstance(this).restartDownload(downloadTask);
                    break;        
            } 
        }
    }
    
    //服务在结束调用
    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadNotificationManager.getInstance(this).clearNotifiction();
    }
    
    
}
