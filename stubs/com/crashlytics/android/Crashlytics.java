/*
 * Stand-in for Crashlytics (com.crashlytics.android), which is not served and whose host can't be
 * had. A Fabric kit that reports nothing: Fabric.with only logs that it was given.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty, unlike the SDK's kit, which reports crashes.
 */
public class Crashlytics extends Kit {
}
