/*
 * Background task that renders the photo bingo board into one image and saves it. Before running,
 * it marks the fragment as saving and refreshes the options menu. The background step draws the
 * board and the cards and returns the saved Uri or null. Afterwards it shows a saved or error
 * dialog, clears the flag and refreshes the menu again.
 */
package app.splash.features.photobingo;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.photobingo.PhotoBingoFragment;
import com.bridania.master.util.Utils;

public class PhotoBingoSaveTask extends AsyncTask {
    public final PhotoBingoFragment fragment;

    public PhotoBingoSaveTask(PhotoBingoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public Object doInBackground(Object[] notUsed) {
        try {
            // The output is fixed at 960 by 960 pixels, and the background is scaled to fill the
            // whole canvas.
            Bitmap photo = Bitmap.createBitmap(960, 960, Utils.getBitmapConfigBasedOnResourceStarvedMode());
            Canvas canvas = new Canvas(photo);
            Bitmap bg = this.fragment.loadBG();
            canvas.drawBitmap(bg, null, new Rect(0, 0, 960, 960), null);

            // Draw every filled card into its slot on the board
            int resource_id = 0;
            while (resource_id < this.fragment.mPhotoBingoCards.length) {
                // A slot is drawn only when its card exists, has a photo and its bitmap is not
                // recycled; empty slots leave the background showing.
                if (this.fragment.mPhotoBingoCards[resource_id] != null && this.fragment.mPhotoBingoCards[resource_id].photo != null && !this.fragment.mPhotoBingoCards[resource_id].bitmap.isRecycled()) {
                    // Card index i is drawn into pos_rect_regs[i], so that table needs at least as
                    // many entries as the card array.
                    canvas.drawBitmap(this.fragment.mPhotoBingoCards[resource_id].bitmap, null, PhotoBingoFragment.pos_rect_regs[resource_id], null);
                }
                ++resource_id;
            }

            Uri photo_uri = this.fragment.savePhoto(photo);
            // The composed bitmap is recycled once saved, and only its Uri leaves the task.
            photo.recycle();
            return photo_uri;
        } catch (OutOfMemoryError | Exception ignored) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Object o) {
        Uri photo_uri = (Uri) o;

        super.onPostExecute(photo_uri);

        // With the fragment detached there is no activity to host dialogs, so only the saving flag
        // is reset.
        if (this.fragment.getActivity() == null) {
            this.fragment.mSaving = false;
            return;
        }

        AlertDialog dialog;

        if (photo_uri != null) {
            AnalyticsManagerVersion4.trackScreenView(this.fragment.getActivity(), this.fragment.getString(R.string.analytics_screen_photo_bingo_complete));

            View dialog_layout = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.photo_bingo_card_saved_dialog, null);

            dialog_layout.findViewById(R.id.photo_bingo_saved_btn_no).setOnClickListener(new SavedDialogNoClickListener(this));
            dialog_layout.findViewById(R.id.photo_bingo_saved_btn_yes).setOnClickListener(new SavedDialogYesClickListener(this));

            try {
                dialog_layout.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new SavedDialogShareClickListener(this, photo_uri));
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
            }

            this.fragment.showDialog(dialog_layout);
        } else {
            System.gc();
            dialog = new AlertDialog.Builder(this.fragment.getActivity())
                    .setTitle("Save Error").setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
                    .setNeutralButton("OK", null).create();
            dialog.show();
        }

        // The reset and the menu refresh run on both the success and the error path.
        this.fragment.mSaving = false;
        this.fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.fragment.mSaving = true;
        this.fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
