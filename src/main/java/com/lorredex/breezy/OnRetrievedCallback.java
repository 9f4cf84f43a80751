/*
 * Reports the result of an asynchronous fetch, or its failure.
 */
package com.lorredex.breezy;

public interface OnRetrievedCallback<T> {
    void onSuccess(T items);
    void onFailure();
}
