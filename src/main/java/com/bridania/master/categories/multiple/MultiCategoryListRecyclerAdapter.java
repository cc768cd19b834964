/*
 * Shows categories as check boxes and keeps the ticked ones in a set owned by the adapter, so
 * recycled rows show the right state when scrolled back in. Each tick change first updates that
 * set, then reports the category, the box and the new state to the interface given at
 * construction. The view type is also asked of that interface, though every type inflates the same
 * row layout.
 */
package com.bridania.master.categories.multiple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Categories;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One check box row per category name. Ticking or unticking a row reports the category and its
 * new state to the CategoryItemInterface.
 */
public class MultiCategoryListRecyclerAdapter extends RecyclerView.Adapter<MultiCategoryListRecyclerAdapter.ViewHolder> {

    public interface CategoryItemInterface {
        void onItemClick(View viewLocation, Categories categoryName, boolean isLongClick, boolean isChecked);

        int getItemViewType(int position);

        boolean getMultiSelectMode();
    }

    public final List<Categories> categories;
    public final CategoryItemInterface itemInterface;
    public final Context context;
    /**
     * Lookups rely on the equals and hashCode of Categories. The set starts empty, so every box
     * starts unticked and only user ticks fill it.
     */
    private final Set<Categories> checkedCategories = new HashSet<>();

    public MultiCategoryListRecyclerAdapter(List<Categories> categories, CategoryItemInterface itemInterface, Context context) {
        this.categories = categories;
        this.itemInterface = itemInterface;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        return itemInterface.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.multi_category_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Categories category = categories.get(position);
        // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
        // state would fire it and report a change for the row's previous category.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(category.getCategoryName());
        holder.checkBox.setChecked(checkedCategories.contains(category));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedCategories.add(category);
                } else {
                    checkedCategories.remove(category);
                }
                // isLongClick is always false here, since only check changes are listened to.
                itemInterface.onItemClick(buttonView, category, false, isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.category_check_box);
        }
    }
}
