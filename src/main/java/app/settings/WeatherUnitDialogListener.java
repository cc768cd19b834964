/*
 * Saves the weather unit chosen in a dialog to the global preferences. Index 0 turns Celsius off,
 * and any other value, including negative button codes, turns it on.
 */
package app.settings;

import android.content.DialogInterface;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;

public class WeatherUnitDialogListener implements DialogInterface.OnClickListener {
    public WeatherUnitDialogListener(SettingsFragment fragment) {}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            PreferencesFactory.getGlobalPreferences().setWeatherCelsius(false);
        } else {
            PreferencesFactory.getGlobalPreferences().setWeatherCelsius(true);
        }
    }
}
