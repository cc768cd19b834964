/*
 * Shows a server-defined form. onViewCreated starts a FormUtils.FormLoadTask with the "forms"
 * folder and the file name from the arguments. Its main-thread callback then does one of three
 * things: reports the form as unavailable, shows the finished layout for a form already completed,
 * or builds the header, submit button, terms views and one horizontal row per section. Every input
 * view built is kept in formViews, which ties together view building, saving and restoring
 * responses, and submission. submitForm validates all views, posts the responses as JSON through
 * RxJava, and on success either records completion or offers a restart for resubmittable forms.
 */
package com.bridania.master.form;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.Header;
import com.bridania.master.form.models.Section;
import com.bridania.master.form.models.SubmitButton;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.views.FormView;
import com.bridania.master.form.views.TermsAndConditionsView;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;

import app.form.listeners.FormSubmitListener;
import app.form.listeners.SponsorClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads a form description (JSON) for the active app, parses it and displays the form to the user.
 */
public class FormFragment extends BaseFragment {
    public static final String FORM_FRAGMENT_TAG = "form_fragment_tag";
    public static final String DEFAULT_FILE_NAME = "signup_form.json";

    /**
     * Created in onViewCreated and disposed in onDestroy. It holds the form post subscription so
     * the request ends with the fragment.
     */
    public CompositeDisposable disposables;
    /**
     * Assigned in onAttach only during onboarding. The skip and continue handlers that call it are
     * wired only in that same case.
     */
    public OnboardingListener onboardingListener;
    /**
     * Hidden at view creation and shown once the form has been completed, either on load or after
     * a successful submit.
     */
    public FrameLayout finishedLayout;
    public LinearLayout finishedContinueButtonLayout;
    /**
     * One entry per form item across all sections, in display order. It is cleared before each
     * rebuild and read by onSaveInstanceState, the restore step and submitForm.
     */
    public List<FormView> formViews = new ArrayList<>();
    public ProgressBar progressSpinner;

    /**
     * Hands the fragment to the listeners of the form's header and submit button.
     */
    public static class SubmitHandler {
        public final FormFragment fragment;

        public SubmitHandler(FormFragment fragment) {
            this.fragment = fragment;
        }
    }

    public static void hideSpinnerFor(FormFragment formFragment) {
        formFragment.hideSpinner();
    }

    /**
     * Reads progressSpinner directly, so it works only after onViewCreated has assigned that
     * field; an earlier call dereferences null.
     */
    public static void showSpinnerFor(FormFragment formFragment) {
        formFragment.progressSpinner.setVisibility(ProgressBar.VISIBLE);
    }

    public static FormFragment newInstance() {
        return newInstance(DEFAULT_FILE_NAME);
    }

