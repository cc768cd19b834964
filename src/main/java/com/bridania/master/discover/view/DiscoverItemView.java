/*
 * Shows one discover entry as a card, with the layout inflated once at construction and setModel
 * filling the title and image from a DiscoverModel. create builds a view and binds it in one step.
 * The same instance can be bound again by calling setModel, which first clears the previous image
 * and then sets text, visibility and artwork for the new model.
 */
package com.bridania.master.discover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.util.ImageLoader;

public class DiscoverItemView extends FrameLayout {

    public DiscoverModel model;
    public TextView titleView;
    public ImageView imageView;
    public int rank;
    public boolean showRank;

    public static final int NO_RANK = -1;

    public static DiscoverItemView create(Context context, DiscoverModel model, int rank, boolean showRank) {
        DiscoverItemView discoverView = new DiscoverItemView(context);
        discoverView.setModel(model, rank, showRank);
        return discoverView;
    }

    public DiscoverItemView(Context context) {
        super(context);
        initView();
    }

    public DiscoverItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Both constructors call this, so titleView and imageView are set before any setModel call;
     * setModel uses them without null checks.
     */
    public final void initView() {
        inflate(getContext(), R.layout.discover_item_view_v3, this);
        this.titleView = (TextView) findViewById(R.id.discover_item_FestTextView);
        this.imageView = (ImageView) findViewById(R.id.discover_item_ImageView);
    }

    public DiscoverModel getModel() {
        return this.model;
    }

    //GET RANK
    public int getRank() {
        return this.rank;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setModel(DiscoverModel model, int rank, boolean showRank) {
        this.model = model;
        this.rank = rank;
        this.showRank = showRank;

        // Clears the image from a previous bind before the loader or the fallback drawable
        // replaces it.
        imageView.setImageBitmap(null);

        // A null model hides the view with GONE so it takes no layout space; the
        // setVisibility(VISIBLE) below undoes this on a later bind that has a model.
        if(this.model == null) {
            this.titleView.setText("");
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);

        // The title is set only when the model type's string differs from the excluded-titles
        // resource; otherwise titleView keeps its current text. With showRank true and rank 3, the
        // text reads "3. " followed by the title.
        if(!this.model.getModelType().toString().equals(getResources().getString(R.string.discover_exclude_titles)))
            this.titleView.setText((showRank?this.rank+". ":"") + this.model.getDiscoverTitle());

        // Without an image URL, the bundled news_bg drawable is shown instead.
        if(this.model.getDiscoverImageUrl() != null) {
            ImageLoader.loadImage(imageView.getContext(), this.model.getDiscoverImageUrl(), imageView);
        } else {
            imageView.setImageResource(R.drawable.news_bg);
        }
    }
}
