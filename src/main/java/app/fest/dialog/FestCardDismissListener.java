/*
 * Click listener that closes the given card dialog; as the cancel action, tapping it writes
 * nothing and only dismisses.
 */
package app.fest.dialog;

import android.view.View;

import com.bridania.master.view.FestCardDialog;

public final class FestCardDismissListener implements View.OnClickListener {
  private final FestCardDialog dialog;

  public FestCardDismissListener(FestCardDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    dialog.dismiss();
  }
}
