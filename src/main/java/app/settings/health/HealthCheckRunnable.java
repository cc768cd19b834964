/*
 * Waits until Bluetooth reports on, then runs the settings health checks, but only if the fragment
 * is still attached to an activity.
 */
package app.settings.health;

import com.bridania.master.healthcheck.SettingsHealthCheckFragment;
import com.bridania.master.util.Utils;

public class HealthCheckRunnable implements Runnable {

  public final SettingsHealthCheckFragment fragment;

  public HealthCheckRunnable(SettingsHealthCheckFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // Polls in a tight loop, and the only exit is Utils.hasBluetoothOn() returning true.
    while (true) {
      boolean bluetoothStatus = Utils.hasBluetoothOn();

      if (bluetoothStatus) {
        break;
      }
    }

    if (fragment.getActivity() != null) {
      SettingsHealthCheckFragment.runHealthChecks(fragment);
    }
  }
}
