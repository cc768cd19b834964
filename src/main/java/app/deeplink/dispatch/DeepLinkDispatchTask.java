/*
 * Runnable that flags the deep-link activity as active and, if an open is pending, hands it the
 * stored intent to launch.
 */
package app.deeplink.dispatch;

import android.content.Intent;

import com.bridania.master.deeplink.DeepLinkActivity;

public class DeepLinkDispatchTask implements Runnable {

  public final DeepLinkActivity activity;
  public final Intent intent;

  public DeepLinkDispatchTask(DeepLinkActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  @Override
  public void run() {
    activity.active = true;
    if (activity.pendingOpen) {
      activity.launchTarget(intent);
    }
  }
}
