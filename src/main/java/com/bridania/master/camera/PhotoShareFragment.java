/*
 * Shows a saved image as a square preview with share and cancel buttons. The image URI comes from
 * the arguments built in newInstance. Both buttons hand off to the host activity's Callback: share
 * calls shareImage and cancel calls onComplete.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleChecker;

public class PhotoShareFragment extends BaseFragment {

    public static final String ARG_IAMGE_URI = "image_uri";

    public Callback callback;
    public Uri imageUri;
    public ImageView previewView;

    /**
     * Same squaring as in FilterFragment: both sides take the display width, so a 720 px wide
     * display gives a 720x720 preview.
     */
    public static void squarePreview(final PhotoShareFragment fragment) {
        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        ViewGroup.LayoutParams params = fragment.previewView.getLayoutParams();
        params.width = width;
        params.height = params.width;
        fragment.previewView.setLayoutParams(params);
    }

    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_IAMGE_URI, imageUri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    /**
     * Button ids that are not handled here go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter_share) {
            callback.shareImage();
        } else if (id == R.id.filter_cancel) {
            callback.onComplete();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is added before previewView is assigned, but it first runs after layout,
        // when the field is already set; it removes itself so the resize happens only once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                squarePreview(PhotoShareFragment.this);
            }
        });

        // A missing URI fails here rather than leaving an empty preview.
        imageUri = BundleChecker.getExtraOrThrow(ARG_IAMGE_URI, Uri.class, getArguments());

        previewView = (ImageView) view.findViewById(R.id.image);
        previewView.setImageURI(imageUri);

        // Clicks on these two ids reach onClick above.
        registerForClickListener(R.id.filter_share, R.id.filter_cancel);
    }

    // ----------------------------------------------------
    // ------------------ CALLBACK ------------------------
    // ----------------------------------------------------

    public interface Callback {
        void shareImage();

        void onComplete();
    }
}
