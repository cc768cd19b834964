/*
 * A BottomSheetDialog that adds nothing; its single constructor passes only the context, so no
 * theme of its own is given.
 */
package com.bridania.master.view;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The app's card dialog: a sheet that rises from the bottom of the screen with the content set by
 * setContentView. Its sheet view is R.id.design_bottom_sheet.
 */
public class FestCardDialog extends BottomSheetDialog {

    public FestCardDialog(Context context) {
        super(context);
    }
}
