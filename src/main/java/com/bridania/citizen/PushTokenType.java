/*
 * Each constant's name is the type string postPushToken sends to the citizen server.
 */
package com.bridania.citizen;

/**
 * The push services a device token can belong to.
 */
public enum PushTokenType {
    GCM
}
