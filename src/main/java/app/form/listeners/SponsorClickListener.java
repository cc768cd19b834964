/*
 * Turns a tap on the form header's sponsor area into a view of the sponsor url, launched from the
 * form fragment.
 */
package app.form.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bridania.master.form.FormFragment.SubmitHandler;
import com.bridania.master.form.models.Header;

/**
 * Opens the sponsor's page of the form header.
 */
public class SponsorClickListener implements View.OnClickListener {

  /**
   * Only its fragment is used here, as the component that starts the view activity.
   */
  public final SubmitHandler holder;
  public final Header header;

  public SponsorClickListener(SubmitHandler holder, Header header) {
    this.holder = holder;
    this.header = header;
  }

  @Override
  public void onClick(View v) {
    // The url is read at tap time, so the header's current value is opened.
    holder.fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(header.getSponsorUrl())));
  }
}
