package com.bridania.master;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import java.io.InputStream;

/**
 * Test helper: each Robolectric test gets a fresh application and files folder, so the databases the
 * process keeps open are dropped before it; feeds are read from src/test/resources.
 */
public class TestData {

    public static void freshProcess() {
        DatabaseFactory.appDatabases.clear();
        DatabaseFactory.userDatabase = null;
        DatabaseFactory.globalDatabase = null;
        DatabaseFactory.proximityDatabase = null;
        ModelCore.purgeCache();
    }

    public static InputStream resource(String name) {
        return TestData.class.getResourceAsStream("/" + name);
    }
}
