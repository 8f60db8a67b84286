/*
 * Adds transfer progress, as bytes written out of the total size, to the result callback.
 */
package common.http;

public interface IApiProCallback<T> extends IApiCallback<T> {
	public void onProgress(int bytesWritten, int totalSize);
}