    /**
     * The file name travels in the "file_name" argument, so it survives fragment re-creation;
     * onViewCreated reads it back.
     */
    public static FormFragment newInstance(String assetsFileName) {
        FormFragment fragment = new FormFragment();
        Bundle args = new Bundle();

        args.putString("file_name", assetsFileName);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The continue button row is revealed here only during onboarding. submitForm reveals it
     * separately for resubmittable forms.
     */
    public final void showFinishedLayout() {
        finishedLayout.setVisibility(View.VISIBLE);
        if (isInOnboarding()) {
            finishedContinueButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isInOnboarding()) {
            // A failed cast is printed and leaves onboardingListener null.
            try {
                onboardingListener = castActivity(OnboardingListener.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Dispose of any created RxJava disposables to prevent leaking
        disposables.dispose();

        // Disposal comes before super.onDestroy, so a pending post result is not delivered to this
        // fragment's views after destruction.
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, not only on first creation, so returning to the screen counts
        // as another view.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), FormFragment.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each response is saved under its item id, and the load callback reads the same keys
        // back. Item ids must be unique across the form, or later items overwrite earlier ones in
        // the Bundle.
        for (FormView view : formViews) {
            outState.putString(view.getFormItem().getItemId(), view.getResponse());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init the Disposables for RxJava
        disposables = new CompositeDisposable();

        // Defaults to the signup form. The lookup is guarded because getArguments returns null
        // when the fragment was created without newInstance.
        String fileName = DEFAULT_FILE_NAME;

        try {
            fileName = getArguments().getString("file_name");
        } catch (Exception e) {
            // No file name passed
        }

        LinearLayout formItemsLayout = (LinearLayout) view.findViewById(R.id.form_items);
        FestTextView headerTitleText = (FestTextView) view.findViewById(R.id.form_header_title_text);
        FestTextView headerDescriptionText = (FestTextView) view.findViewById(R.id.form_header_description_text);
        ImageView sponsorImage = (ImageView) view.findViewById(R.id.sponsor_image);
        FestButton formButton = (FestButton) view.findViewById(R.id.form_button);
        LinearLayout skipLayout = (LinearLayout) view.findViewById(R.id.skip_layout);
        FestButton skipButton = (FestButton) view.findViewById(R.id.skip_button);
        Button finishedContinueButton = (FestButton) view.findViewById(R.id.finished_continue_button);
        LinearLayout termsLayout = (LinearLayout) view.findViewById(R.id.terms_and_conditions_items);

        // The skip and continue buttons get handlers only during onboarding, the only case in
        // which onboardingListener is assigned.
        if (isInOnboarding()) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onboardingListener.onClickNext();
                }
            });

            finishedContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onboardingListener.onClickNext();
                }
            });
        }

        progressSpinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
        finishedLayout = (FrameLayout) view.findViewById(R.id.finished_layout);
        finishedContinueButtonLayout = (LinearLayout) view.findViewById(R.id.finished_continue_button_layout);

        // The spinner stays visible and the finished overlay hidden until the load callback
        // decides what to show.
        showSpinnerFor(this);
        finishedLayout.setVisibility(View.GONE);

        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

        // The task fetches through FileFetcher.getJsonFile (network or cache, then bundled asset)
        // and parses on a background thread. The listener below runs on the main thread.
        FormUtils.FormLoadTask formLoadTask = new FormUtils.FormLoadTask(getContext(),
                                                                        "forms",
                                                                        fileName,
                                                                        appId,
                                                                        new FormUtils.FormLoadTask.FormLoadListener() {

                                                                            @Override
                                                                            public void onPostLoad(Form form) {
                                                                                // The callback can arrive after the fragment has
                                                                                // left its activity. Returning early keeps it from
                                                                                // touching views or resources without one.
                                                                                if (getActivity() == null) {
                                                                                    return;
                                                                                }

                                                                                hideSpinnerFor(FormFragment.this);

                                                                                // A null form stands for any fetch or parse failure.
                                                                                // A form already completed shows only the finished
                                                                                // layout and builds no inputs.
                                                                                if (form == null) {
                                                                                    Toast.makeText(getContext(), R.string.form_not_available, Toast.LENGTH_LONG).show();
                                                                                } else if (FormUtils.hasCompletedForm(form.getAppFormId())) {
                                                                                    showFinishedLayout();
                                                                                } else {
                                                                                    // The title is set only in a standalone host, not
                                                                                    // during onboarding and not inside FestTabActivity.
                                                                                    if (!isInOnboarding() && !(getActivity() instanceof FestTabActivity)) {
                                                                                        setTitle(form.getViewTitle());
                                                                                    }

                                                                                    Header header = form.getHeader();
                                                                                    SubmitButton submitButton = form.getSubmitButton();
                                                                                    List<TermsAndConditions> termsAndConditions = form.getTermsAndConditions();

                                                                                    // The submit button is shown for every loaded,
                                                                                    // uncompleted form, whether or not a SubmitButton
                                                                                    // item was parsed.
                                                                                    formButton.setVisibility(View.VISIBLE);

                                                                                    // Skipping is only offered during onboarding for optional forms
                                                                                    if (isInOnboarding() && !form.isRequired()) {
                                                                                        skipLayout.setVisibility(View.VISIBLE);
                                                                                        skipButton.setVisibility(View.VISIBLE);
                                                                                    } else {
                                                                                        skipLayout.setVisibility(View.GONE);
                                                                                        skipButton.setVisibility(View.GONE);
                                                                                    }

                                                                                    // Without a header item, the header views keep
                                                                                    // whatever the layout gives them.
                                                                                    if (header != null) {
                                                                                        headerTitleText.setText(header.getTitle());
                                                                                        headerDescriptionText.setText(header.getDescription());

                                                                                        // The sponsor image is shown only for a non-empty
                                                                                        // image URL. It becomes clickable only when a
                                                                                        // non-empty sponsor URL is also present.
                                                                                        if (header.getSponsorImage() != null && !header.getSponsorImage().isEmpty()) {
                                                                                            sponsorImage.setVisibility(View.VISIBLE);
                                                                                            ImageLoader.loadImage(getContext(), header.getSponsorImage(), sponsorImage);

                                                                                            if (header.getSponsorUrl() != null && !header.getSponsorUrl().isEmpty()) {
                                                                                                sponsorImage.setOnClickListener(new SponsorClickListener(new SubmitHandler(FormFragment.this), header));
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    // Without a SubmitButton item, the button stays
                                                                                    // visible but gets no text or click handler here.
                                                                                    if (submitButton != null) {
                                                                                        formButton.setText(submitButton.getText());
                                                                                        formButton.setOnClickListener(new FormSubmitListener(new SubmitHandler(FormFragment.this), form));
                                                                                    }

                                                                                    // Each terms entry gets its own view, appended to
                                                                                    // termsLayout in parse order.
                                                                                    if (termsAndConditions != null && termsAndConditions.size() > 0) {
                                                                                        for (TermsAndConditions conditions : termsAndConditions) {
                                                                                            TermsAndConditionsView termsView = new TermsAndConditionsView(getContext(), conditions);
                                                                                            termsLayout.addView(termsView.getView());
                                                                                        }
                                                                                    }

                                                                                    // Cleared first so that formViews holds exactly the
                                                                                    // views added in this pass; createSectionViews only
                                                                                    // appends.
                                                                                    formViews.clear();
                                                                                    for (View sectionView : createSectionViews(form)) {
                                                                                        formItemsLayout.addView(sectionView);
                                                                                    }

                                                                                    // Restore the responses entered before a configuration change
                                                                                    if (savedInstanceState != null) {
                                                                                        // This runs after createSectionViews, so each saved
                                                                                        // value lands in a freshly built view. A key that
                                                                                        // was never saved gives null to setResponse.
                                                                                        for (FormView formView : formViews) {
                                                                                            formView.setResponse(savedInstanceState.getString(formView.getFormItem().getItemId()));
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        });

        // THREAD_POOL_EXECUTOR runs this load in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        formLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void hideSpinner() {
        progressSpinner.setVisibility(View.GONE);
    }

    /**
     * Each section becomes one horizontal LinearLayout spanning the width. Weights set on its item
     * views are measured against a total of 100, and bottom gravity lines up items of different
     * heights on their bottom edge.
     */
    public final List<View> createSectionViews(Form form) {
        List<View> sectionViews = new ArrayList<>();

        for (Section section : form.getSectionList()) {
            List<FormItem> itemList = section.getFormItemList();

            LinearLayout sectionLayout = new LinearLayout(getContext());
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                          ViewGroup.LayoutParams.WRAP_CONTENT);

            sectionLayout.setOrientation(LinearLayout.HORIZONTAL);
            sectionLayout.setWeightSum(100f);
            sectionLayout.setGravity(Gravity.BOTTOM);
            sectionLayout.setLayoutParams(params);

            for (FormItem formItem : itemList) {
                // The item's FormItemType builds the view. Each view is also appended to
                // formViews, so calling this twice without clearing formViews duplicates entries.
                FormView formView = formItem.getType().createLayout(getContext(), formItem);
                formViews.add(formView);
                sectionLayout.addView(formView.getView());
            }

            sectionViews.add(sectionLayout);
        }

        return sectionViews;
    }

    /**
     * Validation covers every view before deciding, and marks each invalid one with showError, so
     * all errors appear at once.
     */
    public final void submitForm(final Form form) {
        List<FormView> invalidResponses = new ArrayList<>();

        for (FormView view : formViews) {
            if (!view.isValid()) {
                invalidResponses.add(view);
                view.showError();
            }
        }

        if (invalidResponses.size() == 0) {
            // Responses are keyed by item id, so when two items share an id only the last one's
            // value is sent.
            Map<String, String> formResponses = new HashMap<>();

            for (FormView view : formViews) {
                formResponses.put(view.getFormItem().getItemId(), view.getResponse());
            }

            JSONObject formJson = new JSONObject();

            try {
                for (Map.Entry<String, String> entry : formResponses.entrySet()) {
                    formJson.put(entry.getKey(), entry.getValue());
                }

                // Uuid and AppId are written after the responses, so an item whose id is one of
                // these keys is overwritten. If any put in this block fails, the remaining keys of
                // the block are skipped.
                formJson.put("Uuid", PreferencesFactory.getGlobalPreferences().getDeviceId());
                formJson.put("AppId", FormUtils.getActiveAppId2());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Kept in its own try so that AppFormId is still added when the block above failed
            // partway.
            try {
                formJson.put("AppFormId", form.getAppFormId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The body is the JSON text sent as text/plain to serverHost +
            // "/api/Newsletter.svc/signupAppForm".
            String serviceUrl = PreferencesFactory.getGlobalPreferences().getServerHost();
            String postUrl = serviceUrl + "/api/Newsletter.svc/signupAppForm";

            String body = formJson.toString();
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "text/plain");

            // The request runs on a new thread and its result is observed on the main thread.
            // doFinally hides the spinner after success, after error, or on disposal.
            final Disposable disposable = FestApiClient.getInstance()
                    .getService()
                    .postForm(postUrl, body, headers)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        hideSpinner();
                    })
                    .subscribe(response -> {
                if (response.isSuccessful()) {
                    // Only non-resubmittable forms are recorded as completed, so the next load
                    // shows the finished layout through hasCompletedForm. Resubmittable forms
                    // instead get a continue button that restarts the host activity with its own
                    // intent.
                    if (!form.isResubmittable()) {
                        FormUtils.setCompletedForm(form.getAppFormId());
                    } else {
                        Button resubmitButton = (FestButton) finishedLayout.findViewById(R.id.finished_continue_button);

                        if (form.getResubmitButtonTitle() != null) {
                            resubmitButton.setText(form.getResubmitButtonTitle());
                        }

                        finishedContinueButtonLayout.setVisibility(View.VISIBLE);

                        resubmitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Restart the activity
                                getActivity().startActivity(getActivity().getIntent());
                                getActivity().finish();
                            }
                        });
                    }

                    hideSpinner();
                    showFinishedLayout();
                } else {
                    try {
                        // The server's ResponseMessage is shown when present and non-null. A
                        // missing or non-JSON error body falls back to the generic message through
                        // the catch.
                        JSONObject json = new JSONObject(response.errorBody()
                                .string());
                        if (!json.isNull("ResponseMessage")) {
                            Toast.makeText(getContext(), json.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
                    }
                }
            }, throwable -> {
                // Transport failures such as no connection end here with the generic failure
                // message; doFinally still hides the spinner.
                Toast.makeText(getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
            });

            // Tracked in disposables so that onDestroy cancels a request still in flight.
            disposables.add(disposable);
        } else {
            // Each failing item's name goes on its own line, e.g. items named Email and Phone give
            // "Email\nPhone\n". No dialog is shown once the fragment has no activity.
            hideSpinner();
            if (getActivity() != null) {
                StringBuilder message = new StringBuilder();

                for (FormView view : invalidResponses) {
                    message.append(view.getFormItem().getName()).append("\n");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.form_invalid_response);
                builder.setMessage(message.toString());

                builder.show();
            }
        }
    }
}
