/*
 * Dismisses the trivia quit dialog and leaves the activity running, so the current question stays
 * on screen.
 */
package app.trivia.view;

import android.view.View;

import com.bridania.master.trivia.TriviaActivity;

/**
 * Closes the quit dialog and goes on with the question.
 */
public class QuitNoClickListener implements View.OnClickListener {

  public final TriviaActivity activity;

  public QuitNoClickListener(TriviaActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.quitDialog.dismiss();
  }
}
