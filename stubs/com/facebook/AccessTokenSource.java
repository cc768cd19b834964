/*
 * Stand-in for the Facebook SDK's AccessTokenSource (com.facebook), whose login host can't be had.
 * Where an AccessToken came from; tests that sign a user in name TEST_USER.
 */
package com.facebook;

/**
 * Two of the SDK's many sources.
 */
public enum AccessTokenSource {
    NONE,
    TEST_USER
}
