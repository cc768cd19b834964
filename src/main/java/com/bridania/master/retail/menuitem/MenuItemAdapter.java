/*
 * Binds menu items to rows inflated from menu_item_row and reuses each row's UserListViewHolder
 * through the view tag. Every getView call rebinds all texts, visibilities and listeners, because
 * a recycled row may have shown another item. The My Menu buttons read and write a MapPinItemSaved
 * built from the item id at bind time. The user-menu toggle goes through UserMenuToggleListener,
 * which gets this adapter and the holder so it can refresh the button.
 */
package com.bridania.master.retail.menuitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.userdb.MapPinItemSaved;

import java.util.List;

import app.retail.menu.UserMenuToggleListener;

/**
 * Rows for the items on a vendor's menu: title, price and description, the "my menu" and "tried"
 * toggles when My Menu is on, and a button that opens the review dialog when the vendor's type is
 * reviewable. The toggles are kept per item in MapPinItemSaved.
 */
public class MenuItemAdapter extends LifeCycleAdapter {

    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    public final List<MapPinItems> items;
    /**
     * Fixed for the adapter's life; it decides for every row whether the review button is shown.
     */
    public final boolean reviewable;
    /**
     * Passed to every review dialog this adapter opens; POIDetailActivity passes itself here.
     */
    public final ReviewDialogFragment.Callback reviewCallback;

    /**
     * The views of one row, found once when the row is inflated and then stored as its tag.
     */
    public static class UserListViewHolder {
        public TextView title;
        public TextView price;
        public TextView description;
        public Button userMenuButton;
        public Button triedButton;
        public Button reviewButton;
    }

    public MenuItemAdapter(FragmentActivity activity, List<MapPinItems> items, boolean reviewable, ReviewDialogFragment.Callback reviewCallback) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.reviewable = reviewable;
        this.reviewCallback = reviewCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MapPinItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's own id is reported, so list click handlers receive the model id, not the
        // position.
        return getItem(position).getId();
    }

    /**
     * Shows whether the item is on the user's menu.
     */
    public static void updateUserMenuButton(MenuItemAdapter adapter, UserListViewHolder holder, boolean isUserMenu) {
        // The selected state and the label are set together so they always agree;
        // updateTriedButton follows the same rule for the tried button.
        holder.userMenuButton.setSelected(isUserMenu);
        holder.userMenuButton.setText(isUserMenu ? R.string.menu_item_on_my_menu : R.string.menu_item_add_to_my_menu);
    }

    /**
     * Shows whether the user has tried the item.
     */
    public static void updateTriedButton(UserListViewHolder holder, boolean isTried) {
        holder.triedButton.setSelected(isTried);
        holder.triedButton.setText(isTried ? R.string.menu_item_tried : R.string.menu_item_not_tried);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserListViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached, as the list adds the
            // row itself.
            convertView = inflater.inflate(R.layout.menu_item_row, parent, false);
            holder = new UserListViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.menu_item_title);
            holder.price = (TextView) convertView.findViewById(R.id.menu_item_price);
            holder.description = (TextView) convertView.findViewById(R.id.menu_item_description);
            holder.userMenuButton = (Button) convertView.findViewById(R.id.menu_item_user_menu);
            holder.triedButton = (Button) convertView.findViewById(R.id.menu_item_tried);
            holder.reviewButton = (Button) convertView.findViewById(R.id.menu_item_review);
            convertView.setTag(holder);
        } else {
            holder = (UserListViewHolder) convertView.getTag();
        }

        final MapPinItems item = getItem(position);
        holder.title.setText(item.getTitle());
        // The single price is given as both ends of the range that getPriceRange formats.
        holder.price.setText(MapPinItems.getPriceRange(item.mPrice, item.mPrice, true));
        holder.description.setText(item.mDescription);

        // The preference is read on every bind, so rows follow it as they are redrawn.
        if (PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled()) {
            // One MapPinItemSaved per bind is shared by both listeners of this row, so each toggle
            // sees the other's change.
            final MapPinItemSaved saved = new MapPinItemSaved(item.getId());
            holder.userMenuButton.setVisibility(View.VISIBLE);
            holder.triedButton.setVisibility(View.VISIBLE);
            updateUserMenuButton(this, holder, saved.isUserMenu());
            updateTriedButton(holder, saved.isTried());

            // Listeners are replaced on every bind so a recycled row never acts on the item it
            // showed before.
            holder.userMenuButton.setOnClickListener(new UserMenuToggleListener(this, saved, activity, holder));
            // Marking an item tried also flips its menu mark (MapPinItemSaved.toggleTried), so
            // both buttons are refreshed.
            holder.triedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saved.toggleTried();
                    updateTriedButton(holder, saved.isTried());
                    updateUserMenuButton(MenuItemAdapter.this, holder, saved.isUserMenu());
                }
            });
        } else {
            // When My Menu is off, GONE hides the toggles and also frees their space in the row.
            holder.userMenuButton.setVisibility(View.GONE);
            holder.triedButton.setVisibility(View.GONE);
        }

        if (reviewable) {
            // The review button is shown and wired on every bind whenever the adapter is
            // reviewable.
            holder.reviewButton.setVisibility(View.VISIBLE);
            holder.reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown on the activity's fragment manager under
                    // ReviewDialogFragment.TAG, and reviewCallback hears when a review is sent.
                    ReviewDialogFragment.newMenuItemInstance(item, reviewCallback)
                            .show(activity.getSupportFragmentManager(), ReviewDialogFragment.TAG);
                }
            });
        } else {
            holder.reviewButton.setVisibility(View.GONE);
        }

        return convertView;
    }
}
