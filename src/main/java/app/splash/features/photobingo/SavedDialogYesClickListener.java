/*
 * Dismisses the saved dialog and then clears the fragment's cards so a new board can start.
 */
package app.splash.features.photobingo;

import android.view.View;

/**
 * Closes the saved dialog and empties the board for a new card.
 */
public class SavedDialogYesClickListener implements View.OnClickListener {
    public final PhotoBingoSaveTask task;

    public SavedDialogYesClickListener(PhotoBingoSaveTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.fragment.mDialog.dismiss();
        // Runs after the dismissal, so the board empties once the dialog is gone.
        task.fragment.clearCards();
    }
}
