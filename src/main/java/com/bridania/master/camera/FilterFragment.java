/*
 * Shows a cropped image, lets the user lay one overlay filter over it, and saves the result. When
 * the view is created it reads the arguments, loads the filter list into a horizontal RecyclerView
 * in the background and, for a "CroppedImage" source, decodes the URI into a 1024x1024
 * sourceBitmap. Choosing a filter runs ApplyFilterTask, which fetches the filter's first overlay
 * at the source's size, draws it over sourceBitmap and shows the composite in previewView. Saving
 * writes whatever previewView currently displays to the media store and reports the URI to the
 * host activity's Callback. The preview is sized to a square after the first layout.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;

import app.camera.FilterItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FilterFragment extends BaseFragment {
    public static final String ARG_AUTO_SAVE = "AutoSave";
    public static final String ARG_DATA = "Data";
    public static final String ARG_REGULATOR_WIDTH = "RegulatorWidth";
    public static final String ARG_SCREEN_WIDTH = "ScreenWidth";
    public static final String ARG_SOURCE = "Source";
    public static final String LOG_TAG = FilterFragment.class.getSimpleName();
    /**
     * X stays at 0 while Y starts one parent height above its place (-1.0 relative to parent) and
     * ends at 0, so the preview slides down into view; the one static instance is shared by every
     * fragment.
     */
    public static final Animation SLIDE_IN_ANIMATION =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    static {
        // 1000 ms, set once when the class loads.
        SLIDE_IN_ANIMATION.setDuration(1000);
    }

    /**
     * Set true in selectFilter; set false when the task is cancelled, when the progress dialog is
     * backed out of, or once a result arrives.
     */
    public boolean applyingFilter;
    public Callback callback;
    public boolean autoSave;
    public RecyclerView filterList;
    public Downloader downloader;
    public ImageView previewView;
    public Bitmap sourceBitmap;
    /**
     * Sent as the filter parameter of the save analytics event; stays "No Filter" if the user
     * saves without choosing a filter.
     */
    public String filterName = "No Filter";
    /**
     * Null until the first save; after that onClickSave reuses it instead of writing again.
     */
    public Uri savedUri;

    public static FilterFragment newInstance(String sourceType, Uri data, boolean autoSave) {
        FilterFragment fragment = new FilterFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, sourceType);
        args.putParcelable(ARG_DATA, data);
        args.putBoolean(ARG_AUTO_SAVE, autoSave);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds on the three-argument overload and adds both widths to the same argument bundle
     * before setting it back.
     */
    public static FilterFragment newInstance(String sourceType, Uri data, boolean autoSave, int screenWidth, int regulatorWidth) {
        FilterFragment fragment = newInstance(sourceType, data, autoSave);

        Bundle args = fragment.getArguments();
        args.putInt(ARG_SCREEN_WIDTH, screenWidth);
        args.putInt(ARG_REGULATOR_WIDTH, regulatorWidth);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Records the name first so a later save reports this filter, then starts the overlay
     * composition.
     */
    public final void selectFilter(final Filter filter) {
        filterName = filter.getName();
        applyingFilter = true;

        Utils.executeSafely(new ApplyFilterTask(filter));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = castActivity(Callback.class);
    }

    /**
     * Logs the save event, writes the preview's bitmap to the media store on the first call only,
     * and hands the URI to the host activity.
     */
    public void onClickSave() {
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category),
                getString(R.string.analytics_param_value_camera));
        params.putString(getString(R.string.analytics_param_key_filter), filterName);

        String eventName = getString(R.string.analytics_event_savephoto);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);

        Callback callBack = callback;

        if (savedUri == null) {
            // The cast holds because both tasks fill previewView through setImageBitmap, so the
            // saved image is the filtered one if a filter was applied, otherwise the plain cropped
            // image.
            BitmapDrawable drawable = (BitmapDrawable) previewView.getDrawable();
            savedUri = Uri.parse(Utils.addToMediaStore(getActivity(), drawable.getBitmap(), 100));
        }

        callBack.onImageSaved(savedUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.save_photo_menu, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_save_photo);

        // The save item uses a TextView as its action view, and taps on a custom action view do
        // not reach onOptionsItemSelected by themselves, so the click is routed there by hand.
        TextView saveText = (TextView) MenuItemCompat.getActionView(menuItem);
        saveText.setText(menuItem.getTitle());
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_photo) {
            onClickSave();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Parse variables from bundle
        final String source = BundleChecker.getExtraOrThrow(ARG_SOURCE, String.class, getArguments());
        // Source and data must be present in the arguments; autoSave falls back to false when
        // absent.
        final Uri data = BundleChecker.getExtraOrThrow(ARG_DATA, Uri.class, getArguments());
        autoSave = BundleChecker.getExtra(ARG_AUTO_SAVE, false, getArguments());


        previewView = (ImageView)view.findViewById(R.id.image);
        // Kept hidden until CroppedImageLoadTask succeeds and slides it in; with autoSave it is
        // never revealed here.
        previewView.setVisibility(View.INVISIBLE);
        sourceBitmap = null;

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        filterList = (RecyclerView) view.findViewById(R.id.filter_twoWayView);
        filterList.setLayoutManager(linearLayoutManager);
        // The filter list and the cropped image load in parallel on separate tasks.
        Utils.executeSafely(new FilterListLoadTask());

        // Only this source type loads an image; any other source leaves sourceBitmap null and the
        // preview hidden.
        if ("CroppedImage".equals(source)) {
            Utils.executeSafely(new CroppedImageLoadTask(), data);
        }

        // Shared with ApplyFilterTask, which uses it for overlay downloads and offline cache
        // checks.
        downloader = new Downloader(getActivity(), null, null);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps the squaring to one run, since changing the
                // layout params triggers another layout pass.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                squarePreview(FilterFragment.this);
            }
        });
    }

    /**
     * Sets both sides of the preview to the display width; for a 1080 px wide display the preview
     * becomes 1080x1080.
     */
    public static void squarePreview(final FilterFragment filterFragment) {
        Display display = filterFragment.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        ViewGroup.LayoutParams params = filterFragment.previewView.getLayoutParams();
        params.width = width;
        params.height = params.width;
        filterFragment.previewView.setLayoutParams(params);
    }

    /**
     * Runs in three steps: onPreExecute drops the filter when offline with uncached overlays,
     * doInBackground composes the overlay onto sourceBitmap, and onPostExecute shows the result or
     * a failure dialog.
     */
    public class ApplyFilterTask extends AsyncTask<Object, Void, Bitmap> {
        public Filter filter;
        public ProgressDialog progressDialog;

        public ApplyFilterTask(Filter filter) {
            this.filter = filter;

            // Backing out of the dialog cancels the task and clears applyingFilter, so a slow
            // download can be abandoned.
            progressDialog = new ProgressDialog(getActivity()) {
                @Override
                public void onBackPressed() {
                    applyingFilter = false;
                    ApplyFilterTask.this.cancel(true);
                    super.onBackPressed();
                }
            };

            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.camera_filtering));
        }

        @Override
        public Bitmap doInBackground(Object... params) {
            Bitmap ret = null;

            // A null filter here means onPreExecute already gave up offline, so the result stays
            // null.
            if (filter != null) {
                if (this.isCancelled()) {
                    applyingFilter = false;
                    return ret;
                } else {

                    // Only the first overlay URL is used; an empty or null list yields a null
                    // result and the failure dialog.
                    List<String> urls = filter.getOverlayImageUrls();
                    if (urls != null && urls.size() > 0) {
                        String overlayFile;
                        overlayFile = urls.get(0);

                        Bitmap overlay = null;

                        int srcWidth = sourceBitmap.getWidth();
                        int srcHeight = sourceBitmap.getHeight();
                        Downloader dl = getDownloader(FilterFragment.this);

                        try {
                            if (overlayFile != null && overlayFile.length() != 0) {
                                if (dl != null) {
                                    // The overlay is requested at the source's width and height so
                                    // that drawing it at (0,0) covers the whole image, for example
                                    // 1024x1024 after a cropped load. Any exception is logged and
                                    // leaves overlay null.
                                    String path = dl.downloadBlockScaleImage(overlayFile, srcWidth, srcHeight)
                                            .getAbsolutePath();
                                    if (path != null) {
                                        BitmapFactory.Options opts = new BitmapFactory.Options();
                                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                        overlay = BitmapFactory.decodeFile(path, opts);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Without an overlay the result stays null so the failure dialog is shown
                        if (overlay != null) {
                            // Source drawn first, then the ARGB_8888 overlay on top, so
                            // transparent overlay pixels let the photo show through.
                            ret = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas c = new Canvas(ret);
                            c.drawBitmap(sourceBitmap, 0, 0, null);
                            c.drawBitmap(overlay, 0, 0, null);
                        }
                    }
                }
            }

            return ret;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The fragment may have been detached while the task ran; without an activity no
            // dialog can be built.
            if (getActivity() == null) {
                return;
            }

            if (this.isCancelled()) {
                applyingFilter = false;
                return;
            }

            applyingFilter = false;

            // With a null filter, onPreExecute already showed the offline dialog and toast and
            // never showed the progress dialog, so nothing more happens.
            if (filter != null) {
                // A null result keeps the current preview image and the failure dialog appears.
                if (result != null) {
                    previewView.setImageBitmap(result);
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (result == null) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle(R.string.camera_no_connection)
                            .setMessage(R.string.camera_filter_fail)
                            .setNeutralButton(R.string.camera_ok, null)
                            .show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (this.isCancelled()) {
                applyingFilter = false;
                return;
            }

            // Offline, the filter may still run if every overlay URL is already cached; an empty
            // list counts as fully cached.
            if (!Utils.hasNetwork(getActivity())) {

                Filter myFilter = filter;
                Downloader downloader = FilterFragment.this.downloader;

                boolean allCached = true;

                for (String overlayFile : myFilter.getOverlayImageUrls()) {
                    if (!downloader.isCached(overlayFile)) {
                        allCached = false;
                        break;
                    }
                }

                if (!allCached) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle(R.string.camera_no_network_text)
                            .setMessage(R.string.camera_no_network_title)
                            .setNeutralButton(R.string.camera_ok, null)
                            .show();

                    // Clearing the filter makes doInBackground return null and skips the progress
                    // dialog and failure dialog later.
                    filter = null;

                    Toast.makeText(getActivity(), R.string.camera_no_image, Toast.LENGTH_LONG).show();
                }
            }

            // The progress dialog appears only when composition will actually run.
            if (filter != null) {
                progressDialog.show();
            }
        }
    }

    // Loads the filter list and hooks it up to the list adapter
    public class FilterListLoadTask extends AsyncTask<Object, Void, List<Filter>> {
        /**
         * Lets code holding the task reach the enclosing fragment; the task itself is what
         * FilterItemClickListener receives.
         */
        public final FilterFragment fragment = FilterFragment.this;

        @Override
        public List<Filter> doInBackground(Object... params) {
            // Runs off the main thread with the activity as context.
            List<Filter> ret = Filter.getAllFilters(getActivity());
            return ret;
        }

        @Override
        public void onPostExecute(List<Filter> result) {
            super.onPostExecute(result);

            FilterAdapter fa = new FilterAdapter(getContext(), result);
            filterList.setAdapter(fa);
            // The listener gets both this task and the same list the adapter shows, so positions
            // in the adapter line up with entries in the list.
            fa.setOnItemClickListener(new FilterItemClickListener(this, result));
        }
    }

    /**
     * Implemented by the host activity: onComplete is called when the cropped image cannot be
     * loaded, and onImageSaved after each save.
     */
    public interface Callback {
        void onComplete();

        void onImageSaved(Uri savedUri);
    }

    /**
     * Decodes the cropped image under a dialog that cannot be dismissed, then either reveals the
     * preview or saves at once.
     */
    public class CroppedImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
        public final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        public CroppedImageLoadTask() {
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.camera_processing));
        }

        @Override
        public Bitmap doInBackground(Uri... params) {
            Uri data = params[0];

            Bitmap ret = null;

            try {
                ContentResolver contentResolver = getActivity().getContentResolver();
                InputStream is = contentResolver.openInputStream(data);
                // An unreadable stream or undecodable data ends as a null result. On success the
                // image is stretched to a fixed 1024x1024 without filtering, so a 3000x2000 decode
                // loses its aspect ratio.
                Bitmap decoded = BitmapFactory.decodeStream(is, null, null);

                // A null decode is turned into an IOException so it takes the same logged,
                // null-result path as a failed open.
                if (decoded == null) {
                    throw new IOException("Failed to load bitmap: " + data);
                }

                // normalize CroppedImage to a common size
                ret = Bitmap.createScaledBitmap(decoded, 1024, 1024, false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // sourceBitmap is replaced only on success; the preview must hold the bitmap before an
            // automatic save, because onClickSave reads it from there.
            if (result != null) {
                sourceBitmap = result;
                getPreviewView(FilterFragment.this).setImageBitmap(sourceBitmap);
            }

            progressDialog.dismiss();

            // A null result hands control back to the host through onComplete; with autoSave the
            // image is saved straight away and the preview never slides in.
            if (result == null) {
                // something went wrong
                callback.onComplete();
            } else {
                if (autoSave) {
                    onClickSave();
                } else {
                    previewView.setVisibility(View.VISIBLE);
                    previewView.startAnimation(SLIDE_IN_ANIMATION);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog.show();
        }
    }

    /**
     * Static accessor that ApplyFilterTask uses to reach the shared downloader.
     */
    public static Downloader getDownloader(FilterFragment self) {
        return self.downloader;
    }

    /**
     * Static accessor that CroppedImageLoadTask uses to reach the preview.
     */
    public static ImageView getPreviewView(FilterFragment self) {
        return self.previewView;
    }
}
