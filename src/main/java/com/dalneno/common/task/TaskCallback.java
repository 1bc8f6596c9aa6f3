/*
 * Receives a task's outcome: the result on success, or the exception that stopped it.
 */
package com.dalneno.common.task;

/**
 * Result of a {@link TaskStatus}. Both methods are called on the main thread, so they may touch
 * views.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onFailed(Exception e);
}
