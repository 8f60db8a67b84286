/*
 * Screen listing every stored download task, where the user can start, pause, resume, install,
 * open or delete each one. onCreate registers a receiver for package installs and builds the
 * views, then an AsyncTask loads the tasks from DownloadTaskManager off the UI thread. That load
 * attaches a listener to each unfinished task and drops the task for this app's own package unless
 * UserHelper.mUser.isNewVersion is set. The adapter's downLoadManager callback routes to
 * getDownloadState, which installs or opens a finished file or hands any other task to
 * DownLoadService. Listener callbacks update task fields, refresh the adapter on the UI thread and
 * recount active downloads for the notification, and onDestroy detaches the receiver and every
 * listener.
 */
package com.briveno.qiekenao.ui.common.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.DownloadManagerAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.UserHelper;

import common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManagerActivity extends BaseFlingBackActivity
        implements View.OnClickListener, DownloadManagerAdapter.IOnDownLoadManagerListener {

    /**
     * Set to this activity; the listeners cast it to Activity to reach runOnUiThread.
     */
    private Context mContext;

    private Button btnBack;
    private Button btnOption;
    private TextView mTitle;
    private ExpandListView mListView;
    private DownloadManagerAdapter mAdapter;
    /**
     * Rows shown by the adapter. The background load replaces it, and downLoadManager and the
     * delete dialog both index into whichever list was loaded last.
     */
    List<DownloadTask> list;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BootReceiver bootReceiver;

    public static final String TAG = DownloadManagerActivity.class.getSimpleName();

    /**
     * Entry point: builds an explicit intent for this screen and starts it.
     */
    public static void actionLaunch(Context context) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_download_manager_view);
        bootReceiver = new BootReceiver();
        IntentFilter filter = new IntentFilter();
        // ACTION_PACKAGE_ADDED broadcasts carry a package: data URI, so the filter must declare
        // that scheme or it matches nothing.
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        registerReceiver(bootReceiver, filter);
        // Runs last because it also starts the data load.
        initView();
    }

    private void initView() {
        btnBack = (Button)findViewById(R.id.btn_back);
        btnOption = (Button)findViewById(R.id.btn_option);
        mTitle = (TextView)findViewById(R.id.tv_title);
        mListView = (ExpandListView)findViewById(R.id.mListView);
        btnBack.setOnClickListener(this);
        // INVISIBLE hides the option button but keeps its space in the layout.
        btnOption.setVisibility(View.INVISIBLE);
        mTitle.setText(R.string.download_manager);
        // Starts empty so the adapter has a list to show until the load finishes.
        list = new ArrayList<DownloadTask>();
        mAdapter = new DownloadManagerAdapter(mContext, 0, list, this);
        mListView.setAdapter(mAdapter);
        // The dialog must exist before the long-click listener below can show it.
        initDialog();
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is shifted down by one before it is used on list; for example,
                // position 3 becomes index 2. It is stored in the activity's position field, which
                // the dialog's OK handler reads.
                DownloadManagerActivity.this.position = position - 1;
                simpleDialog.getTitleView().setText(
                        "确定要删除" + list.get(DownloadManagerActivity.this.position).getTitle() + "吗?");
                simpleDialog.show();
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        initData();
    }

    public void initData() {
        // The work runs on a background thread, and the result is applied in onPostExecute on the
        // UI thread.
        new LoadDownloadFile().execute();

    }

    /**
     * onPreExecute shows the progress dialog, doInBackground fetches and filters the tasks, and
     * onPostExecute hides the dialog and hands the result to the adapter.
     */
    class LoadDownloadFile extends AsyncTask<Void, Void, List<DownloadTask>> {


        @Override
        protected void onPostExecute(List<DownloadTask> result) {
            super.onPostExecute(result);
            DownloadManagerActivity.this.isShowDialog(false);
            if (result != null) {
                // A null result leaves the adapter's current rows in place.
                mAdapter.setData(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DownloadManagerActivity.this.isShowDialog(true);
        }

        @Override
        protected List<DownloadTask> doInBackground(Void... params) {
            // Reassigns the activity's list field from the worker thread, so later index lookups
            // use this list.
            list = DownloadTaskManager.getInstance(mContext).getAllDownloadTask();
            if (list != null) {
                DownloadTask removeTask = null;
                for (DownloadTask task : list) {
                    // The package name field may hold several names separated by commas; for
                    // example, "a.b,c.d" gives two.
                    String[] schemes = task.getPackageName().split(",");
                    // Finished tasks report nothing more, so only unfinished ones get a listener.
                    if (!task.getDownloadState().equals(DownloadState.FINISHED)) {
                        Logger.d(TAG, "add listener");
                        addListener(task);
                    }
                    // The break only leaves the inner loop. If several tasks name this app's
                    // package, removeTask ends up holding the last one, and only that task is
                    // removed.
                    for (String scheme : schemes) {
                        if ("com.briveno.qiekenao".equals(scheme)) {
                            removeTask = task;
                            break;
                        }
                    }
                }
                // Removal waits until after the loop, because removing from a list during a
                // for-each over it throws ConcurrentModificationException. The stored record and
                // the file are deleted too.
                if (removeTask!=null&&!UserHelper.mUser.isNewVersion) {
                    list.remove(removeTask);
                    DownloadTaskManager.getInstance(mContext).deleteDownloadTask(removeTask);
                    DownloadTaskManager.getInstance(mContext).deleteDownloadTaskFile(removeTask);
                }
                return list;
            } else {
                return null;
            }
        }
    }

    /**
     * Decides what a tap does from the task's state. A finished task whose app is installed is
     * launched, a finished task whose app is missing is installed from its file, and any other
     * state is sent to DownLoadService to toggle.
     */
    public void getDownloadState(DownloadTask downloadTask) {
        Intent downLoadIntent = new Intent(mContext, DownLoadService.class);
        String[] schemes = downloadTask.getPackageName().split(",");
        List<String> schemesList = Arrays.asList(schemes);

        // ClientUtil.isInstallApp's result for the task's package names chooses between launching
        // and installing.
        boolean isInstall = ClientUtil.isInstallApp(mContext, schemesList);
        switch (downloadTask.getDownloadState()) {
            case FINISHED:
                if (isInstall) {
                    // For example, with "com.briveno.qiekenao,x.y" the first name opens the
                    // downloaded file through onDownloadFinishedClick, the loop goes on, and x.y
                    // is launched before the break.
                    for (String scheme : schemes) {
                        if (!"com.briveno.qiekenao".equals(scheme)) {
                            ClientUtil.openOtherAPK_isBackground(mContext, scheme);
                            break;
                        } else {
                            onDownloadFinishedClick(downloadTask);
                        }
                    }
                } else {
                    try {
                        // String.valueOf turns a null path into the text "null", so building the
                        // path cannot throw here; the existence check then fails. For example,
                        // "/sdcard/dl" and "a.apk" give "/sdcard/dl/a.apk".
                        String path = new StringBuilder(String.valueOf(downloadTask.getFilePath())).append("/")
                                .append(downloadTask.getFileName()).toString();
                        if (new File(path).exists()) {
                            ClientUtil.install(path, mContext);
                        } else {
                            MessageToast.showToast(getString(R.string.file_not_exists), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessageToast.showToast(getString(R.string.file_not_exists), Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                // The service reads the task back under this same key.
                downLoadIntent.putExtra("downloadTask", downloadTask);
                startService(downLoadIntent);
                break;
        }
    }

    /**
     * DownloadOpenFile builds a viewing intent from filePath/fileName. A null intent means the
     * file could not be opened, so a long toast is shown instead.
     */
    public void onDownloadFinishedClick(DownloadTask task) {
        Logger.d(TAG, task.getFilePath() + "/" + task.getFileName());
        Intent intent =
                DownloadOpenFile.openFile(task.getFilePath() + "/" + task.getFileName());
        if (intent == null) {
            Toast.makeText(mContext, R.string.download_file_not_exist, Toast.LENGTH_LONG).show();
        } else {
            mContext.startActivity(intent);
        }
    }



    /**
     * The listeners this screen registered, one per task, taken off the manager at onDestroy. The
     * load task adds them on its worker thread while onDestroy may read them on the UI thread.
     */
    private final Map<DownloadTask, DownloadListener> mListeners = new ConcurrentHashMap<DownloadTask, DownloadListener>();

    /**
     * Called on the worker thread from doInBackground. It records the listener so onDestroy can
     * detach it, then registers it with the manager.
     */
    public void addListener(DownloadTask task) {
        DownloadListener listener = new MyDownloadListener(task);
        mListeners.put(task, listener);
        DownloadTaskManager.getInstance(mContext).registerListener(task, listener);
    }

    /**
     * Mirrors one task's download events into the task object the adapter draws. Task fields are
     * set on the calling thread, while view changes are posted with runOnUiThread.
     */
    class MyDownloadListener implements DownloadListener {

        private DownloadTask task;

        public MyDownloadListener(DownloadTask mDownloadTask) {
            this.task = mDownloadTask;
        }

        @Override
        public void onDownloadStart() {
            task.setDownloadState(DownloadState.DOWNLOADING);
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The status view is found by a tag equal to the task URL; it is null when the
                    // row is not on screen, hence the check.
                    TextView tvStatus = (TextView)mListView.findViewWithTag(task.getUrl());
                    if (tvStatus != null) {
                        tvStatus.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Runs outside the posted runnable, so the count happens on the callback thread.
            notifyDownloadingNumber();
        }

        @Override
        public void onDownloadProgress(int finishedLength, int totalLength, final int speed) {
            task.setDownloadState(DownloadState.DOWNLOADING);
            task.setFinishedSize(finishedLength);
            task.setTotalSize(totalLength);
            // Integer division truncates; for example, 512 of 2048 gives 25.
            task.setPercent(finishedLength * 100 / totalLength);
            task.setSpeed(speed);

            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadPause() {
            Logger.d(TAG, "onDownloadPause");

            task.setDownloadState(DownloadState.PAUSE);
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView tvStatus = (TextView)mListView.findViewWithTag(task.getUrl());
                    if (tvStatus != null)
                        tvStatus.setClickable(true);

                    mAdapter.notifyDataSetChanged();
                }
            });
            notifyDownloadingNumber();
        }
        @Override
        public void onDownloadFinish(String filepath) {
            Logger.d(TAG, "onDownloadFinish");

            task.setDownloadState(DownloadState.FINISHED);
            // Sets the finished size to the total so the row shows a full download.
            task.setFinishedSize(task.getTotalSize());
            task.setPercent(100);
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView tvStatus = (TextView)mListView.findViewWithTag(task.getUrl());
                    if (tvStatus != null) {
                        tvStatus.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            notifyDownloadingNumber();

        }
        @Override
        public void onDownloadStop() {
            Logger.d(TAG, "onDownloadStop");

            // A stop is stored as PAUSE, so the next tap resumes the task through the service just
            // like a pause.
            task.setDownloadState(DownloadState.PAUSE);
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    TextView tvStatus = (TextView)mListView.findViewWithTag(task.getUrl());
                    if (tvStatus != null) {
                        tvStatus.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            notifyDownloadingNumber();
        }
        @Override
        public void onDownloadFail() {
            Logger.d(TAG, "onDownloadFail");
            // Through the service, a FAILED task is restarted on its next tap.
            task.setDownloadState(DownloadState.FAILED);
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    TextView tvStatus = (TextView)mListView.findViewWithTag(task.getUrl());
                    if (tvStatus != null) {
                        tvStatus.setClickable(true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });

            notifyDownloadingNumber();

        }
    }


    @Override
    public void downLoadManager(View v, int position) {
        // The adapter's position indexes the current list directly, with no shift.
        DownloadTask downloadTast = list.get(position);
        getDownloadState(downloadTast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Counts the tasks in the manager's mDownloadMap whose state is DOWNLOADING; for example,
     * three entries with two downloading give 2. The notification is always cleared first, so a
     * count of zero leaves none on screen.
     */
    public void notifyDownloadingNumber() {
        int downloading = 0;
        HashMap<DownloadTask, DownloadOperator> mDownloadMap =
                DownloadTaskManager.getInstance(mContext).mDownloadMap;
        Iterator<Map.Entry<DownloadTask, DownloadOperator>> iter = mDownloadMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<DownloadTask, DownloadOperator> entry = iter.next();
            if (entry.getKey().getDownloadState() == DownloadState.DOWNLOADING) {
                downloading++;
            }
        }

        DownloadNotificationManager.getInstance(mContext).clearNotifiction();
        if (downloading > 0) {
            DownloadNotificationManager.getInstance(mContext).showNotifiction(downloading);
        }
    }

    /**
     * Delete confirmation, built once in initDialog and shown by a long press.
     */
    private SimpleListDialog simpleDialog;

    private void initDialog() {
        // Item 0 is OK and item 1 is Cancel; only index 0 deletes.
        String[] items = {
                mContext.getString(R.string.ok), mContext.getString(R.string.cancel)
        };
        simpleDialog =
                new SimpleListDialog(mContext, mContext.getString(R.string.choose_tip), items,
                        new ListDialog.IOnListItemClickListener() {

                            @Override
                            public void onListItemClick(ListDialog d, int which) {
                                d.dismiss();
                                if (which == 0) {
                                    // Uses the index saved by the long click.
                                    DownloadTask downloadTask = list.get(position);
                                    // A running download is paused before its record and file are
                                    // deleted.
                                    if (downloadTask.getDownloadState().equals(
                                            DownloadState.DOWNLOADING)) {
                                        DownloadTaskManager.getInstance(mContext).pauseDownload(
                                                downloadTask);
                                    }
                                    DownloadTaskManager.getInstance(mContext).deleteDownloadTask(
                                            downloadTask);
                                    DownloadTaskManager.getInstance(mContext)
                                            .deleteDownloadTaskFile(downloadTask);
                                    // Removes by index, not by object, since position is an int.
                                    list.remove(position);
                                    mAdapter.setData(list);
                                    // The active count comes from the manager's downloading list
                                    // here, not from notifyDownloadingNumber.
                                    List<DownloadTask> downloading =
                                            DownloadTaskManager.getInstance(mContext)
                                                    .getDownloadingTask();
                                    DownloadNotificationManager
                                            .getInstance(DownloadManagerActivity.this)
                                            .clearNotifiction();
                                    if (downloading != null && downloading.size() > 0) {
                                        DownloadNotificationManager
                                                .getInstance(DownloadManagerActivity.this)
                                                .showNotifiction(downloading.size());
                                    }
                                }
                            }
                        });
    }

    /**
     * Index of the row picked for deletion. The long-click handler writes it and the dialog reads
     * it.
     */
    private int position;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bootReceiver);
        // Takes each listener this screen registered off the manager, so callbacks no longer reach
        // the destroyed screen's views.
        for (Map.Entry<DownloadTask, DownloadListener> entry : mListeners.entrySet()) {
            DownloadTaskManager.getInstance(mContext).getListeners(entry.getKey()).remove(entry.getValue());
        }
    }
    /**
     * Redraws the adapter's rows whenever any package is installed.
     */
    class BootReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

}
