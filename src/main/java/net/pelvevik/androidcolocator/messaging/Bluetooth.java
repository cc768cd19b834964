/*
 * Immutable record of one plain Bluetooth LE sighting, filled in through its Builder and handed to
 * the ScanController as a MessageType.BLUETOOTH observation. The constructor reads the builder's
 * fields once, so later builder changes do not reach an object already built, though the scanData
 * list itself is shared, not copied.
 */
package net.pelvevik.androidcolocator.messaging;

import java.util.List;

import okio.ByteString;

/**
 * Any Bluetooth LE device seen: its address, the signal strength, when (ms) and the raw
 * advertisement.
 */
public final class Bluetooth {
    public final ByteString mac;
    public final Integer rssi;
    public final Long timestamp;
    public final List<ByteString> scanData;

    public Bluetooth(Builder builder) {
        this.mac = builder.mac;
        this.rssi = builder.rssi;
        this.timestamp = builder.timestamp;
        this.scanData = builder.scanData;
    }

    public static final class Builder {
        public ByteString mac;
        public Integer rssi;
        public Long timestamp;
        public List<ByteString> scanData;

        public Builder mac(ByteString mac) {
            this.mac = mac;
            return this;
        }

        /**
         * Setters take primitives and box them; a field whose setter is never called stays null.
         */
        public Builder rssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder scanData(List<ByteString> scanData) {
            this.scanData = scanData;
            return this;
        }

        public Bluetooth build() {
            return new Bluetooth(this);
        }
    }
}
