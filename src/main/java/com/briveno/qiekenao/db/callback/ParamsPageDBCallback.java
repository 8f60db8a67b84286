/*
 * Receives paged database query results and hands each of them to an overridable on-method that
 * runs on the main thread, posting through a Handler bound to the main Looper. It also keeps the
 * constructor's parameters for later reading. Subclasses override onSuccess, onException or
 * onCanceled, and the defaults do nothing.
 */
package com.briveno.qiekenao.db.callback;

import android.os.Handler;
import android.os.Looper;

import com.briveno.qiekenao.db.api.IDBCallback;

import common.database.AbsEntity;
import common.database.Page;
import common.util.ICancelable;

/**
 * 处理多个参数的数据查询回调,数据查询Callback所有回调函数都运行在UI线程
 */
public class ParamsPageDBCallback<T extends AbsEntity, P> implements IDBCallback<Page<T>> {
	private P[] mParams;
	/**
	 * Built on the main Looper, so posted work runs on the UI thread whatever thread the query
	 * reports from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	public ParamsPageDBCallback(P... params) {
		mParams = params;
	}
	
	public P[] getParams() {
		return mParams;
	}
	
	@Override
	public void exception(final Exception e, final ICancelable... cancelables) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onException(e, cancelables);
			}
		});
	}
	
	public void onException(Exception e, ICancelable... cancelables) {}

	@Override
	public void canceled() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onCanceled();
			}
		});
	}
	
	public void onCanceled() {}

	@Override
	public void success(final Page<T> result, final ICancelable... cancelables) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onSuccess(result, cancelables);
			}
		});
	}

	public void onSuccess(Page<T> result, ICancelable... cancelables) {}
}
