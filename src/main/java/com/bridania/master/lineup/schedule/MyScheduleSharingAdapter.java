/*
 * A list adapter that shows each event once per row with its title, stage, the artist's like count
 * and the number of Facebook friends sharing the event. The count is coloured by whether the user
 * liked the artist, and the friends' avatars are shown when bindPics is set. Rows reuse a Holder
 * kept in the view tag.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.model.EventCellData;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MyScheduleSharingAdapter  extends LifeCycleAdapter {

    public final Context mContext;
    public final LayoutInflater mInflater;

    public final List<EventCellData> mEventList;

    /**
     * When false, the avatar strip is always hidden and only the counts are shown.
     */
    public boolean bindPics = false;

    public Database db;


    public MyScheduleSharingAdapter(Context context, List<EventCellData> objects, boolean bindPics) {

        // Resources come from the application context so the adapter does not keep the activity,
        // while the inflater uses the given context.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);

        this.bindPics = bindPics;

        // The caller's list is kept as given, and getData returns that same list.
        mEventList = objects;

    }

    public List<EventCellData> getData() {
        return mEventList;
    }

    @Override
    public int getCount() {
        return mEventList.size();
    }

    @Override
    public EventCellData getItem(int position) {
        return mEventList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are event ids, not positions.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        final Holder holder;
        // A new row is inflated only when there is none to reuse; its Holder is stored as the tag
        // and read back when the row is recycled.
        if (row == null) {
            row = mInflater.inflate(R.layout.my_schedule_share_list_item, null);
            holder = new Holder(row);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        EventCellData artist = mEventList.get(position);
        db = DatabaseFactory.getAppDatabase();


        holder.name.setText(artist.getEventTitle());
        holder.place.setText(artist.getStageName());

        // The liked colour is used when the user liked this event's artist, and the day-pick text
        // colour otherwise.
        ArtistLike artistLike = new ArtistLike(artist.getArtistId());

        int likeColor;
        if (artistLike.isLiked()) {
            likeColor = mContext.getResources().getColor(R.color.lineup_list_item_liked);
        } else {
            likeColor = mContext.getResources().getColor(R.color.day_pick_text);
        }

        Long likes = artist.getArtistLikes();
        holder.likes.setText(likes+ "");
        holder.likes.setTextColor(likeColor);

        // This list gives both the friend count text and the avatars below.
        List<FacebookFriend> facebookFriends =  FacebookShareUtil.getFriendsSharingEvent(artist.getEventId());

        holder.friends.setText(facebookFriends.size()+ "");

        // Friend avatars fill the image slots up to the friend count and extra slots are hidden.
        // The holder and used slots are made visible again, so recycled rows show every slot this
        // row needs.
        if(facebookFriends.size() != 0 && bindPics) {
            holder.friendsImgHolder.setVisibility(View.VISIBLE);
            int fbCount = facebookFriends.size();
            for (int i = 0; i < holder.friendsImgHolder.getChildCount(); i++) {
                ImageView imageview = (ImageView) holder.friendsImgHolder.getChildAt(i);
                if (i >= fbCount) {
                    imageview.setVisibility(View.GONE);
                } else {
                    imageview.setVisibility(View.VISIBLE);
                    // Each avatar is requested at 36 by 36.
                    String url = facebookFriends.get(i).getProfileImageUrl(36, 36);
                    ImageLoader.loadImage(imageview.getContext(), url, imageview);
                }
            }
        } else {
            holder.friendsImgHolder.setVisibility(View.GONE);
        }

        // The placeholder is set before loading, so a recycled row starts from it rather than from
        // the previous row's picture.
        holder.image.setImageResource(R.drawable.list_view_default_ic);
        ImageLoader.loadImage(holder.image.getContext(), artist.getImageUrl(), holder.image);

        return row;
    }

    /**
     * Looks up a row's child views once so getView can reuse them.
     */
    public static class Holder {
        public final ImageView image;
        public final TextView name;
        public final TextView place;
        public final TextView likes;
        public final TextView friends;
        public final View likes_icon;
        public final View friends_icon;
        public final LinearLayout friendsImgHolder;

        public Holder(View row) {
            image = (ImageView) row.findViewById(R.id.my_schedule_item_img);
            name = (TextView) row.findViewById(R.id.my_schedule_item_name);
            place = (TextView) row.findViewById(R.id.event_list_item_stage);
            likes = (TextView) row.findViewById(R.id.my_schedule_likes_txt);
            likes_icon = row.findViewById(R.id.my_schedule_item_likes_img);
            friends = (TextView) row.findViewById(R.id.my_schedule_friends_txt);
            friends_icon = row.findViewById(R.id.my_schedule_item_friends_img);
            friendsImgHolder = (LinearLayout) row.findViewById(R.id.my_schedule_item_friend_img_holder);
        }
    }
}
