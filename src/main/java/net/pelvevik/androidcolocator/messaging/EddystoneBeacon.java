/*
 * Immutable record of one Eddystone sighting, filled in through its Builder and sent as a
 * MessageType.EDDYSTONE observation. Each build() makes a new object from the builder's current
 * fields, so one builder can serve several beacons if the differing fields are set again.
 */
package net.pelvevik.androidcolocator.messaging;

import okio.ByteString;

/**
 * An Eddystone beacon seen: its UID or EID, address, signal strength, calibrated power (tx) and
 * when (ms).
 */
public final class EddystoneBeacon {
    /**
     * Holds the UID or EID bytes as received; both kinds share this one field.
     */
    public final ByteString eid;
    public final ByteString mac;
    public final Integer rssi;
    public final Long timestamp;
    public final Integer tx;

    public EddystoneBeacon(Builder builder) {
        this.eid = builder.eid;
        this.mac = builder.mac;
        this.rssi = builder.rssi;
        this.timestamp = builder.timestamp;
        this.tx = builder.tx;
    }

    public static final class Builder {
        public ByteString eid;
        public ByteString mac;
        public Integer rssi;
        public Long timestamp;
        public Integer tx;

        public Builder eid(ByteString eid) {
            this.eid = eid;
            return this;
        }

        public Builder mac(ByteString mac) {
            this.mac = mac;
            return this;
        }

        public Builder rssi(int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * tx holds the calibrated power and is kept apart from the measured rssi.
         */
        public Builder tx(int tx) {
            this.tx = tx;
            return this;
        }

        public EddystoneBeacon build() {
            return new EddystoneBeacon(this);
        }
    }
}
