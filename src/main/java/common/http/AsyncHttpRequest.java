/*
 * Runs submitted tasks on a fixed-size thread pool created once per instance. Each task is wrapped
 * so that any Exception it throws is printed and does not escape the pool thread.
 */
package common.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpRequest {

	@SuppressWarnings("unused")
	private static final String TAG = AsyncHttpRequest.class.getSimpleName();

	private ExecutorService mThreadPool;

	public AsyncHttpRequest(int threadPoolSize) {
		// The pool size is fixed for the instance's lifetime, and tasks beyond threadPoolSize wait
		// in the pool's queue.
		mThreadPool = Executors.newFixedThreadPool(threadPoolSize);
	}

	public void execute(final Runnable runnable) {
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					System.currentTimeMillis();
					runnable.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
