/*
 * Immutable record of one iBeacon sighting, filled in through its Builder and sent as a
 * MessageType.IBEACON observation. IBeaconComparator unboxes rssi and timestamp, so a beacon built
 * without either cannot be sorted.
 */
package net.pelvevik.androidcolocator.messaging;

import okio.ByteString;

/**
 * An iBeacon seen: its UUID (16 bytes), major and minor, the signal strength and when (ms).
 */
public final class IBeacon {
    /**
     * Raw UUID bytes, unlike the String UUID of a BeaconRegion, so matching a sighting against a
     * region needs a conversion between the two.
     */
    public final ByteString uuid;
    public final Integer major;
    public final Integer minor;
    public final Integer rssi;
    public final Long timestamp;

    public IBeacon(Builder builder) {
        this.uuid = builder.uuid;
        this.major = builder.major;
        this.minor = builder.minor;
        this.rssi = builder.rssi;
        this.timestamp = builder.timestamp;
    }

    public static final class Builder {
        public ByteString uuid;
        public Integer major;
        public Integer minor;
        public Integer rssi;
        public Long timestamp;

        public Builder uuid(ByteString uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * major and minor are boxed from int; any unset one stays null.
         */
        public Builder major(int major) {
            this.major = major;
            return this;
        }

        public Builder minor(int minor) {
            this.minor = minor;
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

        public IBeacon build() {
            return new IBeacon(this);
        }
    }
}
