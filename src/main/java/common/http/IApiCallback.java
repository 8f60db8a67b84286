/*
 * Receives an API call's outcome as a Result through onSuccess or onError.
 */
package common.http;

import common.http.entry.Result;

public interface IApiCallback<T> {
	public void onSuccess(Result<T> result);

	public void onError(Result<T> result);

}
