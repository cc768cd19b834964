/*
 * Codes 1 to 3 repeat those of ServiceMessage; the two sets are told apart by which handler
 * receives them.
 */
package net.pelvevik.androidcolocator.util;

/**
 * The observations a scanner hands to the ScanController's handler, by Message.what.
 */
public enum MessageType {
    IBEACON(1),
    BLUETOOTH(2),
    EDDYSTONE(3);

    public final int code;

    MessageType(int code) {
        this.code = code;
    }
}
