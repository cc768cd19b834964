/*
 * Shows one parking lot. It loads the Parking model for the id in the intent, titles the screen
 * with its name and picks the status icon and text from the status string. It then loads the lot's
 * parking type to show the type's name and tint the icon with the type's colour. A failed parking
 * lookup closes the screen, while a failed type lookup only leaves the type text and the tint
 * unset.
 */
package com.bridania.master.parking;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * Details of the parking lot given by the "parking_id" extra: its name, its status with the status
 * icon in the colour of its parking type, and the type's name.
 */
public class ParkingDetailActivity extends BaseActivity {

    public static final String PARKING_ID = "parking_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_detail_activity);

        Parking parking;
        try {
            // A missing extra reads as id 0. Any exception from the lookup or the cast finishes
            // the activity and returns, so none of the code below runs.
            parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, getIntent().getLongExtra(PARKING_ID, 0));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        setTitle(parking.getName());

        ImageView statusIcon = findViewById(R.id.parking_status_icon);
        TextView statusText = findViewById(R.id.parking_status);
        TextView typeText = findViewById(R.id.parking_type);

        // The same reading of the status as on the parking map: anything but Closed or Full is open.
        String status = parking.getStatus();
        // Matching ignores case, so "closed" and "CLOSED" both count. A null status fails both
        // tests and shows as open.
        if ("Closed".equalsIgnoreCase(status)) {
            statusIcon.setImageResource(R.drawable.parking_closed);
            statusText.setText(R.string.parking_closed);
        } else if ("Full".equalsIgnoreCase(status)) {
            statusIcon.setImageResource(R.drawable.parking_full);
            statusText.setText(R.string.parking_full);
        } else {
            statusIcon.setImageResource(R.drawable.parking_open);
            statusText.setText(R.string.parking_open);
        }

        try {
            ParkingTypes type = (ParkingTypes) ModelCore.getCore().requestModel(Model.ModelType.PARKING_TYPE, parking.getParkingTypeId());
            typeText.setText(type.getName());
            String color = type.getColor();
            if (color != null && !color.isEmpty()) {
                // The colour may come with or without a leading #, so "1E88E5" becomes "#1E88E5"
                // before parsing. An unparsable colour throws, is caught below, and leaves the
                // already set type name in place.
                statusIcon.setColorFilter(Color.parseColor(color.startsWith("#") ? color : "#" + color), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
