/*
 * Hosts the trivia screen. It sets up the toolbar with an up button, turns the drawer on only in
 * slide-in menu mode, builds the quit-confirmation dialog, and adds the trivia fragment into
 * R.id.container. Back presses read the fragment's ViewFlipper: on the question page the quit
 * dialog appears, and on any other page the activity finishes.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.DialogUtils;

import app.trivia.view.QuitNoClickListener;
import app.trivia.view.QuitYesClickListener;

public class TriviaActivity extends BaseActivity {

    public Dialog quitDialog;
    public LinearLayout quitDialogLayout;
    public Button quitYesButton;
    public Button quitNoButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, TriviaActivity.class);
    }

    @Override
    public void onBackPressed() {
        // The flipper comes from the fragment's layout. When it is not found, a back press does
        // nothing, because super.onBackPressed is never called.
        ViewFlipper view_flip = (ViewFlipper) findViewById(R.id.trivia_view_flip);
        if(view_flip!=null){

            // Only the question page asks for confirmation; every other flipper page closes the
            // activity directly.
            if(view_flip.getCurrentView().getId() == R.id.trivia_question_id)
                quitDialog.show();
            else
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trivia_activity_layout);
        //toolbar set title, applies menu mode
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
        setTitle(R.string.quiz_title);

        if(PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN){
            setDrawerAllEnabled(true);
        }
        else{
            setDrawerAllEnabled(false);
        }


        // The quit dialog is built once here and kept in quitDialog, so it must exist before
        // onBackPressed can show it.
        quitDialogLayout = (LinearLayout)
                LayoutInflater.from(this).inflate(R.layout.trivia_quit_dialog, null);
        quitNoButton = (Button) quitDialogLayout.findViewById(R.id.trivia_quit_no_btn);
        quitNoButton.setOnClickListener(new QuitNoClickListener(this));
        quitYesButton = (Button) quitDialogLayout.findViewById(R.id.trivia_quit_yes_btn);
        quitYesButton.setOnClickListener(new QuitYesClickListener(this, this));
        quitDialog = DialogUtils.createDialog(quitDialogLayout, quitDialog, this);

        // Only on first creation. After a configuration change the fragment manager restores the
        // existing fragment, and replacing it again would discard its quiz state.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment triviaFragment = Fragment.instantiate(this, LaunchManager.getTriviaFragmentClass().getName());
            ft.replace(R.id.container, triviaFragment);
            ft.commit();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is counted as a new screen view.
        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_trivia_landing));
    }
}
