/*
 * Shows CitizenPushNotification items in a RecyclerView and edits them in place. The adapter keeps
 * the very list it was given, so a tap changes the caller's objects. getItems hands back that same
 * list.
 */
package com.bridania.master.push.citizen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;

/**
 * The live-chat push notification types, one row each with a toggle; a tap on the row flips the
 * item, and getItems returns the items as the user left them.
 */
public class CitizenPushSettingAdapter extends RecyclerView.Adapter<CitizenPushSettingAdapter.ViewHolder> {

    public final ArrayList<CitizenPushNotification> items;

    public CitizenPushSettingAdapter(ArrayList<CitizenPushNotification> items) {
        this.items = items;
    }

    public ArrayList<CitizenPushNotification> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the push tag row layout, which holds the name text and toggle that ViewHolder
        // looks up.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.push_tag_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CitizenPushNotification item = items.get(position);
        holder.name.setText(item.getName());
        holder.toggle.setChecked(item.isEnabled());
        // A new listener is set on every bind and captures the item, not the position, so a tap on
        // a recycled row acts on the item bound to it now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model and this row's toggle change; the adapter is not notified.
                item.setEnabled(!item.isEnabled());
                holder.toggle.setChecked(item.isEnabled());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final FestToggle toggle;

        /**
         * The name and toggle views are looked up once per row view, not on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.push_tag_name);
            toggle = itemView.findViewById(R.id.push_tag_toggle);
        }
    }
}
