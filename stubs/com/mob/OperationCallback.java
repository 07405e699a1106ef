package com.mob;

/**
 * Stand-in for MobSDK (not served here): the answer to an SDK operation.
 */
public interface OperationCallback<T> {

    void onComplete(T result);

    void onFailure(Throwable t);
}
