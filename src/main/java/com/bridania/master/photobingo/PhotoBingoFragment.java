/*
 * Builds a 3 x 3 grid of tappable ImageViews. Each tap opens a content picker whose request code
 * is the card index. onActivityResult decodes the chosen image, scales it to CARD_SIZE square, and
 * stores it in both mPhotoBingoCards and the matching view. Save starts a PhotoBingoSaveTask with
 * this fragment. loadBG, pos_rect_regs, savePhoto and showDialog are public so that task can reach
 * the background, card positions, picture saving and dialogs. While mSaving is true, the Save item
 * is disabled and further taps on it do nothing.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.Utils;

import app.splash.features.photobingo.PhotoBingoSaveTask;

import java.io.InputStream;

/**
 * A bingo board of nine cards. Tapping a card picks a photo for it; Save draws the filled cards
 * onto the board background and saves the board to the device's pictures.
 */
public class PhotoBingoFragment extends BaseFragment {

    /**
     * Also bounds the request codes: only results with codes 0 to 8 fill a card.
     */
    public static final int CARD_COUNT = 9;
    public static final int BOARD_SIZE = 960;
    /**
     * Side in pixels of a card on the saved board. Picked photos are scaled to it, and
     * pos_rect_regs uses the same size.
     */
    public static final int CARD_SIZE = 300;

    /**
     * Where each card's photo goes on the saved 960 x 960 board: three rows of three, 15 px apart.
     */
    public static final Rect[] pos_rect_regs = new Rect[CARD_COUNT];

    static {
        for (int i = 0; i < CARD_COUNT; i++) {
            // Column i % 3 and row i / 3 each step by 315, a card plus a 15 px gap. Card 4 is row
            // 1, column 1, so its rect is (330, 330, 630, 630). Card 8 ends at 945, leaving 15 px
            // to the 960 edge.
            int left = 15 + (i % 3) * (CARD_SIZE + 15);
            int top = 15 + (i / 3) * (CARD_SIZE + 15);
            pos_rect_regs[i] = new Rect(left, top, left + CARD_SIZE, top + CARD_SIZE);
        }
    }

    /**
     * One card of the board; photo is null until the user picks one.
     */
    public static class PhotoBingoCard {
        public Uri photo;
        /**
         * The photo already scaled to CARD_SIZE x CARD_SIZE, as shown in the card's view.
         */
        public Bitmap bitmap;
    }

    /**
     * Indexed by card position, and a null entry means an empty card.
     */
    public PhotoBingoCard[] mPhotoBingoCards = new PhotoBingoCard[CARD_COUNT];
    public ImageView[] mCardViews = new ImageView[CARD_COUNT];
    /**
     * Read by onPrepareOptionsMenu and onOptionsItemSelected to block a second save.
     */
    public boolean mSaving;
    public Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridLayout board = (GridLayout) view.findViewById(R.id.photo_bingo_board);
        // On-screen card size comes from a dimension resource and does not depend on CARD_SIZE,
        // which applies only to the saved image.
        int size = getResources().getDimensionPixelSize(R.dimen.photo_bingo_card_size);
        for (int i = 0; i < CARD_COUNT; i++) {
            // A final copy of i, so each click listener picks a photo for its own position.
            final int card = i;
            ImageView cardView = new ImageView(getContext());
            cardView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cardView.setBackgroundResource(R.color.photo_bingo_card);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(4, 4, 4, 4);
            board.addView(cardView, params);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickPhoto(card);
                }
            });
            mCardViews[i] = cardView;
        }
    }

    /**
     * Asks for a photo for the card; the request code is the card's position.
     */
    public void pickPhoto(int card) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // The card index goes out as the request code, so onActivityResult knows which card to
        // fill.
        startActivityForResult(pick, card);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and codes outside 0 to 8, such as results meant for other
        // requests, leave the cards as they are.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || requestCode < 0 || requestCode >= CARD_COUNT) {
            return;
        }

        try {
            InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
            Bitmap decoded = BitmapFactory.decodeStream(is);
            Utils.closeStream(is);
            // decodeStream gives null for data it cannot decode, and the card then stays
            // unchanged.
            if (decoded == null) {
                return;
            }
            PhotoBingoCard card = new PhotoBingoCard();
            card.photo = data.getData();
            // Scaling to a square ignores the aspect ratio, so a 4000 x 3000 photo is squeezed to
            // 300 x 300 rather than cropped.
            card.bitmap = Bitmap.createScaledBitmap(decoded, CARD_SIZE, CARD_SIZE, true);
            // A new pick replaces any earlier photo of that card.
            mPhotoBingoCards[requestCode] = card;
            mCardViews[requestCode].setImageBitmap(card.bitmap);
        } catch (Exception e) {
            // Any failure, such as an unreadable URI, leaves the card as it was.
            e.printStackTrace();
        }
    }

    /**
     * Empties every card, for a new board.
     */
    public void clearCards() {
        for (int i = 0; i < CARD_COUNT; i++) {
            mPhotoBingoCards[i] = null;
            // Views are cleared too, so the grid matches the emptied array.
            mCardViews[i].setImageDrawable(null);
        }
    }

    /**
     * The board background, drawn at the board's size.
     */
    public Bitmap loadBG() {
        Bitmap bg = Bitmap.createBitmap(BOARD_SIZE, BOARD_SIZE, Bitmap.Config.ARGB_8888);
        // A colour resource loaded as a Drawable fills the whole 960 x 960 bitmap with that
        // colour.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.color.photo_bingo_bg);
        drawable.setBounds(0, 0, BOARD_SIZE, BOARD_SIZE);
        drawable.draw(new Canvas(bg));
        return bg;
    }

    /**
     * Saves the board to the device's pictures; null when it cannot be saved.
     */
    public Uri savePhoto(Bitmap photo) {
        String uri = Utils.addToMediaStore(getActivity(), photo, 100);
        // Utils.addToMediaStore gives the saved item's URI as a string, and its null result passes
        // through as null.
        return uri == null ? null : Uri.parse(uri);
    }

    public void showDialog(View content) {
        // The earlier dialog is passed in, and whatever DialogUtils returns replaces it in
        // mDialog.
        mDialog = DialogUtils.createDialog(content, mDialog, getActivity());
        mDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.photo_bingo_menu, menu);
    }

    /**
     * Save is off while a save runs.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem save = menu.findItem(R.id.photo_bingo_save);
        if (save != null) {
            save.setEnabled(!mSaving);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo_bingo_save) {
            // A tap during a save is still consumed, but it starts no second task.
            if (!mSaving) {
                Utils.executeSafely(new PhotoBingoSaveTask(this));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
