/*
 * Receives a Result<T> through one of three outcomes: success, entity error or exception.
 */
package com.briveno.qknbasic.api.base;

import common.http.entry.Result;

public interface ResultCallback<T> {
    void onEntitySuccess(Result<T> result);

    void onEntityError(Result<T> result);

    void onException(Result<T> result);
}
