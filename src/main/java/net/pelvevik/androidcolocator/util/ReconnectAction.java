/*
 * toString puts the package name in front of the constant's name, so renaming ACTION_RECONNECT
 * changes the broadcast action.
 */
package net.pelvevik.androidcolocator.util;

/**
 * Broadcast actions of the library; toString gives the intent action.
 */
public enum ReconnectAction {
    ACTION_RECONNECT;

    @Override
    public String toString() {
        return "net.pelvevik.androidcolocator." + name();
    }
}
