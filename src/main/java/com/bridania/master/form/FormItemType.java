/*
 * Each constant builds the matching view for an item, so the item's type alone decides which
 * widget appears. EmailField reuses the text field with an address check.
 */
package com.bridania.master.form;

import android.content.Context;

import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.views.CheckboxView;
import com.bridania.master.form.views.EmailFieldView;
import com.bridania.master.form.views.FormView;
import com.bridania.master.form.views.TextFieldView;

import app.json.JsonMapper;

/**
 * The kinds of form items, named as the "Type" of an item in the form file.
 */
public enum FormItemType {
    TextField {
        @Override
        public FormView createLayout(Context context, FormItem formItem) {
            return new TextFieldView(context, formItem);
        }
    },
    EmailField {
        @Override
        public FormView createLayout(Context context, FormItem formItem) {
            return new EmailFieldView(context, formItem);
        }
    },
    Checkbox {
        @Override
        public FormView createLayout(Context context, FormItem formItem) {
            return new CheckboxView(context, formItem);
        }
    };

    /**
     * Every constant reads into the same plain FormItem, whatever its type; the constant does not
     * choose a subclass.
     */
    public FormItem deserializeJson(String json) {
        return JsonMapper.fromJson(json, FormItem.class);
    }

    /**
     * The view that asks the user for the item's answer.
     */
    public abstract FormView createLayout(Context context, FormItem formItem);
}
