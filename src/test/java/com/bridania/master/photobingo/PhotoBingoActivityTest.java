/*
 * Exercises the photo bingo screen end to end under Robolectric with native graphics, so bitmaps
 * are really encoded and decoded. A solid green PNG is written to the cache directory. It is
 * picked for the middle card through the content picker and answered as the system would. The
 * board is then saved. The test waits for the saved dialog, checks that its yes button starts an
 * empty card, and decodes the shared image to confirm the photo landed in slot 4 while slot 0
 * still shows the board background.
 */
package com.bridania.master.photobingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.bridania.master.R;
import com.bridania.master.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBingoActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh process state, so cards, files or preferences from an
        // earlier test cannot leak into this one.
        TestData.freshProcess();
    }

    @Test
    public void filledCardsAreSavedOnTheBoard() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
        // A 40 by 40 opaque green bitmap gives a colour that is easy to recognise after it is
        // scaled onto the board: green near 255, red near 0.
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PhotoBingoActivity activity = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        PhotoBingoFragment fragment = (PhotoBingoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // fill the middle card
        fragment.mCardViews[4].performClick();
        // Clicking a card must start a picker for a result; the test answers that same intent with
        // RESULT_OK and the cache file's URI as its data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(fragment.mPhotoBingoCards[4].photo);
        // Only the clicked card gets a photo and card 0 stays null, which is why slot 0 later
        // shows only the background.
        assertNull(fragment.mPhotoBingoCards[0]);

        shadowOf(activity).clickMenuItem(R.id.photo_bingo_save);
        // Saving finishes off the main thread, so this polls up to 500 times, about 5 seconds,
        // draining the main looper between sleeps until the dialog shows.
        for (int i = 0; i < 500 && (fragment.mDialog == null || !fragment.mDialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A false mSaving confirms the dialog came from a finished save and did not open while the
        // save was still running.
        assertFalse(fragment.mSaving);
        assertTrue(fragment.mDialog.isShowing());

        // yes closes the dialog and starts a new card
        fragment.mDialog.findViewById(R.id.photo_bingo_saved_btn_yes).performClick();
        assertFalse(fragment.mDialog.isShowing());
        assertNull(fragment.mPhotoBingoCards[4]);

        // the shared board: the card's photo in its slot, the background elsewhere
        fragment.mDialog.findViewById(R.id.photo_bingo_saved_btn_share).performClick();
        // Share starts a chooser, so the real send intent is the chooser's EXTRA_INTENT, and its
        // EXTRA_STREAM is the URI of the saved board image.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri saved = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap board;
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            board = BitmapFactory.decodeStream(in);
        }
        assertEquals(PhotoBingoFragment.BOARD_SIZE, board.getWidth());
        // Sampling the centre of each slot rectangle keeps away from edges, where scaling or
        // borders could blend neighbouring colours.
        int center = board.getPixel(PhotoBingoFragment.pos_rect_regs[4].centerX(), PhotoBingoFragment.pos_rect_regs[4].centerY());
        int corner = board.getPixel(PhotoBingoFragment.pos_rect_regs[0].centerX(), PhotoBingoFragment.pos_rect_regs[0].centerY());
        assertTrue(Color.green(center) > 200 && Color.red(center) < 50);
        int background = activity.getResources().getColor(R.color.photo_bingo_bg);
        // Only the blue channel is compared, with a tolerance of 10, so small differences in how
        // the background colour was drawn do not fail the check.
        assertTrue(Math.abs(Color.blue(corner) - Color.blue(background)) < 10);
    }
}
