/*
 * Callback that keeps the varargs parameters given at construction so the handler can read them
 * back through getParams.
 */
package com.briveno.qiekenao.support.callback;

import com.briveno.qiekenao.support.api.IDBCallback;

public class ParamsDBCallback<T, P> extends IDBCallback.SimpleDBCallback<T> {

    private P[] mParams;

    public ParamsDBCallback(P... params) {
        mParams = params;
    }

    public P[] getParams() {
        return mParams;
    }
}
