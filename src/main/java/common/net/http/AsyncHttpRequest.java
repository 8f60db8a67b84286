/*
 * Runs HTTP work on a fixed-size thread pool, so each call returns at once. execute takes any
 * Runnable, while get, post and postWithMultipartForm hand their arguments to HttpGet or HttpPost
 * on a pool thread. Each task logs its start and its elapsed seconds, with the start time in
 * milliseconds prefixed to both lines so they can be paired in the log. Results reach the caller
 * only through the listener, and the cancelables are passed on unchanged.
 */
package common.net.http;

import android.util.Log;

import common.util.ICancelable;
import common.net.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpRequest {
    
    private static final String TAG = AsyncHttpRequest.class.getSimpleName();
    
    private ExecutorService mThreadPool;
    
    public AsyncHttpRequest(int threadPoolSize) {
        // At most threadPoolSize tasks run at once, and later ones wait in the pool's queue. A
        // size of zero or less makes Executors throw IllegalArgumentException.
        mThreadPool = Executors.newFixedThreadPool(threadPoolSize);
    }
    
    public void execute(final Runnable runnable) {
        mThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                // Any Exception from the task is printed and swallowed so the pool thread carries
                // on. Errors are not caught here.
                try {
                    long time = System.currentTimeMillis();
                    Log.d(TAG, time + " execute runnable " + runnable);
                    
                    runnable.run();
                    
                    // Elapsed milliseconds become seconds, so 1500 ms prints as 1.5s; the trailing
                    // s is literal text after %s.
                    Log.d(TAG, String.format(time + " execute runnable use time %ss", (System.currentTimeMillis() - time) * 1.0D / 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public void get(final String url, final List<RequestHeader> requestHeaders, final List<RequestParam> requestParams, final IResponseListener listener,
            final ICancelable... cancelables) {
        mThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Log.d(TAG, time + " get " + CommonUtil.appendParams(url, requestParams));
                
                // Blocks this pool thread until HttpGet finishes. HttpGet reports to the listener
                // itself, including on an Exception.
                HttpGet.get(url, requestHeaders, requestParams, listener, cancelables);
                
                Log.d(TAG, String.format(time + " get use time %ss", (System.currentTimeMillis() - time) * 1.0D / 1000));
            }
        });
    }
    
    public void post(final String url, final List<RequestHeader> requestHeaders, final List<RequestParam> requestParams, final IResponseListener listener,
            final ICancelable... cancelables) {
        mThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Log.d(TAG, time + " post " + CommonUtil.appendParams(url, requestParams));
                
                HttpPost.post(url, requestHeaders, requestParams, listener, cancelables);
                
                Log.d(TAG, String.format(time + " post use time %ss", (System.currentTimeMillis() - time) * 1.0D / 1000));
            }
        });
    }
    
    public void postWithMultipartForm(final String url, final List<RequestHeader> requestHeaders, final List<? extends RequestParam> requestParams, final IMultipartResponseListener listener, final ICancelable... cancelables) {
        mThreadPool.execute(new Runnable() {
            
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                
                // The params are copied into a List<RequestParam>, and a null list becomes an
                // empty one. The copy is used only for the log line below.
                List<RequestParam> p = null;
                
                if (requestParams != null) {
                    p = new ArrayList<RequestParam>();
                    for (RequestParam item : requestParams) {
                        p.add(item);
                    }
                } else {
                    p = new ArrayList<RequestParam>();
                }
                
                Log.d(TAG, time + " post " + CommonUtil.appendParams(url, p));
                
                HttpPost.postWithMultipartForm(url, requestHeaders, requestParams, listener, cancelables);
                
                Log.d(TAG, String.format(time + " post use time %ss", (System.currentTimeMillis() - time) * 1.0D / 1000));
            }
        });
    }
}
