/*
 * Receives an async task's outcome: a result of type T, or an exception.
 */
package com.mivivel.common.task;

public interface TaskCallback<T> {

    void onSuccess(T t);

    void onFailed(Exception e);
}
