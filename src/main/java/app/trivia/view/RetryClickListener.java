/*
 * Dismisses the trivia submit dialog and leaves the fragment's question and answers as they were.
 */
package app.trivia.view;

import android.view.View;

import com.bridania.master.trivia.TriviaFragment;

/**
 * Closes the submit dialog so the player can pick an answer; the question stays.
 */
public class RetryClickListener implements View.OnClickListener {

  public final TriviaFragment fragment;

  public RetryClickListener(TriviaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.submitDialog.dismiss();
  }
}
