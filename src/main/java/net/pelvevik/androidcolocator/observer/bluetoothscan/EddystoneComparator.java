/*
 * Sort order for Eddystone sightings within one filter window, with the same rule as the other two
 * comparators.
 */
package net.pelvevik.androidcolocator.observer.bluetoothscan;

import java.util.Comparator;

import net.pelvevik.androidcolocator.messaging.EddystoneBeacon;

/**
 * Orders a window's observations for the maxObservations cap: the strongest signal first, and of
 * equal signals the latest.
 */
public final class EddystoneComparator implements Comparator<EddystoneBeacon> {
    public final BluetoothBeaconScanner scanner;

    public EddystoneComparator(BluetoothBeaconScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public int compare(EddystoneBeacon a, EddystoneBeacon b) {
        // Comparing b to a makes the order descending; Integer.compare, unlike subtraction, cannot
        // overflow.
        int byRssi = Integer.compare(b.rssi, a.rssi);
        return byRssi != 0 ? byRssi : Long.compare(b.timestamp, a.timestamp);
    }
}
