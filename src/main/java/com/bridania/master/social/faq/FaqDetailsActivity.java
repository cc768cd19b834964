/*
 * Hosts one of two FAQ screens, chosen by the intent extras: a category's question list
 * (FaqQuestionsFragment) or a single FAQ (FaqDetailsFragment). onCreate reads the id, title and
 * screen extras, sets up the toolbar and drawer, builds the starting fragment and adds it under
 * TAG in R.id.container. When the question list calls showFaqDetails, the list is detached and a
 * details fragment is added on the back stack, so Back returns to the list.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

public class FaqDetailsActivity extends BaseActivity implements FaqQuestionsFragment.Callback {

    public static final String TAG = FaqDetailsActivity.class.getSimpleName();

    /**
     * Values for INTENT_SCREEN: with SCREEN_QUESTIONS the id extra is a category id, and with
     * SCREEN_DETAILS it is an FAQ id.
     */
    public static final int SCREEN_QUESTIONS = 1;
    public static final int SCREEN_DETAILS = 2;

    public static final String INTENT_ID = "id";
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_SCREEN = "screen";

    public Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id;
        String title;
        int screen;

        Bundle extras = getIntent().getExtras();
        // All three extras are required; a missing one fails in getExtraOrThrow before any layout
        // is set.
        id = BundleChecker.getExtraOrThrow(INTENT_ID, Long.class, extras);
        title = BundleChecker.getExtraOrThrow(INTENT_TITLE, String.class, extras);
        screen = BundleChecker.getExtraOrThrow(INTENT_SCREEN, Integer.class, extras);

        setContentView(R.layout.faq_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        this.setTitle(title);

        switch (screen) {
            case SCREEN_QUESTIONS:
                GlobalPreferences preference = PreferencesFactory.getGlobalPreferences();
                // On the question list the drawer is enabled only in slide-in menu mode; the
                // details screen always disables it.
                if (preference.getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
                    setDrawerAllEnabled(false);
                } else {
                    setDrawerAllEnabled(true);
                }

                currentFragment = FaqQuestionsFragment.newInstance(title, id);
                break;
            case SCREEN_DETAILS:

                Faq faq;

                try {
                    setDrawerAllEnabled(false);
                    // If the FAQ cannot be loaded, the activity closes instead of showing a
                    // details page.
                    faq = (Faq) ModelCore.getCore().requestModel(Model.ModelType.FAQ, id);
                } catch (Exception e) {
                    finish();
                    return;
                }

                currentFragment = FaqDetailsFragment.newInstance(title, faq.getId());
                break;
            default:
                // Any other screen value is rejected.
                throw new IllegalArgumentException("INTENT_SCREEN must be set to a valid value.");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment added under TAG, so adding
        // it again would duplicate it. The fragment built above is dropped and the restored one
        // becomes current.
        if (savedInstanceState != null) {
            currentFragment = fragmentManager.findFragmentByTag(TAG);
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, currentFragment, TAG);
        fragmentTransaction.commit();
    }

    /**
     * Called by FaqQuestionsFragment when a question is tapped; if the FAQ cannot be loaded, the
     * tap does nothing.
     */
    @Override
    public void showFaqDetails(String title, long id) {
        Faq faq;

        try {
            faq = (Faq) ModelCore.getCore().requestModel(Model.ModelType.FAQ, id);
        } catch (Exception e) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Detach current fragment, add new fragment
        fragmentTransaction.detach(currentFragment);
        fragmentTransaction.add(R.id.container, FaqDetailsFragment.newInstance(title, faq.getId()));
        fragmentTransaction.setBreadCrumbShortTitle(title);
        // Because the transaction is on the back stack, Back reverses it: the details fragment is
        // removed and the detached list is reattached.
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
