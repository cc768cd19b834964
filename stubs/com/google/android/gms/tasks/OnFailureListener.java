/*
 * Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks), which comes
 * with Play services. Told the exception of a task that failed.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
