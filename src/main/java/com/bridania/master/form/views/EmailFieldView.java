/*
 * Reuses the text field, switching the keyboard to address input and making the check stricter.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;
import android.util.Patterns;

import com.bridania.master.form.models.items.FormItem;

/**
 * An e-mail address. An answer given must be an address; a required item needs one.
 */
public class EmailFieldView extends TextFieldView {

    public EmailFieldView(Context context, FormItem formItem) {
        super(context, formItem);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public boolean isValid() {
        String response = getResponse();
        return response.isEmpty() ? !mFormItem.isRequired() : Patterns.EMAIL_ADDRESS.matcher(response).matches();
    }
}
