/*
 * Bridges the filtered beacon scan to the scanner's handler, so all result handling runs on that
 * handler's thread in posting order.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

import net.pelvevik.androidcolocator.util.DebugLog;

/**
 * Results of the beacon scan, handed to the scanner's thread to be parsed and reported.
 */
public final class ScanResultCallback extends ScanCallback {
    public final BluetoothBeaconScanner scanner;

    public ScanResultCallback(BluetoothBeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        scanner.handler.post(new SingleResultTask(this, result));
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        scanner.handler.post(new BatchResultTask(this, results));
    }

    @Override
    public void onScanFailed(int errorCode) {
        // A failed scan is only logged, and only while debugging is on.
        DebugLog.log();
    }
}
