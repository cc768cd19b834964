/*
 * Shared helpers for the schedule tests: one loads the schedule feed resource into the app
 * database, and the other polls a condition while draining the main looper.
 */
package com.bridania.master.lineup.schedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import java.util.function.BooleanSupplier;

/**
 * The schedule, discover, search and grid tests' data: schedule/feed.json holds three artists,
 * two stages, two festival days (Friday and Saturday), four events and two POIs.
 */
public class ScheduleTestData {

    public static void importFeed() {
        // Writes into the app database, so it is called after freshProcess has reset the process.
        ModelCore.getCore().updateCoreData(TestData.resource("schedule/feed.json"), DatabaseFactory.getAppDatabase(), false);
    }

    /**
     * Runs posted work until the condition holds, giving background threads time.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each an idle plus a 10 ms sleep, so roughly three seconds before
        // giving up.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }
}
