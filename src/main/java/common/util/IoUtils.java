package common.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// ignored: nothing is left to do with the stream
			}
		}
	}

	/**
	 * 输入流到输出流的数据拷贝 带有是否停止标记
	 */
	public static long copy(InputStream is, OutputStream os, ICancelable... cancelables) throws Exception {
		long copy = 0;
		byte[] step = new byte[8192];
		// Cancellation is checked before each read of up to 8192 bytes. On cancel it returns the
		// count copied so far and still flushes.
		while (!CommonUtil.isCanceled(cancelables)) {
			int read = is.read(step);
			if (read == -1) {
				break;
			}
			copy += read;
			os.write(step, 0, read);
		}
		os.flush();
		return copy;
	}

	/**
	 * 将输入流转换成字符串 带有是否停止标记
	 */
	public static String readString(InputStream is, ICancelable... cancelables) {
		String result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
		byte[] step = new byte[8192];
		try {
			while (!CommonUtil.isCanceled(cancelables)) {
				int read = is.read(step);
				if (read == -1) {
					break;
				}
				baos.write(step, 0, read);
			}
			result = baos.toString("UTF-8");
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
