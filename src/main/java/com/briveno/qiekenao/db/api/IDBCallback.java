/*
 * Defines the three outcome callbacks for asynchronous database calls, plus a base class that
 * reposts each outcome onto the Android main thread before calling an overridable hook.
 */
package com.briveno.qiekenao.db.api;

import android.os.Handler;
import android.os.Looper;

import common.util.ICancelable;

public interface IDBCallback<T> {

    void exception(Exception e, ICancelable... cancelables);

    void canceled();

    void success(T result, ICancelable... cancelables);

    public static class SimpleDBCallback<T> implements IDBCallback<T> {

        /**
         * The handler is bound to the main looper at construction, so the instance can be built on
         * any thread and its on-hooks still run on the main thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void exception(final Exception e, final ICancelable... cancelables) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onException(e, cancelables);
                }
            });
        }

        /**
         * Empty by default; subclasses override only the outcomes they need.
         */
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
        public void success(final T result, final ICancelable... cancelables) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result, cancelables);
                }
            });
        }

        public void onSuccess(T result, ICancelable... cancelables) {

        }
    }
}
