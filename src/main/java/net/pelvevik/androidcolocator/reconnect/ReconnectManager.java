/*
 * Schedules scan restarts with growing delays after failures and gives up after a long outage.
 * scheduleReconnect posts a restart on the handler for short delays, or sets a wakeup alarm whose
 * broadcast reaches ReconnectReceiver, which posts the same restart. firstFailureTime,
 * outageNotified and backoffDelayMs are shared by these paths, and cancelReconnect resets them
 * once scanning recovers. The constructor creates a plain Handler, so the manager must be built on
 * a thread with a Looper.
 */
package net.pelvevik.androidcolocator.reconnect;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.observer.ScanObserver;
import net.pelvevik.androidcolocator.util.DebugLog;
import net.pelvevik.androidcolocator.util.ReconnectAction;

public final class ReconnectManager {
    public final ScanController scanController;
    public final Context context;

    public final AlarmManager alarmManager;

    public final Handler handler;
    public final ReconnectReceiver receiver;
    /**
     * Wall-clock time of the first failure since the last cancelReconnect; null means no failure
     * is being tracked.
     */
    public Long firstFailureTime;

    /**
     * Set once all observers have been stopped for this outage, so the give-up step runs at most
     * once until cancelReconnect.
     */
    public boolean outageNotified = false;
    public boolean reconnectPending = false;

    /**
     * Delay in ms for the next scheduleReconnect; it starts at 1000 and grows after each call.
     */
    public int backoffDelayMs = (int) DEFAULT_BACKOFF;

    public ReconnectManager(ScanController scanController, Context context) {
        this.scanController = scanController;
        this.context = context;

        // Handler() binds to the constructing thread's Looper; cancelReconnect clears this same
        // handler.
        this.handler = new Handler();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.receiver = new ReconnectReceiver();

        // The receiver listens for the action that the reconnect alarm's intent carries.
        context.registerReceiver(receiver, new IntentFilter(ReconnectAction.ACTION_RECONNECT.toString()));
    }

    /**
     * Handles the alarm broadcast: posts the restart to the handler, starts failure tracking if
     * needed and applies the give-up rule.
     */
    public final class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.log();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    reconnectPending = false;
                    scanController.restartScanning();
                }
            });

            DebugLog.log();

            if (firstFailureTime == null) {
                DebugLog.log();
                firstFailureTime = System.currentTimeMillis();
            }

            // Once more than 24 h have passed since firstFailureTime, every registered observer is
            // told to stop scanning.
            if (!outageNotified && (System.currentTimeMillis() - firstFailureTime) > MAX_GIVE_UP_TIME) {
                for (ScanObserver observer : scanController.observers) {
                    observer.stopScanning();
                }
                outageNotified = true;
            }
        }
    }

    /**
     * Set a timer to restart scanning at some point in the future.
     * The delay grows by DELAY_MULTIPLIER on every call, up to MAX_BACKOFF.
     */
    public void scheduleReconnect() {
        DebugLog.log();

        if (firstFailureTime == null) {
            firstFailureTime = System.currentTimeMillis();
        }

        reconnectPending = true;

        // Short delays go through the handler, longer ones through the alarm manager
        boolean useHandler = backoffDelayMs < 2000;
        // A handler whose looper thread has died cannot run the post, so even a short delay then
        // goes through the alarm.
        if (useHandler && (handler == null || handler.getLooper() == null ||
                !handler.getLooper().getThread().isAlive())) {
            DebugLog.log();
            useHandler = false;
        }

        if (useHandler) {
            DebugLog.log();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reconnectPending = false;
                    scanController.restartScanning();
                }
            }, backoffDelayMs);
        } else {
            try {
                DebugLog.log();

                Intent intent = new Intent(ReconnectAction.ACTION_RECONNECT.toString());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                // Cancelling first leaves at most one reconnect alarm pending for this intent.
                alarmManager.cancel(pendingIntent);
                // ELAPSED_REALTIME_WAKEUP counts from boot, is unaffected by wall-clock changes
                // and wakes the device.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backoffDelayMs, pendingIntent);
            } catch (Exception e) {
                DebugLog.log();
            }
        }

        // Starting from 1000 the delays run 1200, 1440, 1728, then 2073 (the cast truncates
        // 2073.6), so the fifth call is the first to use the alarm. The cap is 3,600,000 ms.
        backoffDelayMs = (int) Math.min(backoffDelayMs * DELAY_MULTIPLIER, MAX_BACKOFF);
    }

    public void cancelReconnect() {
        DebugLog.log();

        if (alarmManager != null) {
            Intent intent = new Intent(ReconnectAction.ACTION_RECONNECT.toString());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
        }

        if (handler != null) {
            // Drops every pending handler restart, including those posted by the receiver.
            handler.removeCallbacksAndMessages(null);
        }

        // A recovery starts the backoff and the give-up time afresh.
        backoffDelayMs = (int) DEFAULT_BACKOFF;
        firstFailureTime = null;
        outageNotified = false;
    }

    private static final int REQUEST_CODE = 0;

    private static final long DEFAULT_BACKOFF = 1000L;
    private static final long MAX_BACKOFF = 3600000L; // 1 hour
    private static final long MAX_GIVE_UP_TIME = 86400000L; // 24h
    private static final float DELAY_MULTIPLIER = 1.2f;
}
