/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which comes with Play
 * services. A task the stand-ins hand back already finished, with a result or an exception; each
 * listener added is called on the main looper, as the real default executor does.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            // A failed task throws IllegalStateException here, while Play services throws
            // RuntimeExecutionException around the failure.
            throw new IllegalStateException("the task failed", exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            MAIN.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            MAIN.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
