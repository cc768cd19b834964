/*
 * Turns a list of Categories into rows that each show a category name. A click on a row passes
 * that row's Categories object to the listener. The list and listener are stored exactly as given,
 * and the item count is the list's current size.
 */
package com.bridania.master.categories.single;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.fest.dialog.CategorySelectionListener;

import com.bridania.master.R;
import com.bridania.master.model.Categories;

import java.util.List;

public class CategoryListRecyclerAdapter extends RecyclerView.Adapter<CategoryListRecyclerAdapter.ViewHolder> {

    /**
     * This is the caller's own list, used without copying. Both bind and click read it by index.
     */
    public List<Categories> categories;

    public CategoryClickListener listener;

    public CategoryListRecyclerAdapter(List<Categories> categories, CategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.category_list_item, parent, false);
        CategoryListRecyclerAdapter.ViewHolder viewHolder = new CategoryListRecyclerAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final String categoryName = categories.get(position).getCategoryName();

        viewHolder.titleView.setText(categoryName);
        // The click handler captures the position from bind time. The Categories is looked up only
        // when the click happens, so it is whatever sits at that index then.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CategorySelectionListener) listener).onCategorySelected(categories.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, and onBindViewHolder is never called.
        int categoryCount = categories.size();
        return categoryCount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.track_title);
        }
    }

    // The handler that receives category clicks
    public interface CategoryClickListener {
        void onCategorySelected(Categories category);
    }
}
