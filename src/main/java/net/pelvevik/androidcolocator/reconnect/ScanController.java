/*
 * Hub between the scanners and the CoLocator connection. Settings go out through updateSettings to
 * every observer added with addObserver. Observations come back as messages on this class's
 * main-looper handler, and each is sent to the server under an event name chosen by Message.what.
 */
package net.pelvevik.androidcolocator.reconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.observer.ScanObserver;
import net.pelvevik.androidcolocator.observer.bluetoothscan.BluetoothBeaconScanner;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.ServiceMessage;

/**
 * Joins the scanners to the CoLocator connection: settings from the server go to every observer,
 * and the observations the observers hand to this handler go to the server. A lost connection is
 * restarted by the ReconnectManager.
 */
public final class ScanController implements Handler.Callback {
    public final CoLocator coLocator;
    public final Handler handler;
    /**
     * Copy-on-write, so updateSettings can iterate while another thread adds an observer, without
     * a ConcurrentModificationException.
     */
    public final List<ScanObserver> observers = new CopyOnWriteArrayList<>();
    public final ReconnectManager reconnectManager;

    public ScanController(Context context, CoLocator coLocator) {
        this.coLocator = coLocator;
        // Bound to the main looper with this class as callback, so every send to the server runs
        // on the main thread.
        this.handler = new Handler(Looper.getMainLooper(), this);
        new BluetoothBeaconScanner(context, this);
        this.reconnectManager = new ReconnectManager(this, context);
    }

    public void addObserver(ScanObserver observer) {
        observers.add(observer);
    }

    public void updateSettings(AndroidBeaconSettings settings) {
        for (ScanObserver observer : observers) {
            // Each message is obtained with that observer's own handler as target, and all
            // observers receive the same settings object.
            observer.getHandler().sendMessage(Message.obtain(observer.getHandler(), ServiceMessage.BT_SETTINGS_MESSAGE.code, settings));
        }
    }

    /**
     * Connects to the server again; the settings it sends on connecting restart the scanners.
     */
    public void restartScanning() {
        coLocator.connect();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MessageType.IBEACON.code) {
            coLocator.send("iBeacon", msg.obj);
        } else if (msg.what == MessageType.BLUETOOTH.code) {
            coLocator.send("bluetooth", msg.obj);
        } else if (msg.what == MessageType.EDDYSTONE.code) {
            coLocator.send("eddystone", msg.obj);
        }
        // Returning true marks every message as handled, including one whose what matches no
        // MessageType; such a message is dropped without sending.
        return true;
    }
}
