/*
 * Handles the confirming button of the trivia quit dialog by dismissing it and then finishing the
 * activity.
 */
package app.trivia.view;

import android.content.Context;
import android.view.View;

import com.bridania.master.trivia.TriviaActivity;

/**
 * Leaves the quiz: closes the quit dialog and the trivia screen.
 */
public class QuitYesClickListener implements View.OnClickListener {

  public final TriviaActivity activity;
  public final Context context;

  public QuitYesClickListener(TriviaActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    activity.quitDialog.dismiss();
    // The dialog is dismissed first, so it does not outlive the activity's window.
    activity.finish();
  }
}
