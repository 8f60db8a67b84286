/*
 * Database callback for paged results that carries constructor parameters and moves every outcome
 * onto the main thread. Each of exception, canceled and success posts a Runnable to a Handler on
 * the main Looper, which then calls the matching on-hook. The hooks are empty, so subclasses
 * override only the ones they need and can touch the UI from them.
 */
package com.briveno.qiekenao.support.callback;

import android.os.Handler;
import android.os.Looper;

import com.briveno.qiekenao.support.api.IDBCallback;

import common.database.AbsEntity;
import common.database.Page;
import common.util.ICancelable;

public class ParamsPageDBCallback<T extends AbsEntity, P> implements IDBCallback<Page<T>> {

    private P[] mParams;

    /**
     * Bound to the main Looper explicitly, so the callback can be built on any thread and still
     * deliver its results there.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ParamsPageDBCallback(P... params) {
        this.mParams = params;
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

    public void onException(Exception e, ICancelable... cancelables) {
    }

    @Override
    public void canceled() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCanceled();
            }
        });
    }

    public void onCanceled() {

    }

    @Override
    public void success(final Page<T> result, final ICancelable... cancelables) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result, cancelables);
            }
        });
    }

    public void onSuccess(Page<T> result, ICancelable... cancelables) {

    }
}
