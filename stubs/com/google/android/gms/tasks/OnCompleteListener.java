/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks), which comes
 * with Play services. Told when a task finishes either way.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
