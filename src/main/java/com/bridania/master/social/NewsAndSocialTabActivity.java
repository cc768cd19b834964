/*
 * Builds a tabbed pager of notifications, news, social links, FAQ, web and photo pages from the
 * active app and social preferences, placing each tab by its configured sort order. onCreate sets
 * the action bar logo or title, then calls createAdapter, hands the result to the pager with
 * setPagerAdapter, and calls setDefaultTab to select the tab named by the selected_tab extra, with
 * NEWS as the fallback. trackPageView lets tabs holding a SocialSpinnerFragment do their own
 * tracking and keeps one of them started at a time. onClickShare handles share taps on news items.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.news.NewsAdapter;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Tabbed screen showing news, notifications, social pages, FAQ and configured web content.
 */
public class NewsAndSocialTabActivity extends PagerActivity {

    /**
     * Intent extra key whose value is a SocialTab enum name. createIntentForTab writes it and
     * setDefaultTab reads it.
     */
    public static final String EXTRA_SELECTED_TAB = "selected_tab";

    /**
     * Captured once when the class loads. getTabSortOrder reads through this copy, while
     * createAdapter fetches the active preferences again on each call.
     */
    public static final AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();

    /**
     * Assigned in onCreate. setDefaultTab and trackPageView both read it, so they depend on
     * onCreate having run.
     */
    public SimpleFragmentPagerAdapter mAdapter;

    /**
     * The spinner fragment that last had startTracking called. It is kept so that tracking can be
     * stopped when another spinner tab is shown.
     */
    public SocialSpinnerFragment currentSpinnerFragment;

    /**
     * Creates new intent with the default selected tab
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NewsAndSocialTabActivity.class);
    }

    /**
     * Creates new intent with the selected tab defined in the passed in enum
     */
    public static Intent createIntentForTab(Context context, AppPreferences.SocialTab tab) {
        // Stores the enum name, which is also the tag given to each tab's FragmentParams, so
        // setDefaultTab can find the tab's position by that name.
        return createIntent(context).putExtra(EXTRA_SELECTED_TAB, tab.name());
    }
    
    /**
     * The value is both the tab's sort key and its key in createAdapter's map. Two tabs with the
     * same value collide, and the later put replaces the earlier one.
     */
    public final int getTabSortOrder(AppPreferences.SocialTab tab) {
        return appPreferences.getSocialTabSort(tab);
    }

