/*
 * Callbacks a download reports through: start, progress counts, pause, stop, finish with a file
 * path, or failure.
 */
package com.briveno.qiekenao.ui.common.download;

public interface DownloadListener {

	public void onDownloadStart();
	public void onDownloadProgress(int finishedLength,int totalLength,int speed);
	public void onDownloadPause();
	public void onDownloadStop();
	public void onDownloadFinish(String filepath);
	public void onDownloadFail();
}
