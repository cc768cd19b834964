/*
 * Builds one frame for every screen: onCreate inflates the drawer layout, wires an
 * ActionBarDrawerToggle to the toolbar, fills the drawer from getDrawerEntries, and turns the
 * drawer on or off by menu mode. The setContentView overrides then place each screen's layout in
 * the content frame. Whenever that content, or a toolbar passed to setSupportActionBar, brings a
 * toolbar of its own, the base toolbar is hidden. Home-button clicks go to the toggle first and to
 * back navigation otherwise, and back closes an open drawer before leaving.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every screen inside the navigation drawer layout: a toolbar set as the support action bar,
 * the screen's content in R.id.content_frame below it, and the drawer list of menu entries.
 * setContentView puts a screen's layout into the content frame, so R.id.content_frame is there for
 * screens that set no layout of their own.
 */
public class BaseActivity extends AnalyticActivity {

    /** One drawer row: its title and the activity it opens. */
    public static class DrawerEntry {
        /**
         * Shown as the row text through toString.
         */
        public final CharSequence title;
        /**
         * Compared with isInstance on click, so a subclass of it also counts as the current
         * screen.
         */
        public final Class<?> activityClass;

        public DrawerEntry(CharSequence title, Class<?> activityClass) {
            this.title = title;
            this.activityClass = activityClass;
        }

        @Override
        public String toString() {
            // ArrayAdapter draws each row with toString; a null title shows as "null".
            return String.valueOf(title);
        }
    }

    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    public FrameLayout mContentFrame;
    public Toolbar mToolbar;
    public ActionBarDrawerToggle mDrawerToggle;
    public List<DrawerEntry> mDrawerEntries;
    /**
     * Starts false, so the setSupportActionBar call in onCreate doesn't sync the toggle;
     * setDrawerAllEnabled then sets the real value.
     */
    public boolean mDrawerEnabled;

    /**
     * Starts cls from the given activity. With clearTop, an instance of cls already in the task is
     * brought back to the front instead of stacking a second one.
     */
    public static void startActivity(Activity activity, Class<?> cls, boolean clearTop) {
        Intent intent = new Intent(activity, cls);
        if (clearTop) {
            // CLEAR_TOP removes the activities above an existing instance, and SINGLE_TOP lets
            // that instance receive the intent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super to set the frame layout itself; this must come before the lookups below, and
        // the content frame must be found before any screen layout is placed.
        super.setContentView(R.layout.base_activity);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        mContentFrame = findViewById(R.id.content_frame);
        mToolbar = findViewById(R.id.base_toolbar);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.getDrawerArrowDrawable().setColor(ThemeManager.getActionBarTextColor(this));
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Placed after the toggle is built and mToolbar is found, so the override sees the base
        // toolbar and doesn't hide it.
        setSupportActionBar(mToolbar);

        // Kept in a field so a clicked row's position can be mapped back to its entry.
        mDrawerEntries = getDrawerEntries();
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDrawerEntries));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerEntryClicked(mDrawerEntries.get(position));
            }
        });

        // The slide-in menu mode is the one with a drawer; screens may still switch it either way.
        setDrawerAllEnabled(PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN);
    }

    /**
     * The drawer's menu entries in display order. The app's menu is filled in here.
     */
    public List<DrawerEntry> getDrawerEntries() {
        return LaunchManager.getMenuEntries(this);
    }

    /**
     * Closes the drawer and opens the entry's screen, unless it is this screen.
     */
    public void onDrawerEntryClicked(DrawerEntry entry) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Clicking the entry for the current screen only closes the drawer.
        if (!entry.activityClass.isInstance(this)) {
            startActivity(this, entry.activityClass, true);
        }
    }

    /**
     * Turns the drawer on or off as a whole: the swipe from the edge and the toolbar's drawer
     * button. When off, the toolbar's home button goes back.
     */
    public void setDrawerAllEnabled(boolean enabled) {
        mDrawerEnabled = enabled;
        if (!enabled) {
            // Closes at once, without animation, before the lock takes effect.
            mDrawerLayout.closeDrawer(GravityCompat.START, false);
        }
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ActionBar actionBar = getSupportActionBar();
        // Up is only switched on here; turning the drawer off leaves the home button's display as
        // it was.
        if (enabled && actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // With the indicator off, the toggle doesn't take home clicks, so onOptionsItemSelected
        // sends them to onBackPressed.
        mDrawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /**
     * A screen that sets its own toolbar as the action bar hides the base toolbar; the drawer
     * button follows to the new bar.
     */
    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // Any other toolbar hides the base one, and so does passing null, since null differs from
        // mToolbar.
        if (mToolbar != null && toolbar != mToolbar) {
            mToolbar.setVisibility(View.GONE);
        }
        // The drawer button is re-synced onto the new bar only while the drawer is enabled.
        if (mDrawerToggle != null && mDrawerEnabled) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            mDrawerToggle.syncState();
        }
    }

    /**
     * Puts the layout into the content frame, below the toolbar and beside the drawer. A layout
     * with a toolbar of its own hides the base toolbar.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Before onCreate has found the frame, the layout goes in as the activity's whole content.
        if (mContentFrame == null) {
            super.setContentView(layoutResID);
            return;
        }
        // Clearing first makes a second call replace the screen's content rather than stacking on
        // top of it.
        mContentFrame.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContentFrame, true);
        hideBaseToolbarIfContentHasOne();
    }

    @Override
    public void setContentView(View view) {
        if (mContentFrame == null) {
            super.setContentView(view);
            return;
        }
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
        hideBaseToolbarIfContentHasOne();
    }

    /**
     * Nothing in this class makes the base toolbar visible again once it is hidden.
     */
    public final void hideBaseToolbarIfContentHasOne() {
        if (containsToolbar(mContentFrame)) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * A depth-first search that stops at the first Toolbar; a null view or a non-group leaf
     * returns false.
     */
    public static boolean containsToolbar(View view) {
        if (view instanceof Toolbar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsToolbar(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Synced after restore so the indicator matches whether the drawer came back open or
            // closed.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the drawer is enabled, the toggle takes the home click and opens or closes the
        // drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an open drawer first.
     */
    @Override
    public void onBackPressed() {
        // The null check covers calls made before onCreate has found the layout.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
