/*
 * Location callback for proximity tracking. When a location arrives, it stores the coordinates in
 * global preferences and stamps that location on the saved status of each given group. It then
 * uploads any pending log entries, reactions and visits together with it. Errors and a null
 * location do nothing, and the upload's response is ignored.
 */
package app.splash.features.proximity;

import android.location.Location;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.LocationRequestUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ProximityLocationCallback implements LocationRequestUtil.LocationCallback {
    public final ArrayList groups;
    public final ArrayList logEntries;
    public final ArrayList reactions;
    public final ArrayList visits;

    public ProximityLocationCallback(final ProximityManager manager, final ArrayList groups, final ArrayList logEntries, final ArrayList reactions, final ArrayList visits) {
        this.groups = groups;
        this.logEntries = logEntries;
        this.reactions = reactions;
        this.visits = visits;
    }

    @Override
    public void onError() {}

    @Override
    public void onRetrieved(Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            PreferencesFactory.getGlobalPreferences().setLatitude(lat);
            PreferencesFactory.getGlobalPreferences().setLongitude(lon);
            // A null or empty group list skips the status updates, but the three pending lists are
            // dereferenced directly, so they must be non-null.
            if (this.groups != null && groups.size() > 0) {
                Iterator iterator = groups.iterator();

                while (iterator.hasNext()) {
                    Group group = (Group) iterator.next();
                    // Each group's status is fetched by its id, given the new location and written
                    // back through createOrUpdate.
                    GroupStatus groupStatus = GroupStatus.getGroupStatusForGroupId(group.id);
                    groupStatus.setLocation(location);
                    ProximityBaseModel.createOrUpdate(groupStatus);
                }
            }

            // Only upload when there are pending log entries
            if (logEntries.size() > 0 || reactions.size() > 0 || visits.size() > 0) {
                // All three lists go in one request even when only one has entries; both response
                // handlers are empty, so failures are neither retried nor reported.
                ProximityClient.postLogs(logEntries, reactions, visits, location, new ProximityClient.ProximityResponseCallback() {
                    @Override
                    public void onFailure(int statusCode, String responseBody, JSONObject errorResponse) {
                    }

                    @Override
                    public void onSuccess(JSONObject successResponse) {
                    }
                });
            }
        }
    }
}
