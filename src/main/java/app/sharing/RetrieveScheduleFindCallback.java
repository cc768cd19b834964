/*
 * Adapts a Parse query result to a schedule retrieval callback. A single found object is converted
 * with Schedule.toSchedule and passed to onSuccess; any other result calls onFailure.
 */
package app.sharing;

import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public final class RetrieveScheduleFindCallback implements FindCallback<ParseObject> {
    public final ScheduleShareManager.RetrieveScheduleCallback callback;

    public RetrieveScheduleFindCallback(ScheduleShareManager.RetrieveScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(List<ParseObject> objects, ParseException e) {
        // Success needs no error, a non-null list and exactly one match, so zero or several
        // matches both count as failure.
        if (e == null && objects != null && objects.size() == 1) {
            this.callback.onSuccess(Schedule.toSchedule(objects.get(0)));

        } else {
            this.callback.onFailure();
        }
    }
}
