package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This Adapter wraps a base adapter and inserts separator views between its items.
 *
 * Note that the base adapter should override onPause and onResume if relevant.
 *
 * @param <E> is the type used to build the separator.  It is the type of the values held
 *           by the base adapter.  So, if you want to make a list of friends by the first
 *           letter of their name, E would be String.
 */
public class SeparatorAdapter<E> extends LifeCycleAdapter {
    
    /**
     * Allows you to customize the behavior of separators.
     *
     * @param <E> is for the value used in the adapter.  So, if you want to make a list of
     *        friends by the first letter of their name, you would use String for E.
     */
    public interface SeparatorFactory<E> {
        /** 
         * Returns true if a separator needs to be inserted between the previous item and
         * the current item.
         *
         * @param previousItem is the previous item, or null at the start.
         * @param currentItem is the current item.
         * @return true if a separator needs to be inserted between the previous item and
         *              the current item.
         */
        boolean needsSeparator(E previousItem, E currentItem);
        
        /**
         * Creates a new view for a separator.
         *
         * @param value is the value of the item following the separator.
         * @param convertView is a recycled view that may be reused, or null.
         * @return a view for the separator
         */
        View makeSeparator(E value, View convertView);
    }
    
    public final LifeCycleAdapter baseAdapter;
    /**
     * Rows in display order, rebuilt from the base adapter on every change; separators come before
     * the base item they belong to.
     */
    public final List<ListItem<E>> items;
    public final List<SeparatorFactory<E>> separatorFactories;
    /**
     * Factory i of separatorFactories is stored under view type i+1, leaving type 0 for base rows;
     * for three factories the types are 0, 1, 2, 3.
     */
    public final Map<Integer, SeparatorFactory<E>> factoriesByType;

    public SeparatorAdapter(LifeCycleAdapter baseAdapter) {
        this(baseAdapter, new ArrayList<SeparatorFactory<E>>());
    }
    
    public SeparatorAdapter(LifeCycleAdapter baseAdapter, List<SeparatorFactory<E>> separators) {
        this.baseAdapter = baseAdapter;
        items = new ArrayList<ListItem<E>>();
        separatorFactories = separators;
        factoriesByType = new HashMap<Integer, SeparatorFactory<E>>();
        
        for (int i=0; i<separatorFactories.size(); i++) {
            factoriesByType.put(i+1, separatorFactories.get(i));
        }
        
        // Keeps items in sync with the base adapter and passes the change on, so list positions
        // never point at stale rows.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            
            @Override
            public void onChanged() {
                super.onChanged();
                rebuildItems();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildItems();
                notifyDataSetInvalidated();
            }
        });
        
        rebuildItems();
    }

    /** A row of this adapter: either an item of the base adapter or a separator of the given type. */
    public static class ListItem<E> {
        public final boolean isBaseItem;
        public final E value;
        public final int index;

        public ListItem(boolean isBaseItem, E value, int index) {
            this.isBaseItem = isBaseItem;
            this.value = value;
            this.index = index;
        }
    }

    /**
     * For each base item, every factory whose needsSeparator is true adds one separator row before
     * it, in type order, so one item can be preceded by several separators. The first item is
     * checked against a null previous value. An empty base adapter gives no rows.
     */
    public final void rebuildItems() {
        items.clear();
        E previous = null;
        for (int i=0; i < baseAdapter.getCount(); i++) {
            @SuppressWarnings("unchecked")
            E current = (E)baseAdapter.getItem(i);
            for (int s = 1; s <= factoriesByType.size(); s++) {
                if (factoriesByType.get(s).needsSeparator(previous, current)) {
                    // A separator row holds no value; its index is the view type, not a base
                    // position.
                    items.add(new ListItem<>(false, null, s));
                }
            }
            items.add(new ListItem<>(true, current, i));
            previous = current;
        }
    }

    /** @inheritDoc */
    @Override
    public int getCount() {
        return items.size();
    }

    public LifeCycleAdapter getBaseAdapter() {
        return baseAdapter;
    }    
    
    /**
     * Counts base rows before position i, so a separator maps to the base position of the item
     * after it. With rows [sep, A, sep, B], positions 2 and 3 both give 1.
     */
    public int convertPositionToBase(int i) {
        int base = 0;
        for (int j = 0; j < i; j++) {
            ListItem<E> item = items.get(j);
            if (item.isBaseItem) {
                base++;
            }
        }
        return base;
    }
    
    /** @inheritDoc */
    @Override
    public Object getItem(int i) {
        int outIndex;
        ListItem<E> item = items.get(i);
        if (item.isBaseItem) {
            outIndex = item.index;
            return baseAdapter.getItem(outIndex);
        } else {
            // Separator rows have no item.
            return null;
        }
    }

    /** @inheritDoc */
    @Override
    public long getItemId(int i) {
        if (items.size() > i) {
            ListItem<E> item = items.get(i);
            if (item.isBaseItem) {
                return baseAdapter.getItemId(item.index);
            }
        }

        // Separators and positions past the end report -1.
        return -1;
    }

    /** @inheritDoc */
    @Override
    public int getItemViewType(int i) {
        int outIndex;
        ListItem<E> item = items.get(i);
        if (item.isBaseItem) {
            outIndex = 0;
        } else {
            outIndex = item.index;
        }
        return outIndex;
    }

    /** @inheritDoc */
    @Override
    public View getView(int i, View recycledView, ViewGroup parent) {
        View out = null;
        int outIndex;
        ListItem<E> item = items.get(i);
        if (item.isBaseItem) {
            outIndex = item.index;
            out = baseAdapter.getView(outIndex, recycledView, parent);
            return out;
        }
        
        // The separator view is built from the value of the next base row, so the rows after it
        // are walked until one is found. Every separator is followed by a base item, because
        // rebuildItems always adds the item right after its separators.
        int separatorIndex = item.index;
        item = items.get(++i);
        while (!item.isBaseItem) {
            item = items.get(++i);
        }
        
        out = factoriesByType.get(separatorIndex).makeSeparator(item.value, recycledView);
        return out;
    }

    /** @inheritDoc */
    @Override
    public int getViewTypeCount() {
        // One type for base rows plus one per factory, matching the 0..n values from
        // getItemViewType.
        return separatorFactories.size() + 1;
    }

    /** @inheritDoc */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /** @inheritDoc */
    @Override
    public void onResume() {
        baseAdapter.onResume();
    }

    /** @inheritDoc */
    @Override
    public void onPause() {
        baseAdapter.onPause();
    }
}
