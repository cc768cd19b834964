/*
 * Loads all recorded rules off the main thread through the DAO. Then, on the main thread, it
 * pushes them into the fragment's adapter and shows the item count.
 */
package app.developer.logs;

import android.os.AsyncTask;

import com.bridania.master.developer.DeveloperViewLogsFragment;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;

import java.util.List;

public class RecordedRulesLoadTask extends AsyncTask {
  public final DeveloperViewLogsFragment fragment;

  public RecordedRulesLoadTask(DeveloperViewLogsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Object doInBackground(Object[] params) {
    List<RecordedRuleObject> rules = RecordedRuleObjectDao.getAll();
    return rules;
  }

  @Override
  public void onPostExecute(Object o) {
    List<RecordedRuleObject> rules = (List<RecordedRuleObject>) o;
    super.onPostExecute(rules);

    // Update display (on main thread)
    if (rules.size() > 0) {
      fragment.adapter.updateData(rules);
      fragment.adapter.notifyDataSetChanged();
      // The count view may be absent, so it is checked before its text is set.
      if (DeveloperViewLogsFragment.getCountView(fragment) != null) {
        DeveloperViewLogsFragment.getCountView(fragment).setText(String.valueOf(fragment.adapter.getItemCount()));
      }
    }
  }
}
