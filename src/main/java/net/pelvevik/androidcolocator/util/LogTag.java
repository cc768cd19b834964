package net.pelvevik.androidcolocator.util;

/**
 * The parts of the library that log.
 */
public enum LogTag {
    BT_OBSERVER_TAG,
    RECONN_TAG
}
