/*
 * Two stacked ImageViews take turns showing the logo. On each rotation currentIndex moves on
 * modulo the sponsor count, the hidden view loads the next logo and is held off to the right, and
 * the shown view slides left. The rotating flag is set by startTimer and cleared by stopTimer, and
 * rotate checks it, so a task that fires after a stop does nothing. The timer runs through the
 * view's postDelayed.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridania.master.model.Sponsors;
import com.bridania.master.util.ImageLoader;

import java.util.List;

import app.splash.features.lineup.sponsor.SponsorAnimationListener;

/**
 * The sponsor banner over the lineup and schedule lists. It shows the first sponsor's logo and,
 * while its timer runs and there is more than one sponsor, slides the next logo in every few
 * seconds: the shown logo slides out to the left and SponsorAnimationListener slides the new
 * currentSponsorView in from the right.
 */
public class RotatingSponsorView extends FrameLayout {

    /**
     * There are 5000 ms between rotations and each slide takes 500 ms.
     */
    public static final long ROTATION_INTERVAL_MS = 5000;
    public static final long SLIDE_DURATION_MS = 500;

    public final List<Sponsors> sponsors;
    public final ImageView firstImage;
    public final ImageView secondImage;
    /**
     * The same interpolator goes to the listener, so the slide in eases like the slide out.
     */
    public final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    public View currentSponsorView;
    /**
     * Index in sponsors of the logo currently shown.
     */
    public int currentIndex = 0;
    public boolean rotating = false;

    public final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            rotate();
        }
    };

    public RotatingSponsorView(Context context) {
        this(context, null);
    }

    public RotatingSponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The sponsor list is read once here, so later cache changes are not seen by this view.
        sponsors = SponsorsCache.getSponsors();
        firstImage = createImageView(context);
        secondImage = createImageView(context);
        // The second image stays hidden until its first rotation.
        secondImage.setVisibility(INVISIBLE);
        currentSponsorView = firstImage;
        // With no sponsors both images stay blank, and startTimer never starts because it needs
        // more than one sponsor.
        if (!sponsors.isEmpty()) {
            ImageLoader.loadImage(context, sponsors.get(0).mSponsorImage, firstImage);
        }
    }

    public final ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        // Both images fill the frame and are stacked, the later one on top.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Starts the rotation unless it runs already or there is nothing to rotate.
     */
    public void startTimer() {
        // With a single sponsor the logo never rotates.
        if (!rotating && sponsors.size() > 1) {
            rotating = true;
            scheduleNextRotation();
        }
    }

    public void stopTimer() {
        rotating = false;
        // Clearing the flag and removing the pending task together means neither a queued nor a
        // running rotation carries on.
        removeCallbacks(rotateTask);
    }

    public void scheduleNextRotation() {
        // Removing first leaves at most one pending rotation.
        removeCallbacks(rotateTask);
        postDelayed(rotateTask, ROTATION_INTERVAL_MS);
    }

    /**
     * Loads the next logo into the hidden image, holds it off to the right while the shown one
     * slides out, and makes it the current view for the listener to slide in.
     */
    public void rotate() {
        if (!rotating) {
            return;
        }
        // The index wraps: with 3 sponsors it goes 0, 1, 2, 0.
        currentIndex = (currentIndex + 1) % sponsors.size();
        ImageView outgoing = (ImageView) currentSponsorView;
        // The two images swap roles on each rotation.
        ImageView incoming = outgoing == firstImage ? secondImage : firstImage;
        ImageLoader.loadImage(getContext(), sponsors.get(currentIndex).mSponsorImage, incoming);

        // Before layout the width is 0, and then both translations move nothing.
        int width = getWidth();
        // Moving from width to width holds the incoming image just off the right edge for the
        // slide. fillAfter keeps it there until the listener starts its slide in.
        TranslateAnimation hold = new TranslateAnimation(width, width, 0, 0);
        hold.setDuration(SLIDE_DURATION_MS);
        hold.setFillAfter(true);
        incoming.setVisibility(VISIBLE);
        incoming.startAnimation(hold);
        // The current view is switched before the slide out starts, so the listener sees the
        // incoming image.
        currentSponsorView = incoming;

        TranslateAnimation out = new TranslateAnimation(0, -width, 0, 0);
        out.setDuration(SLIDE_DURATION_MS);
        out.setFillAfter(true);
        out.setInterpolator(interpolator);
        // The listener gets the width and the interpolator it needs to build the slide in.
        out.setAnimationListener(new SponsorAnimationListener(this, width, 0, interpolator));
        outgoing.startAnimation(out);
    }
}
