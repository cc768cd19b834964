/*
 * Records two rule firings through the DAO, then opens the developer screen. It checks the logged
 * count and that the newest firing fills the first row with its name, type, mode and signal
 * strength.
 */
package com.bridania.master.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.settings.SettingsData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeveloperViewTest {

    @Before
    public void setUp() {
        TestData.freshProcess();
    }

    @Test
    public void logsListTheRecordedRuleFiringsNewestFirst() throws Exception {
        Rule gate = Rule.fromJson(new JSONObject("{\"id\": 1, \"name\": \"Main gate\", \"type\": \"geofence\", \"mode\": \"entry\"}"));
        Rule stage = Rule.fromJson(new JSONObject("{\"id\": 2, \"name\": \"Stage beacon\", \"type\": \"beacon\", \"mode\": \"exit\"}"));
        RecordedRuleObjectDao.record(gate, true);
        // The rssi is set before the second record call, so the stored entry, and so the row's
        // detail text, carries it.
        stage.rssi = -70;
        RecordedRuleObjectDao.record(stage, false);

        DeveloperViewActivity activity = Robolectric.buildActivity(DeveloperViewActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.developer_logs_count);
        // The screen loads asynchronously, so the test polls until the count label reads "2"
        // before looking at the list.
        SettingsData.await(() -> "2".contentEquals(count.getText()));

        RecyclerView list = activity.findViewById(R.id.developer_logs_list);
        SettingsData.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        TextView detail = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text2);
        // Row 0 is the stage beacon, recorded second, which shows the list is newest first. The
        // title is the name followed by the type in brackets.
        assertEquals("Stage beacon (beacon)", title.getText().toString());
        assertTrue(detail.getText().toString().startsWith("exit "));
        assertTrue(detail.getText().toString().endsWith(" rssi -70"));
    }
}
