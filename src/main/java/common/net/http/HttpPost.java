/*
 * Sends HTTP POST requests over HttpURLConnection, either as a URL-encoded form or as a multipart
 * form with files, and hands the outcome to a listener. Each call runs synchronously on the
 * calling thread: headers are added, the body is written in fixed-length streaming mode, then the
 * status code selects the error or normal response stream. Between steps the cancelables are
 * polled; once one reports canceled, the listener gets onCanceled and the method returns with no
 * further callbacks. Each caught exception is printed and passed to onException. The response
 * stream is closed after the listener returns, so the listener must read it inside onResponse.
 */
package common.net.http;

import android.util.Log;

import common.util.ICancelable;
import common.util.IoUtils;
import common.net.util.CommonUtil;
import common.net.util.MimeTypeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class HttpPost {
    private static final String TAG = HttpPost.class.getSimpleName();

    private static final String CRLF = "\r\n";
    private static final String HYPHENS = "--";
    /**
     * Separates the multipart parts; the same fixed text is used for every request, so a part
     * whose content contains this line would be read as a part boundary.
     */
    private static final String BOUNDARY = "==============HTTP_POST_BOUNDARY==================";

    /**
     * Sends requestParams as an application/x-www-form-urlencoded body in UTF-8; when
     * CommonUtil.isEmpty reports them empty, only the headers go out.
     */
    public static void post(String url, List<RequestHeader> requestHeaders, List<RequestParam> requestParams, IResponseListener listener, ICancelable... cancelables) {
        if (CommonUtil.isCanceled(cancelables)) {
            listener.onCanceled();
            return;
        }

        // Declared outside the try so the finally block can close whichever response stream was
        // opened.
        InputStream is =  null;

        try {
            HttpURLConnection conn = HttpConnection.getHttpConnection(url);

            if (requestHeaders != null) {
                for (RequestHeader header : requestHeaders) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output stays off unless there is a body to write, so a POST without parameters sends
            // no body.
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            if (!CommonUtil.isEmpty(requestParams)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                byte[] param = CommonUtil.paramToString(requestParams).getBytes("UTF-8");
                if (CommonUtil.isCanceled(cancelables)) {
                    listener.onCanceled();
                    return;
                }

                // Declaring the exact byte length lets the connection stream the body instead of
                // buffering it, and the write below must supply exactly param.length bytes.
                conn.setFixedLengthStreamingMode(param.length);

                OutputStream os = null;
                try {
                    os = conn.getOutputStream();
                    if (CommonUtil.isCanceled(cancelables)) {
                        listener.onCanceled();
                        return;
                    }

                    os.write(param);
                    os.flush();
                } finally {
                    IoUtils.closeQuietly(os);
                }
            }
            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            // Reading the status waits for the server's reply; the cancel check after it only
            // keeps the listener from being called.
            int statusCode = conn.getResponseCode();
            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            // Status 400 and above is read from the error stream but still goes to onResponse, so
            // the listener must check statusCode itself.
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // handle error
                is = conn.getErrorStream();
                if (CommonUtil.isCanceled(cancelables)) {
                    listener.onCanceled();
                    return;
                }

                listener.onResponse(statusCode, is, cancelables);
                return;
            }

            is = conn.getInputStream();
            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            listener.onResponse(statusCode, is, cancelables);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e, cancelables);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Sends requestParams as multipart/form-data: FileRequestParam entries become file parts whose
     * content writeContentTo streams, and every other param becomes a text/plain part holding
     * getValue() in UTF-8, with upload progress sent to listener.onUploadPercent.
     */
    public static void postWithMultipartForm(String url, List<RequestHeader> requestHeaders, List<? extends RequestParam> requestParams, IMultipartResponseListener listener, ICancelable... cancelables) {
        if (CommonUtil.isCanceled(cancelables)) {
            listener.onCanceled();
            return;
        }

        InputStream is =  null;
        HttpURLConnection conn = null;

        try {
            conn = HttpConnection.getHttpConnection(url);

            if (requestHeaders != null) {
                for (RequestHeader header : requestHeaders) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            if (!CommonUtil.isEmpty(requestParams)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                // Stays -1 through the counting pass, so its value also tells which pass is
                // running, for example whether 100% is reported.
                int streamLength = -1;
                UploadOutputStream os = null;

                // first pass only counts the body size, second pass writes it to the connection
                while (streamLength == -1) {
                    try {
                        // First iteration: a stream with no target and no listener only counts
                        // bytes, so no progress is reported and its mTotalSize of -1 is never used
                        // as a divisor.
                        if (os == null) {
                            os = new UploadOutputStream(null, -1, null);
                        } else {
                            os.printContent();
                            // The counting pass has closed its stream by now; its byte total, say
                            // 2048, becomes the fixed body length, so the second pass must produce
                            // exactly 2048 bytes again, which requires each writeContentTo to emit
                            // the same content both times.
                            streamLength = os.mWriteBytesCount;
                            conn.setFixedLengthStreamingMode(streamLength);
                            os = new UploadOutputStream(conn.getOutputStream(), streamLength, listener);
                        }

                        for (RequestParam requestParam : requestParams) {
                            if (CommonUtil.isCanceled(cancelables)) {
                                listener.onCanceled();
                                return;
                            }

                            if (requestParam instanceof FileRequestParam) {
                                FileRequestParam fileRequestParam = (FileRequestParam)requestParam;
                                int fileCount = fileRequestParam.getFileCount();
                                // A file param with no files stops the whole request, and the
                                // exception reaches the listener through onException.
                                if (fileCount < 1) {
                                    throw new IllegalArgumentException("上传字段中 至少要包含一个文件");
                                }

                                // All files share one field name with a [] suffix, so a param
                                // named photos yields one photos[] part per file.
                                if (fileRequestParam.isMultiFile()) {
                                    for (int i = 0; i < fileCount; i++) {
                                        if (CommonUtil.isCanceled(cancelables)) {
                                            listener.onCanceled();
                                            return;
                                        }

                                        Log.d(TAG, "upload file name:" + fileRequestParam.getName() + ", filename:" + fileRequestParam.getFilename(i));
                                        String contentDisposition = "Content-Disposition: form-data; name=\"" + fileRequestParam.getName() + "[]\"; filename=\"" + fileRequestParam.getFilename(i) + "\"";
                                        // The type is looked up from the file name, falling back
                                        // to application/octet-stream, and non-text types also get
                                        // a binary transfer-encoding header.
                                        String mimeType = MimeTypeUtil.getMimeType(fileRequestParam.getFilename(i), MimeTypeUtil.APPLICATION_OCTET_STREAM);
                                        String contentType = "Content-Type: " + mimeType;

                                        os.write((HYPHENS + BOUNDARY + CRLF).getBytes("UTF-8"));
                                        os.write((contentDisposition + CRLF).getBytes("UTF-8"));
                                        os.write((contentType + CRLF).getBytes("UTF-8"));
                                        if (!MimeTypeUtil.isTextType(mimeType)) {
                                            os.write(("Content-Transfer-Encoding: binary" + CRLF).getBytes("UTF-8"));
                                        }
                                        os.write(CRLF.getBytes("UTF-8"));
                                        // Content passes through the counting stream, so its bytes
                                        // are measured in the first pass and reported as progress
                                        // in the second.
                                        fileRequestParam.writeContentTo(i, os, cancelables);
                                        os.write(CRLF.getBytes("UTF-8"));
                                    }
                                } else {
                                    Log.d(TAG, "upload file name:" + fileRequestParam.getName() + ", filename:" + fileRequestParam.getFilename(0));
                                    String contentDisposition = "Content-Disposition: form-data; name=\"" + fileRequestParam.getName() + "\"; filename=\"" + fileRequestParam.getFilename(0) + "\"";
                                    String mimeType = MimeTypeUtil.getMimeType(fileRequestParam.getFilename(0), MimeTypeUtil.APPLICATION_OCTET_STREAM);
                                    String contentType = "Content-Type: " + mimeType;

                                    os.write((HYPHENS + BOUNDARY + CRLF).getBytes("UTF-8"));
                                    os.write((contentDisposition + CRLF).getBytes("UTF-8"));
                                    os.write((contentType + CRLF).getBytes("UTF-8"));
                                    if (!MimeTypeUtil.isTextType(mimeType)) {
                                        os.write(("Content-Transfer-Encoding: binary" + CRLF).getBytes("UTF-8"));
                                    }
                                    os.write(CRLF.getBytes("UTF-8"));
                                    fileRequestParam.writeContentTo(0, os, cancelables);
                                    os.write(CRLF.getBytes("UTF-8"));
                                }
                            } else {
                                // Plain fields carry their value as UTF-8 text and have no
                                // filename.
                                String contentDisposition = "Content-Disposition: form-data; name=\"" + requestParam.getName() + "\"";
                                String contentType = "Content-Type: text/plain";

                                os.write((HYPHENS + BOUNDARY + CRLF).getBytes("UTF-8"));
                                os.write((contentDisposition + CRLF).getBytes("UTF-8"));
                                os.write((contentType + CRLF).getBytes("UTF-8"));
                                os.write(CRLF.getBytes("UTF-8"));
                                os.write(requestParam.getValue().getBytes("UTF-8"));
                                os.write(CRLF.getBytes("UTF-8"));
                            }
                        }

                        // write end
                        os.write((HYPHENS + BOUNDARY + HYPHENS).getBytes("UTF-8"));

                        if (CommonUtil.isCanceled(cancelables)) {
                            listener.onCanceled();
                            return;
                        }

                        os.flush();
                        // Only the real pass reports completion, and this is the only place 100 is
                        // sent.
                        if (streamLength != -1) {
                            listener.onUploadPercent(100);
                        }
                    } finally {
                        // Closing the counting stream does nothing, while closing the real one
                        // closes the connection's output stream; the cancel returns inside the
                        // loop also pass through here.
                        IoUtils.closeQuietly(os);
                    }
                }
            }

            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            int statusCode = conn.getResponseCode();
            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // handle error
                is = conn.getErrorStream();

                if (CommonUtil.isCanceled(cancelables)) {
                    listener.onCanceled();
                    return;
                }

                listener.onResponse(statusCode, is, cancelables);

                return;
            }

            is = conn.getInputStream();
            if (CommonUtil.isCanceled(cancelables)) {
                listener.onCanceled();
                return;
            }

            listener.onResponse(statusCode, is, cancelables);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e, cancelables);
        }
        finally {
            // Runs after the listener has returned, so the response stream is no longer in use
            // when the connection is dropped.
            if (conn != null) {
                conn.disconnect();
            }

            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Output stream wrapper that counts every byte written and, when given a listener, reports
     * progress; with a null target it only counts.
     */
    private static class UploadOutputStream extends OutputStream {
        private static final String TAG = UploadOutputStream.class.getSimpleName();

        private OutputStream mOs;
        /**
         * Expected body size and divisor for the percentage; it is -1 in the counting pass, where
         * there is no listener and no division happens.
         */
        private int mTotalSize;
        /**
         * Running total across all three write overloads; HttpPost reads it as the body length
         * after the counting pass.
         */
        private int mWriteBytesCount = 0;
        /**
         * Byte total at the last progress report, used to throttle reports.
         */
        private int mLastWriteBytesCount = 0;
        private IMultipartResponseListener mListener;

        public UploadOutputStream(OutputStream os, int totalSize, IMultipartResponseListener listener) {
            this.mOs = os;
            this.mTotalSize = totalSize;
            this.mListener = listener;
        }

        public void printContent() {

        }

        @Override
        public void write(int oneByte) throws IOException {
            if (mOs != null) {
                mOs.write(oneByte);
            }

            appendBytesCount(1);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            if (mOs != null) {
                mOs.write(buffer);
            }

            appendBytesCount(buffer.length);
        }

        @Override
        public void close() throws IOException {
            if (mOs != null) {
                mOs.close();
            }
        }

        @Override
        public void flush() throws IOException {
            if (mOs != null) {
                mOs.flush();
            }
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            if (mOs != null) {
                mOs.write(buffer, byteOffset, byteCount);
            }

            appendBytesCount(byteCount);
        }

        private void appendBytesCount(int byteCount) {
            // Counted only after the underlying write has returned, so bytes from a failed write
            // are not included.
            mWriteBytesCount += byteCount;
            if (mListener != null) {
                notifyUpdate();
            }
        }

        private void notifyUpdate() {
            Log.d(TAG, "mWriteBytesCount:" + mWriteBytesCount + ", mLastWriteBytesCount:" + mLastWriteBytesCount + ", mTotalSize:" + mTotalSize);
            // A report fires only when more than 5 percent has been written since the last one:
            // with mTotalSize 1000, 100*delta/1000 first exceeds 5 at delta 60, giving 6%, and
            // again 60 bytes later at 12%.
            long delta = mWriteBytesCount - mLastWriteBytesCount;
            if ((100*delta / mTotalSize) > 5) {
                mLastWriteBytesCount = mWriteBytesCount;
                // The 100L keeps the product in long, so bodies beyond about 21 MB (2147483647 /
                // 100 bytes) do not overflow int.
                int percent = (int) (mLastWriteBytesCount * 100L / mTotalSize);
                // Capped at 99 so progress never reaches 100 before the body has been flushed.
                mListener.onUploadPercent(Math.min(99, percent));
            }
        }
    }
}
