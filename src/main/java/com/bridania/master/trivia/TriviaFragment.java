/*
 * Runs a multiple-choice quiz inside a ViewFlipper, moving from an intro page with a Play button
 * to a question page and onward with showNext. Questions come from the list TriviaClient holds, or
 * from a retrieval started in onCreate when fewer than ten are held. onTriviaDataLoaded receives
 * that result and, through the loading and playPending flags, completes a Play press made while
 * loading. displayQuestion fills the question page from mQuestions at questionIndex and then
 * advances the index. The submit branch of onClick scores the checked answer into mTotalCorrect
 * and sets the dialog's button to continue or finish.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.TriviaClient;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.LoadingDialog;

import app.trivia.view.FinishClickListener;
import app.trivia.view.RetryClickListener;
import app.trivia.view.TriviaDismissListener;
import app.util.text.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriviaFragment extends BaseFragment {

    public ViewFlipper mViewFlip;
    public TextView introTitle;
    public TextView introMessage;

    /**
     * loading is true while a retrieval started in onCreate is pending. playPending records a Play
     * press made during that time, so onTriviaDataLoaded can flip to the question page.
     */
    public boolean loading = false;
    public boolean playPending = false;
    public LoadingDialog loadingDialog;
    /**
     * Counts correct submissions in the current round. Play resets it, and the share message
     * reports it.
     */
    public int mTotalCorrect = 0;

    public List<Question> mQuestions;
    public Question mQuestion;
    /**
     * Position of the next question to show, not the current one, because displayQuestion
     * increments it after reading.
     */
    public int questionIndex;
    public TextView questionText;
    public TextView questionNumberText;
    public RadioGroup answerGroup;
    /**
     * Holds the buttons in A to E order, so list position matches an answer index.
     */
    public List<RadioButton> answerButtons;
    public RadioButton answerA;
    public RadioButton answerB;
    public RadioButton answerC;
    public RadioButton answerD;
    public RadioButton answerE;
    public Dialog submitDialog;
    public LinearLayout submitDialogLayout;
    public TextView submitTitle;
    public TextView submitMessage;
    public TextView submitCorrectAnswer;
    public Button submitNextButton;
    public TextView correctAnswersText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held questions are used first. With fewer than ten, a retrieval starts, and both success
        // and failure pass their list to onTriviaDataLoaded, so the quiz can still run on whatever
        // data came back.
        this.mQuestions = shuffleAndFilterQuestions(TriviaClient.getQuestions());
        if(mQuestions == null || mQuestions.size() < 10) {
            TriviaClient.retrieveTrivia(new TriviaClient.RetrievalCallback() {
                @Override
                public void onSuccess(boolean didCallServer, List<Question> questions) {
                    onTriviaDataLoaded(questions);
                }

                @Override
                public void onFailure(List<Question> questions) {
                    onTriviaDataLoaded(questions);
                }
            });
            loading = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trivia_fragment, container, false);
    }

    public void onTriviaDataLoaded(List<Question> questions) {
        // The result is shuffled and limited the same way as in onCreate. loading is cleared even
        // without a view, so a later Play uses this list directly.
        mQuestions = shuffleAndFilterQuestions(questions);

        loading = false;
        // Without a view (not built yet, or the screen is gone) the questions wait for Play.
        if (getView() == null) {
            return;
        }
        // Dismissed whether or not Play was pressed. The dialog is created in onViewCreated, so it
        // exists once a view does.
        loadingDialog.dismiss();

        // An empty result ends here, leaving playPending set with the loading dialog closed.
        if(questions == null || questions.size() == 0) {
            return;
        } else {
            // Fills the question page ahead of time and moves questionIndex to 1. Play resets the
            // index to 0 and redraws, so no question is skipped.
            displayQuestion();
        }

        if(playPending) {
            // Advances the flipper to the page that was just filled.
            mViewFlip.showNext();
            playPending = false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewFlip = (ViewFlipper) view.findViewById(R.id.trivia_view_flip);

        // If these lookups or texts throw NoSuchFieldError, the stack trace is printed and the
        // rest of the view setup still runs.
        try {
            introTitle = (TextView) mViewFlip.findViewById(R.id.trivia_intro_title);
            introMessage = (TextView) mViewFlip.findViewById(R.id.trivia_intro_message);

            String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();
            introTitle.setText(getString(R.string.trivia_intro, festivalName));
            introMessage.setText(getString(R.string.trivia_welcome, festivalName));

            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_landing));
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }

        submitDialogLayout = (LinearLayout)
                LayoutInflater.from(getActivity()).inflate(R.layout.trivia_submit_dialog, null);
        // Built once per view. onClick only changes its texts and button listener before showing
        // it.
        submitDialog = DialogUtils.createDialog(submitDialogLayout, submitDialog, getActivity());
        submitTitle = (TextView) submitDialogLayout.findViewById(R.id.trivia_submit_title);
        submitMessage = (TextView) submitDialogLayout.findViewById(R.id.trivia_submit_message);
        submitCorrectAnswer = (TextView) submitDialogLayout.findViewById(R.id.trivia_submit_correct_answer);
        submitNextButton = (Button) submitDialogLayout.findViewById(R.id.trivia_submit_next_btn);
        loadingDialog = new LoadingDialog(getActivity());
        questionText = (TextView) mViewFlip.findViewById(R.id.trivia_question);
        questionNumberText = (TextView) mViewFlip.findViewById(R.id.trivia_question_number);
        // A saturation of 0 renders the answer icons in gray, and the same filter goes on all five
        // drawables.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        answerButtons = new ArrayList<RadioButton>();
        answerGroup = (RadioGroup) mViewFlip.findViewById(R.id.trivia_answer_group);
        answerA = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_a);
        Drawable drawableA = getResources().getDrawable(R.drawable.trivia_answer_a);
        drawableA.setColorFilter(filter);
        answerA.setButtonDrawable(drawableA);
        answerButtons.add(answerA);
        answerB = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_b);
        Drawable drawableB = getResources().getDrawable(R.drawable.trivia_answer_b);
        drawableB.setColorFilter(filter);
        answerB.setButtonDrawable(drawableB);
        answerButtons.add(answerB);
        answerC = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_c);
        Drawable drawableC = getResources().getDrawable(R.drawable.trivia_answer_c);
        drawableC.setColorFilter(filter);
        answerC.setButtonDrawable(drawableC);
        answerButtons.add(answerC);
        answerD = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_d);
        Drawable drawableD = getResources().getDrawable(R.drawable.trivia_answer_d);
        drawableD.setColorFilter(filter);
        answerD.setButtonDrawable(drawableD);
        answerButtons.add(answerD);
        answerE = (RadioButton) mViewFlip.findViewById(R.id.trivia_answer_e);
        Drawable drawableE = getResources().getDrawable(R.drawable.trivia_answer_e);
        drawableE.setColorFilter(filter);
        answerE.setButtonDrawable(drawableE);
        answerButtons.add(answerE);
        correctAnswersText = (TextView) mViewFlip.findViewById(R.id.trivia_correct_answers);

        registerForClickListener(new int[]{
                R.id.trivia_play_btn,
                R.id.trivia_submit_btn,
                R.id.trivia_play_again_btn,
                R.id.trivia_share_btn
        });

    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.trivia_play_btn) {
            Bundle payload = new Bundle();
            payload.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_trivia));

            String eventLabel = getString(R.string.analytics_event_begin);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventLabel, payload);

            // Each Play starts a new round, so the score and index are reset before either path
            // below runs.
            mTotalCorrect = 0;
            questionIndex = 0;
            // While questions are still loading, the press is stored and later completed by
            // onTriviaDataLoaded. With a loaded but empty list, the press does nothing.
            if (loading) {
                loadingDialog.show();
                playPending = true;
            } else if (mQuestions != null && mQuestions.size() != 0) {
                displayQuestion();
                mViewFlip.showNext();

                AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_trivia_questions));
            }
        } else if (vId == R.id.trivia_submit_btn) {
            // solution is an index into mQuestion.answers, from 0 for A to 4 for E.
            long solution = mQuestion.solution;
            int answerId = answerGroup.getCheckedRadioButtonId();
            int selectedPosition = -1;
            // -1 means no button is checked. The dialog then asks for an answer and offers a
            // retry, leaving the index and score untouched.
            if (answerId == -1) {
                submitTitle.setText(R.string.trivia_please_select_answer);
                submitMessage.setVisibility(View.GONE);
                submitCorrectAnswer.setVisibility(View.GONE);
                submitNextButton.setText(R.string.general_ok);
                submitNextButton.setOnClickListener(new RetryClickListener(this));
            } else {
                // Maps the checked button to its answer position; for example, answer C gives 2.
                if (answerId == answerA.getId()) {
                    selectedPosition = 0;
                } else if (answerId == answerB.getId()) {
                    selectedPosition = 1;
                } else if (answerId == answerC.getId()) {
                    selectedPosition = 2;
                } else if (answerId == answerD.getId()) {
                    selectedPosition = 3;
                } else if (answerId == answerE.getId()) {
                    selectedPosition = 4;
                }

                /**
                 * Analytics for selected answer
                 **/
                Bundle payload = new Bundle();
                payload.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_trivia));
                payload.putString(getString(R.string.analytics_param_key_name), mQuestion.question);
                payload.putString(getString(R.string.analytics_param_key_response), mQuestion.answers.get(selectedPosition).answer);

                String eventLabel = getString(R.string.analytics_event_respond);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventLabel, payload);

                // The answer is correct only when the checked button sits at the solution index.
                // With solution 2, only answer C scores and raises mTotalCorrect by one.
                if ((solution == 0 && answerId == answerA.getId())
                        || (solution == 1 && answerId == answerB.getId())
                        || (solution == 2 && answerId == answerC.getId())
                        || (solution == 3 && answerId == answerD.getId())
                        || (solution == 4 && answerId == answerE.getId())) {
                    submitTitle.setText(R.string.trivia_submit_correct_title);
                    submitMessage.setVisibility(View.GONE);
                    submitCorrectAnswer.setVisibility(View.GONE);
                    mTotalCorrect++;
                } else {
                    submitTitle.setText(R.string.trivia_submit_wrong_title);
                    submitMessage.setText(R.string.trivia_submit_wrong_message);
                    // For a wrong answer, the dialog also shows the text of the answer at the
                    // solution index.
                    submitCorrectAnswer.setText(mQuestion.answers.get((int) solution).answer);
                    submitCorrectAnswer.setVisibility(View.VISIBLE);
                    submitMessage.setVisibility(View.VISIBLE);
                }

                // displayQuestion has already advanced questionIndex, so it equals the number of
                // questions shown. With 10 questions, answering the third leaves 3 and gives Next,
                // while answering the tenth leaves 10 and gives Finish.
                if (questionIndex < mQuestions.size()) {
                    submitNextButton.setOnClickListener(new TriviaDismissListener(this));
                    submitNextButton.setText(R.string.trivia_next_question);
                } else {
                    submitNextButton.setOnClickListener(new FinishClickListener(this));
                    submitNextButton.setText(R.string.trivia_finish);
                }
            }
            // Shown in every submit case, including the prompt to pick an answer.
            submitDialog.show();

        } else if (vId == R.id.trivia_play_again_btn) {
            onClickPlayAgain();
        } else if (vId == R.id.trivia_share_btn) {
            onClickShare();
        } else {
            super.onClick(view);
        }
    }

    public final void displayQuestion(){
        if(this.mQuestions == null || this.mQuestions.size() == 0){
            return;
        }
        // Requires questionIndex to be below the list size. The submit branch offers Next only
        // while that holds, and Play resets the index to 0.
        this.mQuestion = this.mQuestions.get(this.questionIndex);
        String question = this.mQuestion.question;
        this.questionText.setText(question);
        // The label counts from one, so questionIndex 0 with 10 questions reads QUESTION 1 OF 10.
        this.questionNumberText.setText(MessageBuilder.start("QUESTION ")
            .append(this.questionIndex + 1)
            .append(" OF ")
            .append(this.mQuestions.size())
            .toString()
        );

        Bundle payload = new Bundle();
        payload.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_trivia));
        payload.putString(getString(R.string.analytics_param_key_name), this.mQuestion.question);

        String eventLabel = getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventLabel, payload);

        // The previous selection is cleared so each question starts unchecked. Answers A and B are
        // always filled, so every question needs at least two answers.
        this.answerGroup.clearCheck();
        this.answerA.setText(this.mQuestion.answers.get(0).answer);
        this.answerB.setText(this.mQuestion.answers.get(1).answer);
        // C, D and E start hidden. A question with 4 answers enters the switch at case 4 and falls
        // through to show D and C, leaving E hidden. A question with 2 answers matches no case.
        this.answerC.setVisibility(View.GONE);
        this.answerD.setVisibility(View.GONE);
        this.answerE.setVisibility(View.GONE);

        // Falls through so every answer up to the question's count is shown
        switch (this.mQuestion.answers.size()) {
            case 5:
                this.answerE.setVisibility(View.VISIBLE);
                this.answerE.setText(this.mQuestion.answers.get(4).answer);

            case 4:
                this.answerD.setVisibility(View.VISIBLE);
                this.answerD.setText(this.mQuestion.answers.get(3).answer);

            case 3:
                this.answerC.setVisibility(View.VISIBLE);
                this.answerC.setText(this.mQuestion.answers.get(2).answer);
        }
        // Incremented only after the page is filled, so the early return above leaves the index
        // unchanged.
        this.questionIndex++;
    }

    /**
     * Shows the next question; the submit dialog's Next button calls it.
     */
    public static void refreshQuestion(TriviaFragment fragment) {
        // Delegates directly, so the same rule on questionIndex holds.
        fragment.displayQuestion();
    }

    public void onClickPlayAgain() {
        Bundle payload = new Bundle();
        payload.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_trivia));

        String eventLabel = getString(R.string.analytics_event_playagain);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventLabel, payload);

        // Rereads the list TriviaClient holds without starting a retrieval, then reshuffles it.
        // The score and index are not reset here; Play resets them.
        mQuestions = TriviaClient.getQuestions();
        mQuestions = shuffleAndFilterQuestions(mQuestions);
        // A ViewFlipper wraps to its first child after its last, so from the last page this
        // returns to the first.
        mViewFlip.showNext();
    }

    public void onClickShare() {
        Bundle payload = new Bundle();
        payload.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_trivia));

        String eventLabel = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventLabel, payload);

        // The total is the size of the possibly limited list, so it is at most 10 when the limit
        // flag is on.
        int numQuestions = mQuestions.size();
        // The plural form is chosen by mTotalCorrect, and the format gets the score, the total and
        // the festival name. A newline follows, then the store URL with this app's package name
        // appended.
        String bodyMessage = MessageBuilder
            .withSuffix(
                getResources().getQuantityString(
                    R.plurals.trivia_finished_score,
                    mTotalCorrect,
                    mTotalCorrect,
                    numQuestions,
                    PreferencesFactory.getGlobalPreferences().getFestivalName()
                ),
                "\n"
            )
            .append(getString(R.string.base_playstore_url))
            .append(getActivity().getPackageName())
            .toString();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
        startActivity(Intent.createChooser(sendIntent, "Share Trivia Score"));
    }

    public List<Question> shuffleAndFilterQuestions(List<Question> questions) {
        // Never returns null; a missing list becomes an empty one.
        if (questions == null) {
            return new ArrayList<Question>();
        }
        // Shuffles the given list in place, so the caller's list order changes too.
        Collections.shuffle(questions);

        // The limit applies only with at least ten questions and AP_LIMIT_TRIVIA set. For example,
        // 25 questions give the first 10 after shuffling, while 7 questions are returned whole.
        if(questions.size() >= 10 && getResources().getBoolean(R.bool.AP_LIMIT_TRIVIA)) {
            // subList is a view backed by the shuffled list, not a copy.
            return questions.subList(0,10);
        } else {
            return questions;
        }
    }
}
