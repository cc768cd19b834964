/*
 * Robolectric tests that drive the trivia screen against a local MockWebServer. setUp clears
 * process state and the cached question list, then points the game host at the server so the
 * fragment's question request reaches it. await pumps the main looper until the fragment's loading
 * flag clears, and question builds the JSON entries the server returns. The tests cover a full
 * quiz round, a response that arrives after the screen is destroyed, and the shuffling, limiting
 * and parsing rules for questions.
 */
package com.bridania.master.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.trivia.network.TriviaClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TriviaActivityTest {

    /**
     * A new server is made for each test; setUp starts it and tearDown shuts it down.
     */
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        // The question list is held in a static field, so it is cleared here to stop one test's
        // questions carrying into the next.
        TriviaClient.questions = null;
        server = new MockWebServer();
        server.start();
        // server.url("") ends with a slash, which is stripped so that joining the host with a path
        // such as /api/Game.svc/questions/1 gives a single slash.
        PreferencesFactory.getGlobalPreferences().setGameHost(server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds in all. It returns quietly on
     * timeout, so the assertions that follow catch a load that never finished. The final idle runs
     * tasks posted just as the condition became true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds JSON by plain concatenation with no escaping, so text and answers must not hold
     * quotes or backslashes; question("Q1", 0, "a", "b") gives
     * {"Question":"Q1","Solution":0,"Answers":[{"Answer":"a"},{"Answer":"b"}]}.
     */
    static String question(String text, int solution, String... answers) {
        StringBuilder json = new StringBuilder("{\"Question\":\"" + text + "\",\"Solution\":" + solution + ",\"Answers\":[");
        for (int i = 0; i < answers.length; i++) {
            // A comma goes only before the second and later entries.
            json.append(i == 0 ? "" : ",").append("{\"Answer\":\"").append(answers[i]).append("\"}");
        }
        return json.append("]}").toString();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void quizRunsFromIntroToResultsAndAgain() throws Exception {
        // the third entry names no answer as solution and is left out
        server.enqueue(new MockResponse().setBody("{\"Questions\":["
                + question("Q1", 0, "a", "b") + "," + question("Q2", 2, "a", "b", "c", "d", "e") + ","
                + question("Bad", 3, "a", "b") + "," + question("Q3", 1, "a", "b", "c") + "]}"));
        ActivityController<TriviaActivity> controller = Robolectric.buildActivity(TriviaActivity.class).setup();
        TriviaActivity activity = controller.get();
        TriviaFragment fragment = (TriviaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> !fragment.loading);
        assertEquals("/api/Game.svc/questions/1", server.takeRequest().getPath());
        // A size of three also shows that Q2, with five answers, is accepted.
        assertEquals(3, fragment.mQuestions.size());

        fragment.getView().findViewById(R.id.trivia_play_btn).performClick();
        assertEquals(R.id.trivia_question_id, fragment.mViewFlip.getCurrentView().getId());

        // nothing picked: the dialog only asks for an answer
        fragment.getView().findViewById(R.id.trivia_submit_btn).performClick();
        assertEquals(activity.getString(R.string.trivia_please_select_answer), text(fragment.submitTitle));
        fragment.submitNextButton.performClick();
        // Closing the prompt leaves the index at 1, which matches the "QUESTION 1 OF 3" check at
        // the start of the loop.
        assertEquals(1, fragment.questionIndex);

        // the first two right, the last one wrong
        for (int i = 0; i < 3; i++) {
            Question question = fragment.mQuestion;
            assertEquals("QUESTION " + (i + 1) + " OF 3", text(fragment.questionNumberText));
            // The pick reads the solution from the current question rather than the test data,
            // because the order can change. The wrong pick takes the next index and wraps, so
            // solution 2 of three answers gives 0; this is always wrong because every kept
            // question has at least two answers.
            int pick = i < 2 ? (int) question.solution : ((int) question.solution + 1) % question.answers.size();
            fragment.answerButtons.get(pick).setChecked(true);
            fragment.getView().findViewById(R.id.trivia_submit_btn).performClick();
            assertTrue(fragment.submitDialog.isShowing());
            if (i < 2) {
                assertEquals(activity.getString(R.string.trivia_submit_correct_title), text(fragment.submitTitle));
            } else {
                assertEquals(activity.getString(R.string.trivia_submit_wrong_title), text(fragment.submitTitle));
                assertEquals(question.answers.get((int) question.solution).answer, text(fragment.submitCorrectAnswer));
                assertEquals(activity.getString(R.string.trivia_finish), text(fragment.submitNextButton));
            }
            fragment.submitNextButton.performClick();
        }
        // Two right picks out of three questions.
        assertEquals("2 of 3 correct", text(fragment.correctAnswersText));

        // play again goes back to the intro; back during a question asks to quit, yes leaves
        fragment.getView().findViewById(R.id.trivia_play_again_btn).performClick();
        // Child 0 of the flipper is the intro page.
        assertEquals(0, fragment.mViewFlip.getDisplayedChild());
        fragment.getView().findViewById(R.id.trivia_play_btn).performClick();
        // Starting a new round resets the score.
        assertEquals(0, fragment.mTotalCorrect);
        activity.onBackPressed();
        assertTrue(activity.quitDialog.isShowing());
        activity.quitNoButton.performClick();
        assertTrue(!activity.quitDialog.isShowing() && !activity.isFinishing());
        activity.onBackPressed();
        activity.quitYesButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void questionsArrivingAfterTheScreenClosedAreKept() throws Exception {
        ActivityController<TriviaActivity> controller = Robolectric.buildActivity(TriviaActivity.class).setup();
        TriviaFragment fragment = (TriviaFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The request is already waiting on the server when the screen is destroyed, so the
        // response is sent only after destruction.
        controller.pause().stop().destroy();
        server.enqueue(new MockResponse().setBody("{\"Questions\":[" + question("Q1", 0, "a", "b") + "]}"));
        await(() -> !fragment.loading);
        assertEquals(1, fragment.mQuestions.size());
    }

    @Test
    public void questionsAreShuffledAndLimitedToTen() throws Exception {
        // The 500 response ends loading with no questions, so this fragment serves only to call
        // shuffleAndFilterQuestions.
        server.enqueue(new MockResponse().setResponseCode(500));
        TriviaActivity activity = Robolectric.buildActivity(TriviaActivity.class).setup().get();
        TriviaFragment fragment = (TriviaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        await(() -> !fragment.loading);

        List<Question> twelve = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            twelve.add(Question.parseQuestion(new JSONObject(question("Q" + i, 0, "a", "b"))));
        }
        List<Question> limited = fragment.shuffleAndFilterQuestions(new ArrayList<>(twelve));
        assertEquals(10, limited.size());
        // The set size shows no question appears twice among the ten.
        assertEquals(10, new HashSet<>(limited).size());
        assertTrue(twelve.containsAll(limited));

        List<Question> five = new ArrayList<>(twelve.subList(0, 5));
        boolean reordered = false;
        // A given try keeps the same order with chance 1/120, so 50 same-order tries in a row are
        // very unlikely.
        for (int i = 0; i < 50 && !reordered; i++) {
            List<Question> shuffled = fragment.shuffleAndFilterQuestions(new ArrayList<>(five));
            assertEquals(new HashSet<>(five), new HashSet<>(shuffled));
            reordered = !shuffled.equals(five);
        }
        assertTrue(reordered);
        // A null input gives an empty list.
        assertEquals(0, fragment.shuffleAndFilterQuestions(null).size());

        // parseQuestion returns null for one answer, six answers or a missing answer list.
        assertNull(Question.parseQuestion(new JSONObject(question("One answer", 0, "a"))));
        assertNull(Question.parseQuestion(new JSONObject(question("Six answers", 0, "a", "b", "c", "d", "e", "f"))));
        assertNull(Question.parseQuestion(new JSONObject("{\"Question\":\"No answers\",\"Solution\":0}")));
    }
}
