/*
 * Handles taps in the filter list. It looks up the tapped position in the supplied filter list and
 * passes that Filter to the fragment, reached through the load task, which selects it.
 */
package app.camera;

import android.view.View;

import com.bridania.master.camera.FilterAdapter;
import com.bridania.master.camera.FilterFragment;
import com.bridania.master.camera.filters.Filter;

import java.util.List;

public class FilterItemClickListener implements FilterAdapter.OnItemClickListener {
    public final FilterFragment.FilterListLoadTask fragmentHolder;
    public final List filters;

    public FilterItemClickListener(FilterFragment.FilterListLoadTask fragmentHolder, List filters) {
        this.fragmentHolder = fragmentHolder;
        this.filters = filters;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps do nothing while a filter is still being applied or before a source bitmap exists,
        // so no filter is selected without an image to apply it to.
        if (!fragmentHolder.fragment.applyingFilter && fragmentHolder.fragment.sourceBitmap != null) {
            Filter filter = (Filter) filters.get(position);
            fragmentHolder.fragment.selectFilter(filter);
        }
    }
}