    /**
     * Collects one FragmentParams per enabled tab in a map keyed by sort order and flattens it
     * into ascending order. As a side effect it may hide mTabLayout.
     */
    public SimpleFragmentPagerAdapter createAdapter() {

        AppPreferences mAppPreferences = PreferencesFactory.getActiveAppPreferences();

        //list of fragment params
        List<SimpleFragmentPagerAdapter.FragmentParams> params = new ArrayList<>();
        //map from sort order to fragment params
        HashMap<Integer, SimpleFragmentPagerAdapter.FragmentParams> orderedParams = new HashMap<>();


        // Check if notifications section is enabled
        if(mAppPreferences.includeNotificationsSection()){
            // The sort order is looked up twice: once as the map key and once stored inside the
            // params.
            orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.NOTIFICATIONS),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                    NotificationsFragment.class,
                    getResources().getString(R.string.notifications_title),
                            AppPreferences.SocialTab.NOTIFICATIONS.name(),
                            getTabSortOrder(AppPreferences.SocialTab.NOTIFICATIONS)));
            }
        
        // Always display the Festival News Section
        orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.NEWS), new SimpleFragmentPagerAdapter.FragmentParams(
                OfficialNewsFragment.class,
                getString(R.string.social_title_news),
                AppPreferences.SocialTab.NEWS.name(),
                getTabSortOrder(AppPreferences.SocialTab.NEWS)
        ));

        // Add Social Pages tab if configured
        if(!mAppPreferences.isSocialDisabledInSocial()){
            // SOCIAL shows SocialLandingFragment unless it is disabled in preferences.
            orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.SOCIAL), new SimpleFragmentPagerAdapter.FragmentParams(
                    SocialLandingFragment.class,
                    getString(R.string.social_title_social),
                    AppPreferences.SocialTab.SOCIAL.name(),
                    getTabSortOrder(AppPreferences.SocialTab.SOCIAL)
            ));
        }

        // Add FAQ tab if configured
        if(!mAppPreferences.isFaqDisabledInSocial()){
            // All three FAQ variants share the FAQ tag and sort key, and the branches are
            // exclusive, so at most one FAQ tab is added.
            if (!mAppPreferences.isFaqWebview()) {
                // Use Native FAQ
                int numFaqs = ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase()).size();
                // Counts every FAQ row in the database. When there are none, a placeholder
                // fragment still fills the FAQ tab.
                if (numFaqs > 0) {
                    Bundle bundle = new Bundle();
                    Intent intent = getIntent();
                    // The launching intent can narrow the FAQ list to one category. The value -1
                    // means no filter, and then the bundle stays empty.
                    long faqCategoryId = intent.getLongExtra("FAQ_CAT_FILTER", -1L);
                    if (faqCategoryId != -1L){
                        bundle.putLong("FAQ_CAT_FILTER", faqCategoryId);
                    }
                    orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.FAQ), new SimpleFragmentPagerAdapter.FragmentParams(
                            FaqCategoriesFragment.class,
                            getString(R.string.social_title_faq),
                            AppPreferences.SocialTab.FAQ.name(),
                            bundle,
                            getTabSortOrder(AppPreferences.SocialTab.FAQ)
                            ));
                } else {
                    // The placeholder gets an empty bundle, so it receives no arguments.
                    Bundle bundle = new Bundle();
                    orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.FAQ), new SimpleFragmentPagerAdapter.FragmentParams(
                            NothingHereYetFragment.class,
                            getString(R.string.social_title_faq),
                            AppPreferences.SocialTab.FAQ.name(),
                            bundle,
                            getTabSortOrder(AppPreferences.SocialTab.FAQ)
                    ));
                }
            } else {
                // Use WebFragment for FAQs
                String url = PreferencesFactory.getActiveAppPreferences().getFaqWebViewUrl();
                // The web FAQ passes its URL and turns off the progress indicator, wide view and
                // initial zoom through the bundle keys the web fragment reads.
                Bundle bundle = new Bundle();
                bundle.putString("webview_url", url);
                bundle.putBoolean("show_progress", false);
                bundle.putBoolean("use_wide_view", false);
                bundle.putBoolean("set_init_zoom", false);
                orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.FAQ), new SimpleFragmentPagerAdapter.FragmentParams(
                        WebFragment.class,
                        getString(R.string.social_title_faq),
                        AppPreferences.SocialTab.FAQ.name(),
                        bundle,
                        getTabSortOrder(AppPreferences.SocialTab.FAQ)
                ));
            }
        }

        // Add WebView tab if configured
        String socialURL = PreferencesFactory.getActiveAppPreferences().getSocialWebViewUrl();
        // TextUtils.isEmpty treats null and "" alike, so the WEBVIEW tab appears only for a
        // non-empty URL.
        if(!TextUtils.isEmpty(socialURL)){
            Bundle socialMediaBundle = new Bundle();
            socialMediaBundle.putString("webview_url", socialURL);
            
            orderedParams.put(
                    getTabSortOrder(AppPreferences.SocialTab.WEBVIEW),
                    new SimpleFragmentPagerAdapter.FragmentParams(
                            WebFragment.class,
                            getString(R.string.social_title_webview),
                            AppPreferences.SocialTab.WEBVIEW.name(),
                            socialMediaBundle,
                            getTabSortOrder(AppPreferences.SocialTab.WEBVIEW)
                    )
            );
        }
        
        
        // Add Photo tab
        String photoUrl = PreferencesFactory.getActiveSocialPreferences().getPhotoUrl();
        // The photo URL comes from the social preferences, not the app preferences.
        if (!TextUtils.isEmpty(photoUrl)) {
            boolean isPhotoSpinnerMode = PreferencesFactory.getActiveAppPreferences().photoSpinnerModeEnabled();
            // Without spinner mode the PHOTO tab is a WebFragment for the photo URL. With spinner
            // mode the same tag and slot hold SocialFeedFragment, and the URL is not passed.
            if (!isPhotoSpinnerMode) {
                Bundle photoBundle = new Bundle();
                photoBundle.putString("webview_url", photoUrl);
                orderedParams.put(
                        getTabSortOrder(AppPreferences.SocialTab.PHOTO),
                        new SimpleFragmentPagerAdapter.FragmentParams(
                                WebFragment.class, getResources().getString(R.string.social_photo_title),
                                AppPreferences.SocialTab.PHOTO.name(), photoBundle, getTabSortOrder(AppPreferences.SocialTab.PHOTO))
                );
            } else {
                // In spinner mode the tab is the social feed, which picks its feed with a spinner.
                orderedParams.put(getTabSortOrder(AppPreferences.SocialTab.PHOTO), new SimpleFragmentPagerAdapter.FragmentParams(
                        SocialFeedFragment.class,
                        getString(R.string.social_title_feed),
                        AppPreferences.SocialTab.PHOTO.name(),
                        getTabSortOrder(AppPreferences.SocialTab.PHOTO)
                ));
            }
        }
    
        // sort the parameters into a list, tabs can be added in any order
        // but they will appear in ascending order
        for (SimpleFragmentPagerAdapter.FragmentParams param : new TreeMap<>(orderedParams).values()) {
            // TreeMap orders by integer key. For example, keys FAQ=1, NEWS=2, SOCIAL=3 give tabs
            // FAQ, NEWS, SOCIAL, whatever order they were put in.
            if (param != null) params.add(param);
        }
        
        // Hide tab layout if there is only 1
        if (params.size() == 1) {
            // With a single tab the strip is hidden, and nothing shown here makes it visible
            // again.
            mTabLayout.setVisibility(View.GONE);
        }

        // The params are handed over already in display order.
        return new SimpleFragmentPagerAdapter(this, params);
    }

    /**
     * Share handler. The clicked view must carry a News object under the NewsAdapter.NEWS_ITEM tag
     * key.
     */
    public void onClickShare(View v){
        //get news item from view
        News news = (News)v.getTag(NewsAdapter.NEWS_ITEM);

        String newsTitle = news.getTitle();

        Bundle properties = new Bundle();
        properties.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_news));
        properties.putString(getString(R.string.analytics_param_key_name), newsTitle);

        // The share is logged before the chooser opens, so taps that end in a cancelled chooser
        // are counted too.
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_share), properties);

        Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
        intent2.setType("text/html");
        intent2.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        // Html.fromHtml turns the news HTML into styled text for the message body, and the subject
        // is left empty.
        intent2.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(news.getText()));
        startActivity(Intent.createChooser(intent2, getString(R.string.share_email)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The logo replaces the title only when an action bar exists. Without the logo setting the
        // title is set instead.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSocialActionbarLogo()) {
            if (actionBar != null){
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setLogo(R.drawable.social_nav_ic);
            }
        } else {
            setTitle(R.string.news_title);
        }

        // The adapter has to exist before setDefaultTab, because that method looks up tab
        // positions in it.
        mAdapter = createAdapter();
        setPagerAdapter(mAdapter);
        setDefaultTab();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int numberOfItems = menu.size();
        // Every item except the sponsor item gets its icon wrapped in a FestStateDrawable tinted
        // with the action bar text color. The sponsor item is disabled instead.
        for(int i = 0; i < numberOfItems; i++){
            MenuItem item = menu.getItem(i);

            if(item.getItemId() != R.id.sponsor_menu_item) {
                Drawable icon = item.getIcon();
                // Icons that are already wrapped are skipped, so repeated onPrepareOptionsMenu
                // calls do not wrap them again.
                if ((icon != null) && !(icon instanceof FestStateDrawable)) {
                    int color = ThemeManager.getActionBarTextColor(this);
                    Drawable newIcon = new FestStateDrawable(new Drawable[]{icon}, color, color, PorterDuff.Mode.SRC_ATOP);
                    item.setIcon(newIcon);
                }
            } else {
                item.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void setDefaultTab(){
        String type = AppPreferences.SocialTab.NEWS.name();
        // type starts as the NEWS name and is passed as the fallback, in case the extras hold no
        // selected tab.
        Bundle bundle = getIntent().getExtras();

        type = BundleChecker.getExtra(EXTRA_SELECTED_TAB, type, bundle);

        // The tab name is mapped to its pager index through the tags given in createAdapter.
        setSelectedNavigationIndex(mAdapter.getPosition(type));
    }

    @Override
    public void trackPageView(int tab) {
        Fragment fragment = mAdapter.getItem(tab);

        // Spinner fragments track their own pages, so the superclass tracking is used only for
        // other fragments.
        if (fragment instanceof SocialSpinnerFragment) {
            if (currentSpinnerFragment != null) {
                // Tracking stops on the previous spinner fragment before the new one starts, so
                // only one is active.
                currentSpinnerFragment.stopTracking();
            }
            currentSpinnerFragment = (SocialSpinnerFragment)fragment;
            currentSpinnerFragment.startTracking();

        } else {
            super.trackPageView(tab);
        }
    }
}
