/*
 * Drives the sign-up form screen under Robolectric against a mock web server that serves the form
 * definition and then answers each submission. setUp resets process state, starts the server and
 * reads the form JSON. Each test enqueues the form body before open(), because open() builds
 * FormActivity and also consumes the form request with takeRequest. Later submissions enqueue
 * their reply before submit(). answer() fills fields by their index in formViews, so it depends on
 * the item order in the resource. The last test checks each item type's validation without any
 * screen.
 */
package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.views.FormView;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FormFragmentTest {

    /**
     * Started by TestData.festServer() in setUp and shut down after each test; it serves responses
     * in the order they are enqueued.
     */
    MockWebServer server;
    /**
     * Raw text of the sign-up form resource, enqueued as the form download and edited in place
     * where a test needs another flag.
     */
    String form;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = TestData.festServer();
        form = Utils.streamToString(TestData.resource("trivia/signup_form.json"));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Alternates draining the main looper with a 10 ms sleep, for at most 500 rounds (about 5 s),
     * so that background work can post its results. It returns without failing when time runs out,
     * and the asserts that follow report the timeout. The final idle runs even when the condition
     * already held, which is why a supplier of true still flushes a click's work.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    FormFragment open() throws Exception {
        // setup() takes the activity through create, start and resume, which adds the fragment and
        // starts the form download.
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();
        FormFragment fragment = (FormFragment) activity.getSupportFragmentManager().findFragmentByTag(FormFragment.FORM_FRAGMENT_TAG);
        // The spinner going away marks the end of the load, whether or not the form parsed.
        await(() -> fragment.progressSpinner.getVisibility() == View.GONE);
        // takeRequest removes the form download from the server's queue of recorded requests, so
        // later takeRequest calls see only submissions; getRequestCount still counts it.
        assertEquals("/festapp/1/forms/en/signup_form.json", server.takeRequest().getPath());
        return fragment;
    }

    /**
     * Index 0 is the first name, 2 the email and 3 the opt-in box. Index 1 is left as it is, which
     * is why the submitted LastName is empty.
     */
    static void answer(FormFragment fragment, String firstName, String email, boolean optIn) {
        ((EditText) fragment.formViews.get(0).getView()).setText(firstName);
        ((EditText) fragment.formViews.get(2).getView()).setText(email);
        ((CheckBox) fragment.formViews.get(3).getView()).setChecked(optIn);
    }

    /**
     * The click runs validation and, when it passes, the upload; done says which state ends the
     * wait.
     */
    void submit(FormFragment fragment, BooleanSupplier done) throws Exception {
        fragment.getView().findViewById(R.id.form_button).performClick();
        await(done);
    }

    @Test
    public void formLoadsValidatesAndSubmits() throws Exception {
        server.enqueue(new MockResponse().setBody(form));
        FormFragment fragment = open();
        View view = fragment.getView();
        assertEquals("Sign up", fragment.getActivity().getTitle().toString());
        assertEquals("Join the list", ((TextView) view.findViewById(R.id.form_header_title_text)).getText().toString());
        assertEquals("Sign me up", ((TextView) view.findViewById(R.id.form_button)).getText().toString());
        // the header-only section is not a row; first and last name share one
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.form_items)).getChildCount());
        // Four answerable items sit in three rows, because the two names share the first row.
        assertEquals(4, fragment.formViews.size());
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.terms_and_conditions_items)).getChildCount());

        // a bad address and no opt-in: both are named, nothing is sent
        answer(fragment, "Ann", "ann@example", false);
        // There is nothing to wait for, since validation fails synchronously; await's closing idle
        // lets the dialog show.
        submit(fragment, () -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists the name of each invalid item in form order, each followed by a
        // newline.
        assertEquals("Email\nSend me news\n", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(((EditText) fragment.formViews.get(2).getView()).getError() != null);
        // Only the form download reached the server.
        assertEquals(1, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{}"));
        answer(fragment, "Ann", "ann@example.com", true);
        submit(fragment, () -> fragment.finishedLayout.getVisibility() == View.VISIBLE);
        RecordedRequest post = server.takeRequest();
        assertEquals("/api/Newsletter.svc/signupAppForm", post.getPath());
        // The body is JSON even though the header says text/plain.
        assertEquals("text/plain", post.getHeader("Content-Type"));
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals("Ann", body.getString("FirstName"));
        assertEquals("", body.getString("LastName"));
        assertEquals("ann@example.com", body.getString("Email"));
        // OptIn is sent as the string "true", not as a JSON boolean.
        assertEquals("true", body.getString("OptIn"));
        assertEquals(PreferencesFactory.getGlobalPreferences().getDeviceId(), body.getString("Uuid"));
        assertEquals(1, body.getInt("AppId"));
        assertEquals(7, body.getInt("AppFormId"));
        // 7 is the AppFormId asserted above; a successful send of this non-resubmittable form
        // marks it completed.
        assertTrue(PreferencesFactory.getActiveAppPreferences().hasCompletedForm(7));
        // outside onboarding there is nothing to continue to
        assertEquals(View.GONE, fragment.finishedContinueButtonLayout.getVisibility());
    }

    @Test
    public void refusedSubmitShowsServerMessageAndResubmittableFormOffersRestart() throws Exception {
        // The replace matches only the exact spacing in the resource; any other spelling would
        // leave the form non-resubmittable.
        server.enqueue(new MockResponse().setBody(form.replace("\"IsResubmittable\": false", "\"IsResubmittable\": true")));
        FormFragment fragment = open();
        answer(fragment, "Ann", "ann@example.com", true);

        server.enqueue(new MockResponse().setResponseCode(409).setBody("{\"ResponseMessage\":\"Already signed up\"}"));
        // Two requests means the form download plus this refused post, and the hidden spinner
        // means the error has been handled.
        submit(fragment, () -> server.getRequestCount() == 2 && fragment.progressSpinner.getVisibility() == View.GONE);
        assertEquals("Already signed up", ShadowToast.getTextOfLatestToast());
        // After a refusal the form stays filled, so the next submit resends the same answers.
        assertEquals(View.GONE, fragment.finishedLayout.getVisibility());

        server.enqueue(new MockResponse().setBody("{}"));
        submit(fragment, () -> fragment.finishedLayout.getVisibility() == View.VISIBLE);
        // A resubmittable form is not recorded as completed, so it can be filled again.
        assertFalse(PreferencesFactory.getActiveAppPreferences().hasCompletedForm(7));
        TextView restart = (TextView) fragment.getView().findViewById(R.id.finished_continue_button);
        assertEquals("Send another", restart.getText().toString());
        assertEquals(View.VISIBLE, fragment.finishedContinueButtonLayout.getVisibility());
        restart.performClick();
        // Restart starts a new FormActivity and finishes the current one.
        assertEquals(FormActivity.class.getName(), shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void settingAddsFormToOnboardingWhereItCanBeSkipped() throws Exception {
        // A minimal feed whose only content is the sign-up setting; importing it is what puts
        // FormFragment among the onboarding steps.
        String feed = "{\"Package\":[{\"Settings\":{\"AppSpecific\":{\"SignupFormEnabled\":true}}}]}";
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(feed.getBytes("UTF-8")), DatabaseFactory.getAppDatabase(), false);
        assertTrue(LaunchManager.getOnboardingSteps(RuntimeEnvironment.getApplication()).contains(FormFragment.class));

        server.enqueue(new MockResponse().setBody(form));
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // In onboarding the fragment sits in content_frame rather than under FORM_FRAGMENT_TAG.
        FormFragment fragment = (FormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> fragment.progressSpinner.getVisibility() == View.GONE);
        View skip = fragment.getView().findViewById(R.id.skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Skipping the form step leads on to the main tab screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FestTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachItemTypeValidatesItsAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        assertValid(context, "TextField", true, "", false);
        // A required text field treats a whitespace-only answer as empty.
        assertValid(context, "TextField", true, "  ", false);
        assertValid(context, "TextField", true, "Ann", true);
        assertValid(context, "TextField", false, "", true);
        assertValid(context, "EmailField", true, "", false);
        assertValid(context, "EmailField", true, "ann@example", false);
        assertValid(context, "EmailField", true, "ann@example.com", true);
        assertValid(context, "EmailField", false, "", true);
        // An optional email may be empty but may not be malformed.
        assertValid(context, "EmailField", false, "ann", false);
        // Checkbox answers are given as the strings "true" and "false".
        assertValid(context, "Checkbox", true, "false", false);
        assertValid(context, "Checkbox", true, "true", true);
        assertValid(context, "Checkbox", false, "false", true);
    }

    static void assertValid(Context context, String type, boolean required, String response, boolean valid) {
        // ItemId and Name are fixed placeholders. type serves as both the JSON Type and the
        // FormItemType constant name, so it must match an enum constant exactly or valueOf throws.
        String json = "{\"Type\":\"" + type + "\",\"ItemId\":\"i\",\"Name\":\"n\",\"IsRequired\":" + required + "}";
        FormItemType itemType = FormItemType.valueOf(type);
        FormView view = itemType.createLayout(context, itemType.deserializeJson(json));
        view.setResponse(response);
        // The message names the case, for example "EmailField false 'ann'", so a failure points
        // straight at its line.
        assertEquals(type + " " + required + " '" + response + "'", valid, view.isValid());
    }
}
