/*
 * Extends the simple database callback so it keeps the parameters given at construction for later
 * reading.
 */
package com.briveno.qiekenao.db.callback;

import com.briveno.qiekenao.db.api.IDBCallback;

/**
 * 处理多个参数的数据查询回调
 */
public class ParamsDBCallback<T, P> extends IDBCallback.SimpleDBCallback<T> {

	private P[] mParams;
	
	public ParamsDBCallback(P... params) {
		mParams = params;
	}
	
	public P[] getParams() {
		return mParams;
	}
}
