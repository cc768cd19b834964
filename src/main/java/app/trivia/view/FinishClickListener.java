/*
 * Completes a trivia round from the submit dialog's finish button, showing the score on the next
 * page of the fragment's view flipper.
 */
package app.trivia.view;

import android.view.View;

import com.bridania.master.R;
import com.bridania.master.trivia.TriviaFragment;

/**
 * Ends the quiz after the last answer: closes the submit dialog, writes the score and flips to the
 * results page.
 */
public class FinishClickListener implements View.OnClickListener {

  public final TriviaFragment fragment;

  public FinishClickListener(TriviaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.submitDialog.dismiss();
    // Formats the number of correct answers against the number of questions, for example 7 and 10
    // for a ten-question quiz.
    fragment.correctAnswersText.setText(fragment.getString(R.string.trivia_correct_answers,
        fragment.mTotalCorrect, fragment.mQuestions.size()));
    // Advances exactly one child, which must be the results page.
    fragment.mViewFlip.showNext();
  }
}
