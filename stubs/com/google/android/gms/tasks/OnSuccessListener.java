/*
 * Stand-in for Google Play services' OnSuccessListener (com.google.android.gms.tasks), which comes
 * with Play services. Told the result of a task that succeeded.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
