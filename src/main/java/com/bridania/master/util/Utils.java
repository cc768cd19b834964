/*
 * Gathers stateless helpers used by many screens and services. None of them keeps state between
 * calls beyond what they read from preferences, the app's files dir, the media store or system
 * services. The download pair returns open streams that the caller must close, and the cache-file
 * pair writes and reads whole text files by name. Id helpers convert between comma-joined text,
 * lists, arrays and cursors; the text form is meant for SQL IN lists. Formatting helpers turn unix
 * seconds into dates, times and countdowns, and wrap titles in the TypefaceSpan defined at the
 * end.
 */
package com.bridania.master.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

import com.bridania.master.R;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers shared across the app: background tasks, network and file access, id list
 * conversions, time and text formatting, and the presence settings.
 */
public class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    /**
     * Connection and socket timeouts of the Apache HTTP clients, in milliseconds.
     */
    public static final int HTTP_CONNECTION_TIMEOUT = 15000;
    public static final int HTTP_SOCKET_TIMEOUT = 30000;

    /**
     * Redirects downloadHttps follows before it gives up.
     */
    public static final int MAX_REDIRECTS = 5;

    /**
     * Runs the task on the shared AsyncTask thread pool, so tasks run side by side. When the pool
     * refuses the task it is dropped and never runs.
     */
    @SafeVarargs
    public static <Params> void executeSafely(AsyncTask<Params, ?, ?> task, Params... params) {
        try {
            // The executor behind plain execute() runs one task at a time for the whole app; the
            // pool keeps a slow task from holding up the others.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            // This is only logged, so the caller gets no sign that the task did not run.
            e.printStackTrace();
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The network must be connected, not just connecting; with no active network the info is
        // null, which gives false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user there is no network connection.
     */
    public static void showNoNetworkDialog(Activity activity) {
        // Showing a dialog on a finishing activity fails for lack of a valid window, so it is
        // skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A screen brought back by a notification tap shows the message the notification carried
     * (the "message" extra of the push notifications' intents). A message that comes with a link
     * is left to handleSpecialLaunch; other intents are left alone.
     */
    public static void handleNotification(Intent intent, Activity activity) {
        String message = intent == null ? null : intent.getStringExtra("message");
        // Intents that carry data are left to handleSpecialLaunch, so a notification with a link
        // does not also show its message here.
        if (TextUtils.isEmpty(message) || intent.getData() != null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A screen brought back with a link (a view intent with data, as deep links from push
     * notifications and other apps come) hands it to DeepLinkActivity, which opens the screen of
     * the model the link names. Other intents are left alone.
     */
    public static void handleSpecialLaunch(Intent intent, Activity activity) {
        // All three must hold: an intent, a data uri, and the VIEW action.
        if (intent == null || intent.getData() == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        // The explicit class keeps the link inside the app instead of letting the system choose a
        // handler for the VIEW action.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData(), activity, DeepLinkActivity.class));
    }

    /**
     * The body of a 200 response, or null on any other status or failure.
     */
    public static InputStream download(String url) {
        return Downloader.download(url);
    }

    /**
     * Like download, but follows redirects itself, including a switch from http to https, which
     * HttpURLConnection does not follow on its own. Null on any other status than 200 or on
     * failure.
     */
    public static InputStream downloadHttps(String url) {
        try {
            String location = url;
            // i runs from 0 to MAX_REDIRECTS inclusive, so there are at most six requests and five
            // redirects. For example, an http 301 to https followed by 200 takes two passes; if
            // the sixth response is still not 200, the loop ends and null is returned.
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
                connection.setReadTimeout(HTTP_SOCKET_TIMEOUT);
                // Turned off so that every 3xx response reaches the checks below.
                connection.setInstanceFollowRedirects(false);

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The connection stays open for the returned stream, and closing it is up to
                    // the caller.
                    return connection.getInputStream();
                }

                String next = connection.getHeaderField("Location");
                // HttpURLConnection has no constants for 307 and 308. Any other code, including
                // 304 and errors, ends with null.
                boolean redirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                        || responseCode == 307 || responseCode == 308;
                // The connection is released before the next request.
                connection.disconnect();
                if (!redirect || next == null) {
                    return null;
                }
                // A relative Location is resolved against the current address.
                location = new URL(new URL(location), next).toString();
            }
        } catch (Exception e) {
            // Bad URLs, network failures and timeouts all end as null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole stream as text and closes it. Line breaks are dropped (see
     * FileUtils.readStringFromInputStream). A null stream gives null.
     */
    public static String streamToString(InputStream inputStream) {
        // Used by callers of download and downloadHttps to consume and close the returned stream
        // in one step.
        return FileUtils.readStringFromInputStream(inputStream);
    }

    /**
     * Writes content to the file name in the app's private files dir, replacing an older copy.
     * The files dir is used because readers list and delete these files there
     * (ProximityClient.postFailedLogs).
     */
    public static boolean saveToCacheFile(Context context, String fileName, String content) {
        OutputStream outputStream = null;
        try {
            // MODE_PRIVATE truncates an existing file, so the old content is fully replaced rather
            // than appended to.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The file may already have been created, and partly written, when false is returned.
            return false;
        } finally {
            // Runs on both paths, so the file handle is released even after a failed write.
            FileUtils.closeOutputStream(outputStream);
        }
    }

    /**
     * The content saved by saveToCacheFile under fileName, or null when there is no such file.
     */
    public static String getStringFromCacheFile(Context context, String fileName) {
        FileInputStream inputStream;
        try {
            inputStream = context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            // A missing file is the usual answer when nothing has been cached yet, not an error.
            return null;
        }
        // The stream is closed by the reader, as streamToString describes.
        return FileUtils.readStringFromInputStream(inputStream);
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeStream(InputStream inputStream) {
        FileUtils.closeInputStream(inputStream);
    }

    /**
     * The smallest power of 2 that is at least value; 1 for values below 2.
     */
    public static int getNextPowerOf2(int value) {
        int power = 1;
        // The cap at 1 << 30 stops the shift before it overflows into a negative int, so any value
        // above 2^30 gives 2^30. For example, 5 goes 1, 2, 4, 8 and gives 8; 8 gives 8; 0 or a
        // negative gives 1.
        while (power < value && power < (1 << 30)) {
            power <<= 1;
        }
        return power;
    }

    /**
     * Parameters for the Apache HTTP clients, with connection and socket timeouts.
     */
    public static HttpParams getHttpConnectionParams() {
        // A new params object on every call, so callers may set more on it without affecting
        // others.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_SOCKET_TIMEOUT);
        return params;
    }

    /**
     * The body of the response as text.
     */
    public static String interpretServerResponse(HttpResponse response) throws IOException {
        // "UTF-8" is only the fallback used when the entity declares no charset of its own.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    /**
     * Ids as "1,2,3", for SQL IN (...) lists. An empty list gives "".
     */
    public static String convertLongArrayListToString(List<Long> ids) {
        // Each element's toString is used, so [1, 2, 3] gives "1,2,3" with no spaces.
        return TextUtils.join(",", ids);
    }

    /**
     * Ids as "1,2,3", for SQL IN (...) lists. An empty array gives "".
     */
    public static String convertLongArrayToString(long[] ids) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(ids[i]);
        }
        return builder.toString();
    }

    /**
     * The reverse of convertLongArrayListToString: "1,2,3" gives [1, 2, 3]. Blanks around the
     * ids and empty entries are skipped.
     */
    public static ArrayList<Long> convertStringToLongArrayList(String ids) {
        ArrayList<Long> list = new ArrayList<>();
        // For example, " 1, ,2" splits into " 1", " " and "2" and gives [1, 2], while "" gives an
        // empty list. An entry that is not a number throws NumberFormatException.
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty()) {
                list.add(Long.parseLong(trimmed));
            }
        }
        return list;
    }

    /**
     * The first column of every row, as ids. The cursor is closed; a null cursor gives an empty
     * list.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> ids = new ArrayList<>();
        if (cursor == null) {
            return ids;
        }
        try {
            // A fresh cursor sits before the first row, so moveToNext alone walks every row. The
            // first column must hold an integer id.
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        } finally {
            // In finally so that the cursor is closed even when reading a row throws.
            cursor.close();
        }
        return ids;
    }

    /**
     * The items joined with ", ", for display.
     */
    public static String listToCommaSeparatedStringWithSpace(List<String> items) {
        // For example, ["a", "b"] gives "a, b".
        return TextUtils.join(", ", items);
    }

    /**
     * dp converted to whole pixels for the given resources' screen density.
     */
    public static int getPixelsForDp(Resources resources, int dp) {
        // For example, 16 dp at density 2.625 is 42.0, which rounds to 42.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * A date such as "Friday, July 5" in the device locale. The time is in unix seconds.
     */
    public static String getNewsDate(long timeSeconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(new Date(timeSeconds * 1000));
    }

    /**
     * A time and date such as "03:05 PM Jul 05". The time is in unix seconds.
     */
    public static String getHhMmXMMMdd(long timeSeconds) {
        return new SimpleDateFormat("hh:mm a MMM dd", Locale.getDefault()).format(new Date(timeSeconds * 1000));
    }

    /**
     * The time left until timeSeconds, measured against the current festival time
     * (TimeUtils.getCurrentUserTimeAsFestivalTime), such as "2d 3h", "1h 5m", "12m" or "<1m".
     * Null when that time has already come.
     */
    public static String getPreciseTimeUntil(long timeSeconds) {
        // Both values are unix seconds. The countdown runs against festival time rather than the
        // raw device clock.
        long secondsLeft = timeSeconds - TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (secondsLeft <= 0) {
            return null;
        }

        // For example, 183900 s left gives 2 days; the 11100 s left within that day give 3 h, and
        // the 300 s within the hour give 5 m. The result is "2d 3h", because minutes are not shown
        // once there are days.
        long days = secondsLeft / 86400;
        long hours = (secondsLeft % 86400) / 3600;
        long minutes = (secondsLeft % 3600) / 60;

        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else if (minutes > 0) {
            return minutes + "m";
        } else {
            // Covers 1 to 59 seconds left.
            return "<1m";
        }
    }

    /**
     * The title set in the festival font (CustomTypeface index 1, the default typeface of the
     * app's headers). Without that font the text is returned as it is.
     */
    public static CharSequence formatTitleText(Context context, String title) {
        if (context == null || title == null) {
            return title;
        }
        Typeface typeface;
        try {
            typeface = CustomTypeface.getTypeface(1).obtain(context);
        } catch (RuntimeException e) {
            // A font resource that cannot be read or made into a typeface.
            typeface = null;
        }
        if (typeface == null) {
            return title;
        }
        SpannableString spannable = new SpannableString(title);
        // The span covers the whole title. EXCLUSIVE_EXCLUSIVE means text inserted later at either
        // end does not take the font.
        spannable.setSpan(new TypefaceSpan(typeface), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * True when an app with the given package name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info. A missing package throws rather than returning
            // null.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the device has a Bluetooth adapter and it is on.
     */
    public static boolean hasBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so null gives false.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * RGB_565 (half the memory) on a low-RAM device, otherwise ARGB_8888.
     */
    public static Bitmap.Config getBitmapConfigBasedOnResourceStarvedMode() {
        // Without an application context, the full-quality config is used.
        Context context = ContextHelper.getApplicationContext();
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null && activityManager.isLowRamDevice()) {
                // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of the alpha channel
                // and some colour depth.
                return Bitmap.Config.RGB_565;
            }
        }
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * Saves the bitmap as a JPEG of the given quality (0-100) in the device's pictures and
     * returns its content uri as a string, or null when it cannot be saved.
     */
    public static String addToMediaStore(Activity activity, Bitmap bitmap, int quality) {
        ContentResolver resolver = activity.getContentResolver();
        long now = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        // The title and file name are built from the current time in milliseconds.
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + now);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + now + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN is in milliseconds, as the media store columns
        // expect.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);

        Uri uri = null;
        OutputStream outputStream = null;
        try {
            // Inserting first creates the row and returns the uri that the bytes are then written
            // to.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            outputStream = resolver.openOutputStream(uri);
            // A failed compress is turned into an exception so that the catch below removes the
            // empty row.
            if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
                throw new IOException("Could not write image to " + uri);
            }
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A row without a written image is removed again.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            FileUtils.closeOutputStream(outputStream);
        }
    }

    /**
     * True while the active app's first run is not done, so its settings must be downloaded
     * again.
     */
    public static boolean downloadAppSettings() {
        return !PreferencesFactory.getActiveAppPreferences().isFirstRunDone();
    }

    /**
     * The presence server's base URL from the app's settings ("PresenceEndpoint").
     */
    public static String getPresenceUrl() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceUrl();
    }

    /**
     * The presence API token from the app's settings ("PresenceAPIToken").
     */
    public static String getPresenceToken() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceToken();
    }

    /**
     * The presence exposition id from the app's settings ("PresenceExpoID"), 0 when unset.
     */
    public static long getPresenceExpoId() {
        AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
        Long expoId = preferences.getPresenceExpositionId();
        // Checked before returning because unboxing a null Long would throw.
        return expoId == null ? 0 : expoId;
    }

    /**
     * Draws text in the given typeface.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {

        public final Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Setting the typeface both for drawing and for measuring keeps line widths in step
            // with the glyphs as drawn.
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        public void apply(Paint paint) {
            paint.setTypeface(typeface);
        }
    }
}
