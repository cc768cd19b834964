/*
 * Sets up the main pager once on create: the festival name as title, one fragment per tab from the
 * first tab-activity file, the first tab selected, and a background sync when the user is logged
 * in to schedule sync. The tab file is found through an AssetFile keyed by app id, folder and
 * best-match language, and FileFetcher reads it from its cache. In tabs mode the drawer entries
 * also fill the options menu, each item's id being its entry index, so onCreateOptionsMenu and
 * onOptionsItemSelected must stay in step. As ScheduleCallback, it lets the schedule tab jump to
 * the lineup tab.
 */
package com.bridania.master.festtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bridania.master.LaunchManager;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.lineup.schedule.ScheduleCallback;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.SyncService;
import com.bridania.master.util.LanguageUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one tab per entry of the active app's tab-activity file, as cached by the
 * start-up tasks or else bundled with the app. In the tabs menu mode the app's menu is the options
 * menu here; in the slide-in mode it is the drawer.
 */
public class FestTabActivity extends PagerActivity implements ScheduleCallback {

    /**
     * The same name serves as the server folder and the bundled assets folder of the tab files.
     */
    public static final String TAB_ACTIVITIES_FOLDER = "tab_activities";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(PreferencesFactory.getGlobalPreferences().getFestivalName());
        // The adapter must be set before the selection, which needs pages to select.
        setPagerAdapter(new SimpleFragmentPagerAdapter(this, readTabs()));
        setSelectedNavigationIndex(0);
        // A user logged in to schedule sync gets the schedule synced in the background on start.
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            startService(new Intent(this, SyncService.class));
        }
    }

    /**
     * The My Schedule tab's lineup button shows the lineup tab.
     */
    @Override
    public void onClickLineup() {
        // A negative position means no tab shows the "lineup" screen, and then the current tab
        // stays.
        int position = mPagerAdapter.getPosition("lineup");
        if (position >= 0) {
            setSelectedNavigationIndex(position);
        }
    }

    /**
     * The tabs of the first tab-activity file: {"Tabs":[{"Title":…,"Screen":…}]}. Screens this
     * build does not have are left out.
     */
    public List<SimpleFragmentPagerAdapter.FragmentParams> readTabs() {
        List<SimpleFragmentPagerAdapter.FragmentParams> tabs = new ArrayList<>();
        List<String> fileNames = PreferencesFactory.getGlobalPreferences().getTabActivityFileNameArray();
        // With no file named, the tab list stays empty and the pager has no pages.
        if (fileNames.isEmpty()) {
            return tabs;
        }
        AssetFile assetFile = new AssetFile();
        assetFile.setAppId(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Only the first name is used; any further names in the array are ignored here.
        assetFile.setFileName(fileNames.get(0));
        assetFile.setS3FolderName(TAB_ACTIVITIES_FOLDER);
        assetFile.setAssetsFolder(TAB_ACTIVITIES_FOLDER);
        assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());
        try {
            // Any read or parse failure is caught below, keeping the tabs built so far; e.g. if
            // the third entry lacks "Screen", the first two remain.
            JSONArray tabArray = new JSONObject(FileFetcher.getCachedJsonFile(this, assetFile)).getJSONArray("Tabs");
            for (int i = 0; i < tabArray.length(); i++) {
                JSONObject tab = tabArray.getJSONObject(i);
                String screen = tab.getString("Screen");
                Class<?> cls = LaunchManager.getTabFragmentClass(screen);
                if (cls != null) {
                    // The file index i is kept even after earlier screens were skipped, so it can
                    // differ from the pager position; e.g. with entry 1 skipped, entry 2 sits at
                    // position 1 but carries 2.
                    tabs.add(new SimpleFragmentPagerAdapter.FragmentParams(cls, tab.getString("Title"), screen, i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabs;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.TABS) {
            // Each item's id and order are the drawer index, which onOptionsItemSelected uses to
            // find the entry again.
            for (int i = 0; i < mDrawerEntries.size(); i++) {
                menu.add(Menu.NONE, i, i, mDrawerEntries.get(i).title);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids outside the drawer range belong to other items and go on to the base handling.
        if (item.getItemId() >= 0 && item.getItemId() < mDrawerEntries.size()) {
            BaseActivity.startActivity(this, mDrawerEntries.get(item.getItemId()).activityClass, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
