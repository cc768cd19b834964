/*
 * Dialog button listener that forwards a press to the permission callback's cancel method; it does
 * not consult the dialog or button index it receives.
 */
package app.permission.dialog;

import android.content.DialogInterface;

import com.bridania.master.util.PermissionsManager;

public final class PermissionCancelListener implements DialogInterface.OnClickListener {
  public final PermissionsManager.OnOptionSelectedCallback callback;

  public PermissionCancelListener(PermissionsManager.OnOptionSelectedCallback callback) {
    this.callback = callback;
  }


  @Override
  public void onClick(DialogInterface dialog, int which) {
    callback.onClickCancel();
  }
}
