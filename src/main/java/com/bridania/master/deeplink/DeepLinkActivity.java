/*
 * Handles a view intent by posting a DeepLinkDispatchTask with the current intent each time the
 * activity resumes. launchTarget parses the link and its id query and asks LaunchManager for the
 * screen. It falls back to FestTabActivity when parsing throws or no intent comes back, then
 * finishes, so this activity never stays on the back stack. pendingOpen is set whenever a link
 * arrives and cleared when one is launched.
 */
package com.bridania.master.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bridania.master.LaunchManager;
import com.bridania.master.festtab.FestTabActivity;

import app.deeplink.dispatch.DeepLinkDispatchTask;

/**
 * Opens the screen of the model a deep link names (an ACTION_VIEW intent with the link as its data,
 * from a push notification or another app). A link this build can't open leads to the main screen.
 */
public class DeepLinkActivity extends Activity {

    public boolean active;
    public boolean pendingOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingOpen = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the next onResume dispatch the newest link instead of the one that first
        // started the activity.
        setIntent(intent);
        pendingOpen = true;
    }

    /**
     * The target opens once the activity is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the dispatch until after onResume returns.
        new Handler().post(new DeepLinkDispatchTask(this, getIntent()));
    }

    @Override
    public void onPause() {
        active = false;
        super.onPause();
    }

    public void launchTarget(Intent intent) {
        pendingOpen = false;
        Intent target = null;
        try {
            DeepLink deepLink = new DeepLink(intent.getData());
            String id = intent.getData().getQueryParameter("id");
            // A link without an id passes 0; a non-numeric id throws and falls through to the main
            // screen.
            target = LaunchManager.getDeepLinkIntent(this, deepLink, id == null ? 0 : Long.parseLong(id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (target == null) {
            target = new Intent(this, FestTabActivity.class);
        }
        startActivity(target);
        finish();
    }
}
