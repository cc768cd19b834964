/*
 * Feeds a two-column RecyclerView of performers, with an optional sponsor header. When mHasHeader
 * is set, adapter position 0 is the banner and every artist sits one position later, so getArtist,
 * getItemCount and the spacing decoration all shift by one. Each header view holder created stores
 * its sponsor view for getSponsorRotatingSponsorView.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;

import java.util.List;

import app.tour.lineup.PerformerClickListener;

/**
 * The performer grid of the tour lineup: an optional sponsor banner as the first row (spanning
 * both columns, see TourSpanSizeLookup), then one cell per artist with image and name. A tap on a
 * cell goes to the PerformerClickListener.
 */
public class TourPerformerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_PERFORMER = 1;

    public final Context mContext;
    public List<Artist> mArtists;
    /**
     * This flag sets the header offset for getItemViewType, getItemCount and getArtist together.
     */
    public boolean mHasHeader;
    public PerformerClickListener mPerformerClickListener;
    public RotatingSponsorView mSponsorView;

    public TourPerformerAdapter(Context context, List<Artist> artists, boolean hasHeader) {
        mContext = context;
        mArtists = artists;
        mHasHeader = hasHeader;
    }

    public void setOnClickPerformerListener(PerformerClickListener listener) {
        mPerformerClickListener = listener;
    }

    public void setData(List<Artist> artists) {
        mArtists = artists;
        notifyDataSetChanged();
    }

    public void enableSponsorHeader(boolean enabled) {
        // Only the flag changes here; the adapter is not notified.
        mHasHeader = enabled;
    }

    /**
     * The banner's view once the header row has been created; null before that.
     */
    public RotatingSponsorView getSponsorRotatingSponsorView() {
        return mSponsorView;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header, every position is a performer.
        return mHasHeader && position == 0 ? TYPE_HEADER : TYPE_PERFORMER;
    }

    @Override
    public int getItemCount() {
        return mArtists.size() + (mHasHeader ? 1 : 0);
    }

    public Artist getArtist(int position) {
        // With a header, position 3 maps to artist index 2; without one, to index 3.
        return mArtists.get(mHasHeader ? position - 1 : position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View banner = inflater.inflate(R.layout.rotating_sponsor_banner, parent, false);
            // Each new header view holder overwrites the stored sponsor view with its own.
            mSponsorView = banner.findViewById(R.id.sponsor_view);
            // RecyclerView.ViewHolder is abstract, so the banner is wrapped in an empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(banner) {
            };
        }
        return new PerformerViewHolder(inflater.inflate(R.layout.tour_performer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header has no data to bind.
        if (!(holder instanceof PerformerViewHolder)) {
            return;
        }
        final Artist artist = getArtist(position);
        PerformerViewHolder performerHolder = (PerformerViewHolder) holder;
        performerHolder.name.setText(artist.getName());
        ImageLoader.loadImageWithPlaceholder(mContext, artist.getListViewImageUrl(), performerHolder.image, R.drawable.list_view_default_ic);
        // The listener is replaced on every bind, so a recycled cell always reports the artist it
        // now shows. A tap does nothing while no PerformerClickListener is set.
        performerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPerformerClickListener != null) {
                    mPerformerClickListener.onPerformerClick(artist);
                }
            }
        });
    }

    public static class PerformerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public PerformerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.performer_cell_image);
            name = itemView.findViewById(R.id.performer_cell_name);
        }
    }

    /**
     * Even spacing around the cells of a two-column grid; the header row gets none.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public final boolean hasHeader;

        public GridSpacingItemDecoration(int spacing, boolean hasHeader) {
            this.spacing = spacing;
            this.hasHeader = hasHeader;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Offsets are computed from the adapter position, shifted past the header, so column
            // parity matches the artist index.
            int position = parent.getChildAdapterPosition(view);
            if (hasHeader && position == 0) {
                return;
            }
            int index = hasHeader ? position - 1 : position;
            int column = index % 2;
            // With a spacing of 16, column 0 gets 16 on the left and 8 on the right, and column 1
            // gets 8 on the left and 16 on the right. The gap between cells is then 16, like the
            // outer edges.
            outRect.left = spacing - column * spacing / 2;
            outRect.right = (column + 1) * spacing / 2;
            // Only the first two cells get a top offset; below them, each cell's bottom offset
            // makes the gap between rows.
            outRect.top = index < 2 ? spacing : 0;
            outRect.bottom = spacing;
        }
    }
}
