/*
 * Immutable iBeacon region from the settings; the UUID stays a String here, while major and minor
 * are boxed so either can be left null.
 */
package net.pelvevik.androidcolocator.messaging;

/**
 * An iBeacon region of the settings: a UUID, optionally narrowed to a major and a minor.
 */
public final class BeaconRegion {
    public final String UUID;
    public final Integer major;
    public final Integer minor;

    public BeaconRegion(String uuid, Integer major, Integer minor) {
        this.UUID = uuid;
        this.major = major;
        this.minor = minor;
    }
}
