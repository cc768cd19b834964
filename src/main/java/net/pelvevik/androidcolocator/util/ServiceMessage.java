/*
 * Codes overlap MessageType's; these are read by the observers' handlers, MessageType's by the
 * ScanController's.
 */
package net.pelvevik.androidcolocator.util;

/**
 * The messages a scan observer's handler takes, by Message.what: new settings (the obj), stop the
 * Bluetooth scan, stop everything.
 */
public enum ServiceMessage {
    BT_SETTINGS_MESSAGE(1),
    STOP_BT(2),
    STOP_ALL(3);

    public final int code;

    ServiceMessage(int code) {
        this.code = code;
    }
}
