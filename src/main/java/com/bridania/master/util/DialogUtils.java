/*
 * Gives custom dialogs a common frame: no title bar and a transparent window background, so the
 * content view supplies the whole look.
 */
package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * Builds the app's custom dialogs from a content view.
 */
public class DialogUtils {

    /**
     * Returns a dialog without a title bar showing content. An existing dialog is reused and only
     * gets the new content; otherwise a new one is made for the context.
     */
    public static Dialog createDialog(View content, Dialog existing, Context context) {
        Dialog dialog = existing;
        if (dialog == null) {
            dialog = new Dialog(context);
            // requestWindowFeature must come before setContentView, so it runs only for a new
            // dialog; a reused dialog has already had content set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        dialog.setContentView(content);
        return dialog;
    }
}
