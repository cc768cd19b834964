/*
 * Runs a schedule sync on every start command: ScheduleUtils.postSyncData is subscribed on a new
 * thread and its response handed to ScheduleUtils.handleSyncResponse on the main thread. Each
 * subscription is kept in a CompositeDisposable so onDestroy can cancel any still running.
 */
package com.bridania.master.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SyncService extends Service {

    public static final String TAG = "SyncService";
    public CompositeDisposable disposables;

    @Override
    public void onCreate() {
        super.onCreate();
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; no sync is started then.
        if (intent == null) {
            return Service.START_STICKY;
        }

        Disposable subscribe = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> ScheduleUtils.handleSyncResponse(response), throwable -> { });

        // Held so that onDestroy disposes of a sync still in flight.
        disposables.add(subscribe);



        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
