/*
 * Bridges the platform scan callback to the scanner's handler, so no result is processed on the
 * callback's own thread.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * Results of the unfiltered scan, each reported as a plain Bluetooth device on the scanner's
 * thread.
 */
public final class NonBeaconScanCallback extends ScanCallback {
    public final BluetoothBeaconScanner scanner;

    public NonBeaconScanCallback(BluetoothBeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        scanner.handler.post(new NonBeaconResultTask(this, result));
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // A batch is split into one task per result, unlike ScanResultCallback, which posts the
        // whole list as one task.
        for (ScanResult result : results) {
            scanner.handler.post(new NonBeaconResultTask(this, result));
        }
    }
}
