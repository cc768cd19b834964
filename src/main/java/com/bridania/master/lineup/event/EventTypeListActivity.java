/*
 * Shows the schedule of one event type. It reads the type id from the intent, titles the screen
 * with that type's name, and puts a WhenFragment filtered to that single id into content_frame.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * The events of one event type ("event_type_id"): the day and time schedule filtered to that
 * type, titled with the type's name.
 */
public class EventTypeListActivity extends BaseActivity {

    public static final String EXTRA_EVENT_TYPE_ID = "event_type_id";

    /**
     * Building the intent here keeps the extra key the same as the one onCreate reads.
     */
    public static Intent createIntent(Activity activity, long eventTypeId) {
        return new Intent(activity, EventTypeListActivity.class).putExtra(EXTRA_EVENT_TYPE_ID, eventTypeId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the extra is missing, and it is passed as is to both the title lookup
        // and the fragment.
        long eventTypeId = getIntent().getLongExtra(EXTRA_EVENT_TYPE_ID, -1);
        // A failed lookup is only logged; the screen stays open with its default title.
        try {
            setTitle(((EventType) ModelCore.getCore().requestModel(Model.ModelType.EVENT_TYPE, eventTypeId)).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing WhenFragment with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, WhenFragment.newInstance(new long[]{eventTypeId}))
                    .commit();
        }
    }
}
