/*
 * Toggles a push tag's registration when its row or toggle is tapped and asks the fragment to
 * redraw.
 */
package app.splash.ui.push;

import android.view.View;

import com.bridania.master.model.PushTag;
import com.bridania.master.push.PushTagSelectionFragment;

/**
 * A tap on a tag's row or toggle (PushTagAdapter tags the view with its PushTag) flips the user's
 * choice for that tag and redraws the list.
 */
public class PushTagClickListener implements View.OnClickListener {
    public final PushTagSelectionFragment fragment;

    public PushTagClickListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The view must carry a PushTag as its tag; any other tag fails the cast.
        PushTag tag = (PushTag) v.getTag();
        tag.setRegistered(!tag.isRegistered());
        // The flip changes only the model object, so refreshTags is what brings the list up to
        // date.
        fragment.refreshTags();
    }
}
