/*
 * Lists the app's download tasks, lets the user resume, open or delete them, and keeps rows
 * current while downloads run. onCreate calls initView, which builds the adapter and delete dialog
 * and then initData. initData loads all tasks on a background thread and registers a
 * MyDownloadListener for every unfinished one. Those listeners change task fields and post adapter
 * refreshes onto the UI thread. The list field is shared by the adapter callbacks, the long-press
 * handler and the delete dialog. The position field carries the long-pressed row from the
 * long-press handler to the dialog.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.DownLoadService;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.DownloadManagerAdapter;
import com.briveno.qiekenao.download.DownloadListener;
import com.briveno.qiekenao.download.DownloadNotificationManager;
import com.briveno.qiekenao.download.DownloadOpenFile;
import com.briveno.qiekenao.download.DownloadState;
import com.briveno.qiekenao.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.widget.ListDialog;
import com.briveno.widget.SimpleListDialog;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends BaseFragmentActivity implements View.OnClickListener,DownloadManagerAdapter.IOnDownLoadManagerListener {
	public static final String TAG = DownloadManagerActivity.class.getSimpleName();
	private ExpandListView mListView;
	private DownloadManagerAdapter mAdapter;	
	private Context mContext;
	private Button btnBack;
	private Button btnOption;
	private TextView mTitle;
	/**
	 * Set on the first pause so onResume refreshes rows only when coming back, not on the first
	 * show after creation.
	 */
	private boolean isPaused = false;
	/**
	 * Index into list of the row chosen for deletion, set on long press and read when the dialog's
	 * OK item is clicked.
	 */
	private int position;
	private SimpleListDialog simpleDialog;
	public static void actionLaunch(Context context) {
		Intent intent = new Intent(context,DownloadManagerActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.activity_download_manager_view);
		initView();
	}
	private void initView(){
		btnBack = (Button)findViewById(R.id.btn_back);
		btnOption = (Button)findViewById(R.id.btn_option);
		mTitle = (TextView)findViewById(R.id.tv_title);
		mListView = (ExpandListView)findViewById(R.id.mListView);	
		
		btnBack.setOnClickListener(this);
		btnOption.setVisibility(View.GONE);
		mTitle.setText(R.string.download_manager);
		
		// This empty list is replaced by the one loaded in LoadDownloadFile.doInBackground.
		list=new ArrayList<DownloadTask>();
		mAdapter=new DownloadManagerAdapter(mContext, 0, list, this);
		mListView.setAdapter(mAdapter);
		
		initDialog();
				
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Subtracts one to turn the list view position into an index into list, so list
				// view position 1 maps to list item 0.
				position=arg2-1;
				simpleDialog.getTitleView().setText("确定要删除"+list.get(position).getTitle()+"吗?");
				simpleDialog.show();
				return false;
			}
		});
		
		initData();
	}	
	List<DownloadTask> list;
	@Override
	protected void onResume() {
		super.onResume();
		if(isPaused){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	public void initData(){
		new LoadDownloadFile().execute();
	}
	/**
	 * Paused, failed and downloading tasks are all sent to DownLoadService in the intent extra
	 * "downloadTask". A finished task is opened: the app's own package is reopened from its file
	 * even when installed, and other installed packages are launched. A finished task that is not
	 * installed has its downloaded file opened. Any other state does nothing.
	 */
	public void getDownloadState(DownloadTask downloadTask){
		Intent intent=new Intent(mContext, DownLoadService.class);
		switch (downloadTask.getDownloadState()) {
		case PAUSE:
			intent.putExtra("downloadTask", downloadTask);
			startService(intent);
			break;
		case FAILED:
			intent.putExtra("downloadTask", downloadTask);
			startService(intent);
			break;
		case DOWNLOADING:
			intent.putExtra("downloadTask", downloadTask);
			startService(intent);
			break;
		case FINISHED:
			if(ClientUtil.isInstallApp(mContext, downloadTask.getPackageName())){
				if ("com.briveno.qiekenao".equals(downloadTask.getPackageName())) {
					onDownloadFinishedClick(downloadTask);
				}else {
					ClientUtil.openOtherAPK(mContext, downloadTask.getPackageName());
				}
			}else{
				onDownloadFinishedClick(downloadTask);
			}
			break;
		}
		
	}
	public void onDownloadFinishedClick(DownloadTask task) {
		Logger.d(TAG, task.getFilePath()+"/"+task.getFileName());
		// The file path is the task's folder and file name joined with "/"; a null intent means no
		// file could be opened there and is reported with a toast.
		Intent intent = DownloadOpenFile.openFile(task.getFilePath()+"/"+task.getFileName());
		if (intent == null) {
			Toast.makeText(mContext, R.string.download_file_not_exist,
					Toast.LENGTH_LONG).show();
		} else
			mContext.startActivity(intent);
	}

	public void addListener(DownloadTask task) {
		// Ties a listener to the task so download events update this task object, which the
		// adapter displays.
		DownloadTaskManager.getInstance(mContext).registerListener(task,
				new MyDownloadListener(task));
	}
	/**
	 * Each callback updates the task's state and progress fields, then posts notifyDataSetChanged
	 * onto the UI thread, since adapter changes must be made there.
	 */
	class MyDownloadListener implements DownloadListener {
		private DownloadTask task;

		public MyDownloadListener(DownloadTask downloadTask) {
			task = downloadTask;
		}

		@Override
		public void onDownloadFinish(String filepath) {
			Logger.d(TAG, "onDownloadFinish");
			task.setDownloadState(DownloadState.FINISHED);
			// Marks a finished task as complete by setting its finished size equal to its total
			// size and its percent to 100.
			task.setFinishedSize(task.getTotalSize());
			task.setPercent(100);
			
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();	
				}
			});				
		}

		@Override
		public void onDownloadStart() {
			task.setDownloadState(DownloadState.INITIALIZE);		
			((Activity) mContext).runOnUiThread(new Runnable() {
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
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();	
				}
			});				
		}

		@Override
		public void onDownloadStop() {
			Logger.d(TAG, "onDownloadStop");
			// A stop is shown the same way as a pause.
			task.setDownloadState(DownloadState.PAUSE);	
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();	
				}
			});			
		}

		@Override
		public void onDownloadFail() {
			Logger.d(TAG, "onDownloadFail");
			task.setDownloadState(DownloadState.FAILED);				
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});	
			// Updates the download notification: it is cleared when no task is still downloading,
			// otherwise it shows the current count.
			int downloadingNumber = DownloadTaskManager.getInstance(mContext).getDownloadingTask().size();
			if (downloadingNumber == 0) {
				DownloadNotificationManager.getInstance(mContext).clearNotifiction();
			}else {
				DownloadNotificationManager.getInstance(mContext).showNotifiction("有"+downloadingNumber+"款软件正在下载");
			}
		}

		@Override
		public void onDownloadProgress(int finishedSize, int totalSize, int speed) {
			task.setDownloadState(DownloadState.DOWNLOADING);
			task.setFinishedSize(finishedSize);
			task.setTotalSize(totalSize);
			// Integer percentage, e.g. 512 of 2048 gives 51200 / 2048 = 25.
			task.setPercent(finishedSize * 100 / totalSize);
			task.setSpeed(speed);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});		
		}
	}
	class LoadDownloadFile extends AsyncTask<Void, Void, List<DownloadTask>>{

		@Override
		protected void onPostExecute(List<DownloadTask> result) {
			super.onPostExecute(result);
			isShowDialog(false);
			if (result != null) {
				mAdapter.setData(result);
			}	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isShowDialog(true);
		}
		@Override
		protected List<DownloadTask> doInBackground(Void... arg0) {
			// Runs off the UI thread and replaces the list field, so later index lookups use the
			// loaded tasks.
			list = DownloadTaskManager.getInstance(mContext).getAllDownloadTask();
			if (list == null) {
				return null;
			}else {
				for(DownloadTask task:list){
					// Only unfinished tasks get listeners; finished ones produce no more events.
					if(!task.getDownloadState().equals(DownloadState.FINISHED)){
						Logger.d(TAG, "add listener");
						addListener(task);
					}
				}
			}
			return list;
		}		
	}
	@Override
	public void downLoadManager(View v, int position) {
		// The adapter passes an index into the same list it was given, so it is used directly
		// without adjustment.
		DownloadTask downloadTast=list.get(position);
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
	private void initDialog() {
		String[] items = { mContext.getString(R.string.ok),
				mContext.getString(R.string.cancel)};
		simpleDialog = new SimpleListDialog(mContext,
				mContext.getString(R.string.choose_tip), items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {

						dialog.dismiss();
						// Item 0 is the OK choice; cancel only closes the dialog.
						if (position == 0) {							
							DownloadTask downloadTask=list.get(DownloadManagerActivity.this.position);
							// A running download is paused first, then its record and its file are
							// deleted.
							if (downloadTask.getDownloadState().equals(DownloadState.DOWNLOADING)) {
								DownloadTaskManager.getInstance(mContext).pauseDownload(downloadTask);
							}
							DownloadTaskManager.getInstance(mContext).deleteDownloadTask(downloadTask);
							DownloadTaskManager.getInstance(mContext).deleteDownloadTaskFile(downloadTask);
							list.remove(DownloadManagerActivity.this.position);
							mAdapter.setData(list);	
							List<DownloadTask> notifitionList = DownloadTaskManager.getInstance(mContext).getDownloadingTask();		
							// The notification is always cleared, then shown again with the
							// current count if any task is still downloading.
							DownloadNotificationManager.getInstance(mContext).clearNotifiction();
							if (notifitionList != null && notifitionList.size() > 0) {
								DownloadTaskManager.downloadingNumber = notifitionList.size();
								DownloadNotificationManager.getInstance(mContext).showNotifiction("有"+notifitionList.size()+"款软件正在下载");
							}
						}
					}
				});
	}
}
