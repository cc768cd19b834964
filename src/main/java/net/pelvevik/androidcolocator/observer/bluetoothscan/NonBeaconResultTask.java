/*
 * Forwards one result from the unfiltered scan to BluetoothBeaconScanner.reportBluetooth with its
 * RSSI, raw record bytes, device address and a timestamp backdated by the result's age.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.util.BootTimeClock;

public final class NonBeaconResultTask implements Runnable {
    public final NonBeaconScanCallback callback;
    public final ScanResult result;

    public NonBeaconResultTask(NonBeaconScanCallback callback, ScanResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // The age is elapsedRealtimeNanos minus getTimestampNanos, divided down to whole
        // milliseconds and subtracted from BootTimeClock's current reading.
        long ts = BootTimeClock.bootTimeMillis(callback.scanner.context) -
                ((SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000);
        BluetoothBeaconScanner.reportBluetooth(callback.scanner, result.getRssi(),
                result.getScanRecord().getBytes(), result.getDevice().getAddress(), ts);
    }
}
