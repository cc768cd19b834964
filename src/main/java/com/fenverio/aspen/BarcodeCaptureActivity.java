/*
 * Collects a code typed into a text box and returns it as a Play Services vision Barcode. The done
 * button trims the text, ignores it when empty, and finishes with the same text in rawValue and
 * displayValue.
 */
package com.fenverio.aspen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bridania.master.base.BaseActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Reads a code for the fan scan. No camera code reader runs here, so the code is typed or pasted
 * in; it is returned as a Barcode in the "Barcode" extra with CommonStatusCodes.SUCCESS. Back
 * returns no code.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    public static final String BARCODE_OBJECT = "Barcode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture_activity);
        setDrawerAllEnabled(false);

        final EditText valueBox = findViewById(R.id.barcode_value);
        findViewById(R.id.barcode_done).setOnClickListener(v -> {
            String value = valueBox.getText().toString().trim();
            // Blank or whitespace-only input does nothing, so the screen stays open for another
            // try.
            if (value.isEmpty()) {
                return;
            }
            Barcode barcode = new Barcode();
            barcode.rawValue = value;
            barcode.displayValue = value;
            // The result code is CommonStatusCodes.SUCCESS, so callers compare the result code
            // against that constant; Barcode is Parcelable, which lets it travel in the extra.
            setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra(BARCODE_OBJECT, barcode));
            finish();
        });
    }
}
