/*
 * LifeCycleAdapter for the A-Z lineup rows over a replaceable artist list. Each getView fills the
 * recycled row again: it hides the alert toggle, sets the name, shows or hides the like count
 * according to the preference, and loads the list image.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * The rows of the A-Z lineup: image, name and, when likes are on, the like count. Item ids are
 * artist ids.
 */
public class LineupAdapter extends LifeCycleAdapter {

    public final Activity mActivity;
    public List<Artist> mArtists;

    public LineupAdapter(Activity activity, List<Artist> artists) {
        mActivity = activity;
        mArtists = artists;
    }

    public void setData(List<Artist> artists) {
        // Only the reference is replaced; the caller must call notifyDataSetChanged for the list
        // to redraw.
        mArtists = artists;
    }

    @Override
    public int getCount() {
        return mArtists.size();
    }

    @Override
    public Artist getItem(int position) {
        return mArtists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old contents, so every field below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.lineup_list_item, parent, false);
        }
        Artist artist = getItem(position);
        ImageView image = convertView.findViewById(R.id.lineup_list_item_image);
        TextView name = convertView.findViewById(R.id.lineup_list_item_name);
        TextView likes = convertView.findViewById(R.id.lineup_list_item_likes);
        // The layout's alert toggle is always hidden in this list.
        convertView.findViewById(R.id.lineup_list_item_alert_toggle).setVisibility(View.GONE);

        name.setText(artist.getName());
        // The preference is read for each row.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            long count = artist.getLikes();
            // A count of 1 uses like_label; 0, 2 and higher use likes_label.
            likes.setText(count + " " + mActivity.getString(count == 1 ? R.string.like_label : R.string.likes_label));
            likes.setVisibility(View.VISIBLE);
        } else {
            likes.setVisibility(View.GONE);
        }
        // The image goes into the recycled ImageView, with list_view_default_ic as the
        // placeholder.
        ImageLoader.loadImageWithPlaceholder(mActivity, artist.getListViewImageUrl(), image, R.drawable.list_view_default_ic);
        return convertView;
    }
}
