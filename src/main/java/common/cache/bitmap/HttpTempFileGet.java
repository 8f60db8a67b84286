/*
 * Downloads a URL to a temporary file and hands its path to a listener, deleting the file once the
 * callback returns. It wraps HttpGet.get: the response stream is copied into a new file under the
 * app cache dir's temp folder, cancellation is checked before and after the copy, and exceptions
 * or cancels from HttpGet are forwarded unchanged. Listeners must finish with the file inside
 * onResponse.
 */
package common.cache.bitmap;

import common.core.CoreApplication;
import common.util.ICancelable;
import common.net.http.HttpGet;
import common.net.http.IResponseListener;
import common.net.http.RequestHeader;
import common.net.http.RequestParam;
import common.net.util.CommonUtil;
import common.util.IoUtils;
import common.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class HttpTempFileGet {

	public static interface ITempFileResponseListener {
		public void onResponse(int responseCode, String tempFilePath, ICancelable... cancelables);

		public void onException(Exception e, ICancelable... cancelables);
		
		public void onCanceled();
	}

	public static void get(final String urlPath, final List<RequestHeader> headerParams, final List<RequestParam> urlParams, final ITempFileResponseListener listener,
			ICancelable... cancelables) {

		HttpGet.get(urlPath, headerParams, urlParams, new IResponseListener() {

			@Override
			public void onResponse(int responseCode, InputStream in, ICancelable... cancelables) {
				OutputStream os = null;
				File tmpFile = null;
				try {
					File tmpDir = new File(CoreApplication.INSTANCE.getCacheDir(), "temp");
					// The mkdirs result is ignored; an existing folder is fine, and a missing one
					// makes createTempFile throw.
					tmpDir.mkdirs();

					tmpFile = File.createTempFile("tmp", null, tmpDir);
					os = new BufferedOutputStream(new FileOutputStream(tmpFile), 8192);

					if(CommonUtil.isCanceled(cancelables)){
						listener.onCanceled();
						return;
					}
					IoUtils.copy(in, os, cancelables);
					// Closing here flushes the buffered bytes so the listener reads a complete
					// file.
					IoUtils.closeQuietly(os);
					if(CommonUtil.isCanceled(cancelables)){
						listener.onCanceled();
						return;
					}
					listener.onResponse(responseCode, tmpFile.getAbsolutePath(), cancelables);
				} catch (Exception e) {
					listener.onException(e, cancelables);
				} finally {
					// The temp file only lives for the duration of the listener callback
					IoUtils.closeQuietly(os);
					FileUtil.deleteQuietly(tmpFile);
				}
			}

			@Override
			public void onException(Exception e, ICancelable... cancelables) {
				listener.onException(e, cancelables);
			}
			
			@Override
			public void onCanceled(){
				listener.onCanceled();
			}
		}, cancelables);
	}

}
