/*
 * Runs package updates on one static single-thread executor: enqueueWork queues a task that calls
 * onHandleWork and then broadcasts the end, so runs never overlap and a broadcast follows each
 * run. onHandleWork blocks that worker thread on the download, imports a successful, non-empty
 * response into the database of the requested app, then refreshes event alerts.
 */
package com.bridania.master.packager;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.LanguageUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Downloads an app's package feed and imports it into that app's database. Work is queued and runs
 * one request at a time in the background; each end is announced through PackageBroadcastManager.
 */
public class PackageService {

    public static final String EXTRA_APP_ID = "APP_ID";

    public static final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static void enqueueWork(Context context, final Intent work) {
        final Context appContext = context.getApplicationContext();
        queue.execute(() -> {
            onHandleWork(work);
            // Runs even when the work failed, because onHandleWork catches its exceptions itself.
            PackageBroadcastManager.onFinished(appContext);
        });
    }

    /**
     * A failed download imports nothing, so the first run stays unmarked.
     */
    public static void onHandleWork(Intent work) {
        // An intent without APP_ID uses app id 0.
        int appId = work.getIntExtra(EXTRA_APP_ID, 0);
        try {
            Response<String> response = FestApiClient.getInstance()
                    .downloadPackage(appId, LanguageUtils.getBestMatchLanguage())
                    .blockingGet();
            if (response.isSuccessful() && response.body() != null) {
                // The body string is turned back into UTF-8 bytes for the stream that
                // updateCoreData reads.
                ModelCore.getCore().updateCoreData(new ByteArrayInputStream(response.body().getBytes(StandardCharsets.UTF_8)),
                        DatabaseFactory.getAppDatabase(appId), false);
                // Event alerts follow their events to new start times.
                Alert.updateEventAlerts();
            }
        } catch (Exception e) {
            // Failures are only printed; nothing here retries the download.
            e.printStackTrace();
        }
    }
}
