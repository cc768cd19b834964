/*
 * Turns one batch of BLE scan results into scanner reports. Each non-null result that has a scan
 * record gets a timestamp, backdated by the result's age, and is passed to
 * BluetoothBeaconScanner.reportScanResult.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.util.List;

import net.pelvevik.androidcolocator.util.BootTimeClock;

public final class BatchResultTask implements Runnable {
    public final ScanResultCallback callback;
    public final List<ScanResult> results;

    public BatchResultTask(ScanResultCallback callback, List<ScanResult> results) {
        this.callback = callback;
        this.results = results;
    }

    @Override
    public void run() {
        for (ScanResult scanResult : results) {

            // Results without a scan record are skipped because reportScanResult reads the
            // record's bytes and service data without checking for null.
            if ((scanResult != null) && (scanResult.getScanRecord() != null)) {
                // The age is elapsedRealtimeNanos minus the result's own timestamp on the same
                // base, cut to whole milliseconds. A result 2,500,999,999 ns old subtracts 2500
                // from BootTimeClock's reading.
                long ts = BootTimeClock.bootTimeMillis(callback.scanner.context) -
                        ((SystemClock.elapsedRealtimeNanos() - scanResult.getTimestampNanos()) / 1000000);
                scanResult.getRssi();
                BluetoothBeaconScanner.reportScanResult(callback.scanner, scanResult, ts);
            }
        }
    }
}
