/*
 * Shows the recorded rule firings in a list whose adapter is made with the view. A
 * RecordedRulesLoadTask is started on every resume, so firings logged while the screen was away
 * can appear on return. The count view is reachable through the static getCountView, and the
 * adapter through its public field. updateData only swaps the rows; the caller must also notify
 * the adapter for the list to redraw.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.Utils;

import app.developer.logs.RecordedRulesLoadTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recorded rule firings, newest first, with their count; loaded again each time the screen is
 * shown.
 */
public class DeveloperViewLogsFragment extends BaseFragment {

    public String tag = DeveloperViewLogsFragment.class.getSimpleName();
    public RecordedRulesAdapter adapter;
    public TextView countView;

    public static TextView getCountView(DeveloperViewLogsFragment fragment) {
        return fragment.countView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_logs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countView = (TextView) view.findViewById(R.id.developer_logs_count);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.developer_logs_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecordedRulesAdapter();
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on each resume, not once in onViewCreated, keeps the list current after coming
        // back to the screen.
        Utils.executeSafely(new RecordedRulesLoadTask(this));
    }

    /**
     * One row per firing: the rule's name and type, then entered or left, when, and the signal
     * strength.
     */
    public static class RecordedRulesAdapter extends RecyclerView.Adapter<RecordedRulesAdapter.ViewHolder> {

        public final List<RecordedRuleObject> rules = new ArrayList<>();

        public void updateData(List<RecordedRuleObject> newRules) {
            // Clears, then copies, so the adapter keeps its own list and later changes to newRules
            // don't reach it; nothing here notifies the list.
            rules.clear();
            rules.addAll(newRules);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the platform two-line item, whose text1 and text2 become title and detail.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecordedRuleObject rule = rules.get(position);
            holder.title.setText(rule.mRuleName + " (" + rule.mRuleType + ")");
            // Example: an entry with mEnter true and mRssi -70 shows enter, then the time in the
            // locale's default date-time style, then rssi -70.
            holder.detail.setText((rule.mEnter ? "enter" : "exit") + " "
                    + DateFormat.getDateTimeInstance().format(new Date(rule.mTime)) + " rssi " + rule.mRssi);
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final TextView detail;

            public ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(android.R.id.text1);
                detail = (TextView) itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
