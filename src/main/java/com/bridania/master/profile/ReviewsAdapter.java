/*
 * Adapts a ReviewsDataSet to a list view using the platform's two-line row layout. It reads the
 * set's reviewList live on every call, so the rows always reflect the list's current contents.
 */
package com.bridania.master.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.model.ReviewModel;
import com.bridania.master.util.Utils;

/**
 * One row per review: its rating, title and date on the first line, its text below.
 */
public class ReviewsAdapter extends BaseAdapter {

    /**
     * Shared, not copied: changes to mData.reviewList appear once the list is told that its data
     * changed.
     */
    public final ReviewsDataSet mData;

    public ReviewsAdapter(ReviewsDataSet data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.reviewList.size();
    }

    @Override
    public ReviewModel getItem(int position) {
        return mData.reviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when reviews are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a missing row gets inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ReviewModel review = getItem(position);
        // A null title becomes "". For example, a rating of 4 with no title shows "4 -  - "
        // followed by the date.
        String title = review.getReviewTitle() == null ? "" : review.getReviewTitle();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                review.getRating() + " - " + title + " - " + Utils.getNewsDate(review.getReviewDateTime()));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(review.getReviewText());
        return convertView;
    }
}
