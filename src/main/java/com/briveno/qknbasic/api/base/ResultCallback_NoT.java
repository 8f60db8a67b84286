/*
 * Three-outcome callback like ResultCallback, but each method receives T directly.
 */
package com.briveno.qknbasic.api.base;

public interface ResultCallback_NoT<T> {
    void onEntitySuccess(T result);

    void onEntityError(T result);

    void onException(T result);
}
