/*
 * After a board is saved, dismisses the saved dialog and hands the saved image to whichever app
 * the user picks from a share chooser.
 */
package app.splash.features.photobingo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bridania.master.R;

/**
 * Closes the saved dialog and shares the saved board.
 */
public class SavedDialogShareClickListener implements View.OnClickListener {
    public final PhotoBingoSaveTask task;
    /**
     * Content uri of the saved JPEG, passed as the stream extra.
     */
    public final Uri photoUri;

    public SavedDialogShareClickListener(PhotoBingoSaveTask task, Uri photoUri) {
        this.task = task;
        this.photoUri = photoUri;
    }

    @Override
    public void onClick(View v) {
        task.fragment.mDialog.dismiss();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, photoUri);
        // The chooser asks for a pick every time and is titled with the photo_bingo_share string.
        task.fragment.startActivity(Intent.createChooser(send, task.fragment.getString(R.string.photo_bingo_share)));
    }
}
