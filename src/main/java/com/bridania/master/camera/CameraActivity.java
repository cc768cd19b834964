/*
 * Runs a pick, filter and share flow in one content frame. On first creation it asks the system
 * for an image, then puts in a FilterFragment for the picked photo. When that fragment reports a
 * saved file, a PhotoShareFragment for it takes its place. Both fragments call back into this
 * activity, which shares the shown photo through a chooser or closes the screen.
 */
package com.bridania.master.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Hosts the photo filter: the user picks a photo, puts a filter on it and saves it, then sees the
 * saved photo with the choice to share it.
 */
public class CameraActivity extends BaseActivity implements FilterFragment.Callback, PhotoShareFragment.Callback {

    public static final int REQUEST_PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_title);

        // Only on a fresh start: after recreation, the fragment in content_frame is restored and
        // the picker must not open again.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        // A cancelled pick, or a result without a content Uri, ends the screen instead of showing
        // an empty filter.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, FilterFragment.newInstance("CroppedImage", data.getData(), false))
                    .commit();
        } else {
            finish();
        }
    }

    @Override
    public void onImageSaved(Uri savedUri) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, PhotoShareFragment.newInstance(savedUri))
                .commit();
    }

    /**
     * Shares the saved photo that the share fragment shows.
     */
    @Override
    public void shareImage() {
        // The cast holds only while the share fragment is the one in content_frame, which
        // onImageSaved puts there.
        PhotoShareFragment fragment = (PhotoShareFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, fragment.imageUri);
        startActivity(Intent.createChooser(send, getString(R.string.camera_share)));
    }

    @Override
    public void onComplete() {
        finish();
    }
}
