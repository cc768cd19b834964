/*
 * Hosts a three-tab pager: the QR code tab, a web page tab and the fan scan tab. createAdapter
 * builds the tab list, which onCreate installs before selecting selectedTab. The QR tab's register
 * button reaches registerNowButton through FishQrTab.Callback and moves the pager to the web tab.
 */
package com.fenverio.aspen.fish;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.fenverio.aspen.DefaultPreferences;
import com.fenverio.aspen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FishTabActivity extends PagerActivity implements FishQrTab.Callback {

    public SimpleFragmentPagerAdapter mAdapter;
    public SocialSpinnerFragment currentSpinnerFragment;
    /**
     * Index of the tab to show; starts on the QR tab and becomes 1 after registerNowButton.
     */
    public int selectedTab = 0;

    public SimpleFragmentPagerAdapter createAdapter() {
        List<SimpleFragmentPagerAdapter.FragmentParams> params = new ArrayList<>();
        Map<Integer, SimpleFragmentPagerAdapter.FragmentParams> paramsMap = new HashMap<>();

        Bundle myEventWebUrl = new Bundle();
        // The web fragment appends the device id after the trailing "deviceId=".
        String myEventUrl = DefaultPreferences.serverUrl("https://events.example/brand/5d078ddd37548a4fc41550f9/event/5dcdca3879fdde4de4bce5ac/utilities/device-linking?deviceId=");
        myEventWebUrl.putString("webview_url", myEventUrl);

        // Keys double as tab positions; the loop below adds them in key order.
        int qr = 0;
        int web = 1;
        int fanscan = 2;

        paramsMap.put(qr, new SimpleFragmentPagerAdapter.FragmentParams(FishQrTab.class,
                getString(R.string.all_access_code_title),
                getString(R.string.all_access_code_title),
                0));

        paramsMap.put(web, new SimpleFragmentPagerAdapter.FragmentParams(FishWebFragment.class,
                getString(R.string.my_experience_title),
                getString(R.string.my_experience_title),
                myEventWebUrl, 1));

        // The fan scan tab receives the same URL bundle as the web tab.
        paramsMap.put(fanscan, new SimpleFragmentPagerAdapter.FragmentParams(FishFanScanLandingFragment.class,
                getString(R.string.fan_scan_title),
                getString(R.string.fan_scan_title),
                myEventWebUrl, 2));

        // The loop reads keys 0 up to size minus one, so keys must be contiguous from 0; with keys
        // 0, 1 and 2 and size 3 all three tabs are added in that order, while a gap would drop the
        // highest key.
        for (int i = 0; i < paramsMap.size(); i++) {
            SimpleFragmentPagerAdapter.FragmentParams fragmentParams = paramsMap.get(i);
            if (fragmentParams != null) {
                params.add(fragmentParams);

            }
        }

        if (params.size() == 1){
            //if there is only 1 tab, don't even bother to show the tab.
            mTabLayout.setVisibility(View.GONE);
        }
        return new SimpleFragmentPagerAdapter(this, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = createAdapter();
        setPagerAdapter(mAdapter);
        setTitle(getString(R.string.register_to_win_title));

        setDefaultTab();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void trackPageView(int position) {
        // Spinner fragments get start and stop tracking as they come and go, with the previous one
        // stopped first; other pages use the base tracking.
        Fragment frag = mAdapter.getItem(position);
        if (frag instanceof SocialSpinnerFragment) {
            if (currentSpinnerFragment != null) {
                currentSpinnerFragment.stopTracking();
            }
            currentSpinnerFragment = (SocialSpinnerFragment) frag;
            currentSpinnerFragment.startTracking();
        } else {
            super.trackPageView(position);
        }

    }

    @Override
    public void registerNowButton() {
        // Position 1 is the web tab added in createAdapter.
        selectedTab = 1;
        setSelectedNavigationIndex(selectedTab);
    }

    public void setDefaultTab(){
        setSelectedNavigationIndex(selectedTab);
    }
}
