/*
 * Dismisses the photo bingo saved dialog without touching the board, so the current cards stay in
 * place.
 */
package app.splash.features.photobingo;

import android.view.View;

/**
 * Closes the saved dialog and keeps the board.
 */
public class SavedDialogNoClickListener implements View.OnClickListener {
    /**
     * The save task whose fragment owns the dialog.
     */
    public final PhotoBingoSaveTask task;

    public SavedDialogNoClickListener(PhotoBingoSaveTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.fragment.mDialog.dismiss();
    }
}
