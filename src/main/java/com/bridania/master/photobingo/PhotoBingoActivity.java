/*
 * Sets the title and, only on a fresh start, puts a new PhotoBingoFragment into content_frame;
 * after recreation the fragment manager brings back the existing one, so skipping the add avoids a
 * second board.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the photo bingo board.
 */
public class PhotoBingoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.photo_bingo_title);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new PhotoBingoFragment())
                    .commit();
        }
    }
}
