/*
 * The ScanController reaches each observer only through getHandler, posting settings to it.
 */
package net.pelvevik.androidcolocator.observer;

import android.os.Handler;

/**
 * A scanner registered on the ScanController: it takes ServiceMessage messages on its handler.
 */
public interface ScanObserver {

    Handler getHandler();

    void stopScanning();
}
