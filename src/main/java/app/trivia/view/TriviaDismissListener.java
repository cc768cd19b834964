/*
 * Click listener for the trivia submit dialog. It loads a fresh question in the fragment, then
 * closes the dialog.
 */
package app.trivia.view;

import android.view.View;

import com.bridania.master.trivia.TriviaFragment;

public class TriviaDismissListener implements View.OnClickListener {

  public final TriviaFragment fragment;

  public TriviaDismissListener(TriviaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    TriviaFragment.refreshQuestion(fragment);
    fragment.submitDialog.dismiss();
  }
}
