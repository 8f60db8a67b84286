/*
 * Callbacks a download reports through: start, progress with current, total and speed, pause,
 * stop, finish with a target string, and failure.
 */
package com.briveno.qiekenao.download;

public interface DownloadListener {
	public void onDownloadStart();
	
	public void onDownloadStop();
	
	public void onDownloadProgress(int current, int total, int speed);
	
	public void onDownloadPause();
	
	public void onDownloadFinish(String target);
	
	public void onDownloadFail();
}
