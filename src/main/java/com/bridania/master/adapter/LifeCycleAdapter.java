/*
 * Gives list adapters resume and pause hooks that the hosting screen calls to start and stop their
 * work.
 */
package com.bridania.master.adapter;

import android.widget.BaseAdapter;

/**
 * A list adapter that is told when its screen resumes and pauses, so it can start and stop work
 * such as timers or listeners. Both do nothing unless overridden.
 */
public abstract class LifeCycleAdapter extends BaseAdapter {

    public void onResume() {
    }

    public void onPause() {
    }
}
