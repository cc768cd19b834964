/*
 * Reports one BLE scan result to BluetoothBeaconScanner.reportScanResult with a timestamp on the
 * BootTimeClock base, backdated by how long ago the platform saw the advertisement.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.util.BootTimeClock;

public final class SingleResultTask implements Runnable {
    public final ScanResultCallback callback;
    public final ScanResult result;

    public SingleResultTask(ScanResultCallback callback, ScanResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Integer division drops sub-millisecond parts, so a result 999,999 ns old is not
        // backdated at all.
        long ts = BootTimeClock.bootTimeMillis(callback.scanner.context) -
                ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000);
        result.getRssi();
        BluetoothBeaconScanner.reportScanResult(callback.scanner, result, ts);
    }
}
