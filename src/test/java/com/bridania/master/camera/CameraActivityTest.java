/*
 * Robolectric tests of the photo filter flow and of how feed overlays map to blend modes, run with
 * native graphics so bitmaps hold real pixels. setUp imports a feed of two filters whose overlay
 * urls point at a mock server. The first test picks a photo, applies the Blue filter, then saves
 * and shares the result. The second checks the filter list and the BlendMode lookups directly.
 */
package com.bridania.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.TestData;
import com.bridania.master.camera.filters.BlendMode;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestData.freshProcess();
        server = new MockWebServer();
        // Unlike the fixed port of TestData.festServer, this server takes any free port, and its
        // urls are written into the feed.
        server.start();
        // filter 1: a half-transparent blue overlay (Multiply) and one of an unknown blend mode;
        // filter 2: only an unknown blend mode
        String feed = "{\"Package\":[{\"Filters\":["
                + "{\"FilterId\":1,\"FilterName\":\"Blue\",\"JsonArrayIndexColumn\":0,\"IsRemoved\":false,\"ImageOverlays\":["
                + "{\"FilterOverlayId\":11,\"FilterId\":1,\"BlendModeId\":2,\"OrderNum\":2,\"A\":1,\"ImageOverlayUrl\":\"" + server.url("/blue.png") + "\"},"
                + "{\"FilterOverlayId\":12,\"FilterId\":1,\"BlendModeId\":99,\"OrderNum\":1,\"A\":1,\"ImageOverlayUrl\":\"" + server.url("/odd.png") + "\"}]},"
                + "{\"FilterId\":2,\"FilterName\":\"Odd\",\"JsonArrayIndexColumn\":1,\"IsRemoved\":false,\"ImageOverlays\":["
                + "{\"FilterOverlayId\":21,\"FilterId\":2,\"BlendModeId\":8,\"OrderNum\":1,\"A\":1,\"ImageOverlayUrl\":\"" + server.url("/odd.png") + "\"}]}]}]}";
        // Imported straight into the app database, so Filter.getAllFilters and the activity read
        // these two filters.
        ModelCore.getCore().updateCoreData(new ByteArrayInputStream(feed.getBytes("UTF-8")), DatabaseFactory.getAppDatabase(), false);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, about 5 s of real time, running the main looper and sleeping so
        // background work can finish; the loop ends early once done holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs anything posted by the work that made done true, and it runs on
        // timeout as well.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a single-color bitmap as PNG bytes, usable both as a photo file and as a server
        // response body.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void photoIsFilteredSavedAndShared() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(32, 32, Color.RED));
        }
        // The one queued response answers the first request, whatever its path; it is a
        // half-transparent blue 16 px square.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(16, 16, Color.argb(128, 0, 0, 255)))));

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The activity opens by asking for content; answering that request with the photo file's
        // uri acts as the user's pick.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();

        FilterFragment filter = (FilterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        await(() -> filter.sourceBitmap != null && filter.filterList.getAdapter() != null);
        FilterAdapter adapter = (FilterAdapter) filter.filterList.getAdapter();
        // Three entries: the no-filter entry first, then the two feed filters.
        assertEquals(3, adapter.getItemCount());
        // Reading pixel (500, 500) of a 32 px photo relies on the source being scaled up to more
        // than 500 px.
        assertEquals(Color.RED, filter.sourceBitmap.getPixel(500, 500));

        // tapping "Blue" draws its overlay over the photo
        await(() -> filter.filterList.findViewHolderForAdapterPosition(1) != null);
        FilterAdapter.FilterViewHolder blue = (FilterAdapter.FilterViewHolder) filter.filterList.findViewHolderForAdapterPosition(1);
        assertEquals("Blue", blue.name.getText().toString());
        blue.itemView.performClick();
        await(() -> !filter.applyingFilter);
        // The first request the server received must be for the Blue overlay, so the overlay with
        // the unknown blend mode was not fetched before it.
        assertEquals("/blue.png", server.takeRequest().getPath());
        int pixel = ((BitmapDrawable) filter.previewView.getDrawable()).getBitmap().getPixel(500, 500);
        // Red between 100 and 160 means the photo is neither untouched nor covered; blue above 100
        // and green at 0 show the blue overlay took part.
        assertTrue(Color.red(pixel) > 100 && Color.red(pixel) < 160 && Color.blue(pixel) > 100 && Color.green(pixel) == 0);

        // save: the filtered photo goes to the media store, then the share preview shows it
        shadowOf(activity).clickMenuItem(R.id.menu_save_photo);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(filter.savedUri);
        PhotoShareFragment share = (PhotoShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The share fragment replaces the filter screen and shows the same uri that was saved.
        assertEquals(filter.savedUri, share.imageUri);

        share.getView().findViewById(R.id.filter_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the actual ACTION_SEND sits in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(filter.savedUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        share.getView().findViewById(R.id.filter_cancel).performClick();
        // Cancel finishes the whole activity rather than going back to filtering.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlaysKeepKnownBlendModesInDrawingOrder() {
        // Built from the data imported in setUp, with the no-filter entry placed first.
        List<Filter> filters = Filter.getAllFilters(RuntimeEnvironment.getApplication());
        assertEquals(3, filters.size());
        assertTrue(filters.get(0).isNullFilter());
        assertEquals(0, filters.get(0).getOverlayCount());
        assertEquals("Blue", filters.get(1).getName());
        // the overlay with blend mode 99 is dropped, so is filter 2's (8 is not a blend mode id)
        assertEquals(1, filters.get(1).getOverlayCount());
        assertEquals(BlendMode.Multiply, BlendMode.getBlendMode(filters.get(1).getOverlays().get(0).mBlendModeId));
        assertEquals(0, filters.get(2).getOverlayCount());

        // -999 maps to Divide, while 0 gives null.
        assertEquals(BlendMode.Divide, BlendMode.getBlendMode(-999));
        assertEquals(BlendMode.Normal, BlendMode.getBlendMode(1));
        assertEquals(BlendMode.Screen, BlendMode.getBlendMode(3));
        assertEquals(BlendMode.ColorDodge, BlendMode.getBlendMode(7));
        assertEquals(BlendMode.Hue, BlendMode.getBlendMode(13));
        assertEquals(BlendMode.Color, BlendMode.getBlendMode(15));
        assertNull(BlendMode.getBlendMode(0));
        // Hue's ordinal is not a valid id, showing the lookup goes by id, not by enum position.
        assertNull(BlendMode.getBlendMode(BlendMode.Hue.ordinal()));
    }
}
