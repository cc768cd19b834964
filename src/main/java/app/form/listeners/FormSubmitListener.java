/*
 * Submit button listener for a form. It logs a submit analytics event under the form category,
 * shows the fragment's spinner, then asks the fragment to submit the stored form.
 */
package app.form.listeners;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.form.FormFragment;
import com.bridania.master.form.FormFragment.SubmitHandler;
import com.bridania.master.form.models.Form;

public class FormSubmitListener implements View.OnClickListener {

  public final SubmitHandler holder;
  public final Form form;

  public FormSubmitListener(SubmitHandler holder, Form form) {
    this.holder = holder;
    this.form = form;
  }

  @Override
  public void onClick(View v) {
    Bundle args = new Bundle();
    args.putString(holder.fragment.getString(R.string.analytics_param_key_category),
        holder.fragment.getString(R.string.analytics_param_value_form));
    AnalyticsManagerVersion4.trackEvent(holder.fragment.getContext(),
        holder.fragment.getString(R.string.analytics_event_submit), args);

    // The spinner is shown before submitForm, so it is already visible for the whole submission
    // that call starts.
    FormFragment.showSpinnerFor(holder.fragment);

    holder.fragment.submitForm(form);
  }
}
