/*
 * Every public load method funnels into load with a placeholder id and a corner radius. load shows
 * the placeholder, then serves the image from the memory cache or queues a download on a pool of
 * three threads. The finished bitmap is cached under its URL and posted back to the main thread.
 * pending maps each view to the URL it last asked for, and a result is applied only while it still
 * matches. Cropping and rounding happen per view when the drawable is made, so the cache holds the
 * bitmaps as decoded.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads images from URLs into image views. The placeholder shows at once; the image is downloaded
 * on a background thread, kept in a small memory cache and set on the main thread, unless the view
 * has been given another URL in the meantime (recycled list rows). A failed download leaves the
 * placeholder.
 */
public class ImageLoader {

    public static final OkHttpClient client = new OkHttpClient();
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Decoded images by URL, limited to an eighth of the heap, counted in bytes. */
    public static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** The URL each view waits for; touched on the main thread only. */
    public static final Map<ImageView, String> pending = new WeakHashMap<>();

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0, -1);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        load(context, url, imageView, placeholderResId, -1);
    }

    /**
     * Crops the image to the view's size (centre crop) and rounds its corners by radius pixels.
     */
    public static void loadRoundedFitImageWithPlaceholder(Context context, String url, ImageView imageView,
                                                          int placeholderResId, int radius) {
        load(context, url, imageView, placeholderResId, radius);
    }

    /**
     * A radius of -1 sets the image as it is.
     */
    public static void load(final Context context, final String url, final ImageView imageView,
                            int placeholderResId, final int radius) {
        if (imageView == null) {
            return;
        }
        if (placeholderResId != 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            // Without a placeholder the view is cleared, so an old image from a recycled row does
            // not linger.
            imageView.setImageDrawable(null);
        }

        if (TextUtils.isEmpty(url)) {
            // Removing the entry stops a download still running for this view from being applied,
            // because its URL will no longer match.
            pending.remove(imageView);
            return;
        }

        Bitmap cached = cache.get(url);
        if (cached != null) {
            // For the same reason, a cache hit clears any earlier request for this view.
            pending.remove(imageView);
            imageView.setImageDrawable(toDrawable(context, imageView, cached, radius));
            return;
        }

        // This replaces any earlier URL for the view, so only the newest request is applied.
        pending.put(imageView, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    // A failed download leaves the placeholder and the pending entry as they are.
                    return;
                }
                // The bitmap is cached even when the view no longer wants it, so the next request
                // for this URL is served at once.
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, the only thread that reads or writes
                        // pending.
                        if (url.equals(pending.get(imageView))) {
                            pending.remove(imageView);
                            imageView.setImageDrawable(toDrawable(context, imageView, bitmap, radius));
                        }
                    }
                });
            }
        });
    }

    /** The decoded image at url, or null when it cannot be fetched or decoded. */
    public static Bitmap download(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx reply or a missing body gives null instead of decoding the reply.
                if (!response.isSuccessful() || body == null) {
                    return null;
                }
                InputStream stream = body.byteStream();
                // decodeStream returns null when the bytes are not an image. Try-with-resources
                // closes the response after decoding.
                return BitmapFactory.decodeStream(stream);
            }
        } catch (Exception e) {
            // A malformed URL or a network error also ends as null.
            return null;
        }
    }

    public static Drawable toDrawable(Context context, ImageView imageView, Bitmap bitmap, int radius) {
        // A null context falls back to the view's own context.
        Context ctx = context != null ? context : imageView.getContext();
        if (radius < 0) {
            return new BitmapDrawable(ctx.getResources(), bitmap);
        }
        // The view's current size is used. Before layout it is 0, and centerCrop then returns the
        // bitmap unchanged.
        Bitmap fitted = centerCrop(bitmap, imageView.getWidth(), imageView.getHeight());
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(ctx.getResources(), fitted);
        rounded.setCornerRadius(radius);
        return rounded;
    }

    /** The bitmap scaled and cropped to fill width x height; unchanged while the view has no size. */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        if (width <= 0 || height <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }
        // Example: a 400 x 400 bitmap into a 100 x 50 view gives scale max(0.25, 0.125) = 0.25.
        // That means a 400 x 200 crop starting at y 100, which is then scaled down to 100 x 50.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        int x = (bitmap.getWidth() - cropWidth) / 2;
        int y = (bitmap.getHeight() - cropHeight) / 2;
        // Math.max keeps each side of the crop at least 1 pixel, since createBitmap rejects a zero
        // size.
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, Math.max(1, cropWidth), Math.max(1, cropHeight));
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
