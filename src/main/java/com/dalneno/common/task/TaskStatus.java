/*
 * Base for a background job whose outcome is delivered on the main thread through one shared
 * Handler. Subclasses put their work in execute() and must call handleCallback to report a result;
 * nothing else triggers onSuccess.
 */
package com.dalneno.common.task;

import android.os.Handler;
import android.os.Looper;

import com.dalneno.common.exception.HttpException;

import org.json.JSONException;

/**
 * One background request, run by the task manager (a {@link BoundedTaskExecutor}) on a worker
 * thread. run() calls execute(), which hands its result to handleCallback. The callback then gets
 * onSuccess with that result, or onFailed when execute throws; both are posted to the main thread.
 */
public abstract class TaskStatus<T> implements Runnable {
    /**
     * Bound explicitly to the main looper, so posts land on the main thread whichever thread loads
     * the class or runs the task.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskCallback<T> callback;

    /**
     * Without a callback the task still runs, and its result is dropped.
     */
    public void setCallback(TaskCallback<T> callback) {
        this.callback = callback;
    }

    protected abstract void execute() throws HttpException, JSONException;

    protected void handleCallback(final T result) {
        // The callback is read once here, so the posted runnable calls the callback set at this
        // moment, even if setCallback changes it before the post runs.
        final TaskCallback<T> target = callback;
        if (target != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    target.onSuccess(result);
                }
            });
        }
    }

    /**
     * Any exception from execute, checked or not, ends up in onFailed.
     */
    @Override
    public void run() {
        // If execute() has already called handleCallback before throwing, both onSuccess and
        // onFailed are posted. Only Exception subtypes are caught; an Error passes out of run.
        try {
            execute();
        } catch (final Exception e) {
            final TaskCallback<T> target = callback;
            if (target != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onFailed(e);
                    }
                });
            }
        }
    }
}
