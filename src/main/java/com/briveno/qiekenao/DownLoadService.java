/*
 * Runs download work as a started service. When started with an intent, it reads the serialized
 * DownloadTask under "downloadTask" and passes it to the DownloadTaskManager singleton, choosing
 * the action from the task's current state. When started with a null intent, it resumes every task
 * the manager reports as downloading, or stops itself if there are none. Destroying the service
 * clears the download notification.
 */
package com.briveno.qiekenao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briveno.qiekenao.download.DownloadNotificationManager;
import com.briveno.qiekenao.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;

import java.util.List;

public class DownLoadService extends Service {

    protected static final String TAG = DownLoadService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The platform delivers a null intent when it restarts a sticky service, so the manager's
        // stored list is the only record of what to resume.
        if (intent == null) {
            List<DownloadTask> list = DownloadTaskManager
                    .getInstance(DownLoadService.this)
                    .getDownloadingTask();
            if (list.size() == 0) {
                stopSelf();
            } else {
                // The shared counter is set to the number of tasks before each one is continued;
                // for example, three saved tasks set it to 3.
                DownloadTaskManager.downloadingNumber = list.size();
                for (DownloadTask down : list) {
                    DownloadTaskManager.getInstance(this).continueDownload(down);
                }
            }
        } else {
            DownloadTask downloadTask = (DownloadTask) intent
                    .getSerializableExtra("downloadTask");
            // The action depends on the state: START begins a download, PAUSE and FAILED continue
            // one, and DOWNLOADING pauses one. Any other state falls through with no action.
            switch (downloadTask.getDownloadState()) {
                case START:
                    DownloadTaskManager.getInstance(this).startDownload(downloadTask);
                    break;
                case PAUSE:
                    DownloadTaskManager.getInstance(getApplicationContext()).continueDownload(downloadTask);
                    break;
                case FAILED:
                    DownloadTaskManager.getInstance(this).continueDownload(downloadTask);
                    break;
                case DOWNLOADING:
                    DownloadTaskManager.getInstance(this).pauseDownload(downloadTask);
                    break;

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the notification is removed even when the service stops
        // itself because nothing is left to resume.
        DownloadNotificationManager.getInstance(this).clearNotifiction();
    }

}
