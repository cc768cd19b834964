/*
 * Chains the sponsor carousel. When the outgoing animation ends, the current sponsor view slides
 * in, and while rotation is on the next rotation is scheduled, so each finished animation starts
 * the next cycle.
 */
package app.splash.features.lineup.sponsor;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bridania.master.lineup.sponsor.RotatingSponsorView;

public class SponsorAnimationListener implements Animation.AnimationListener {
    public final RotatingSponsorView sponsorView;
    public final int fromX;
    public final int offsetX;
    public final AccelerateDecelerateInterpolator interpolator;

    public SponsorAnimationListener(final RotatingSponsorView sponsorView, final int fromX, final int offsetX, final AccelerateDecelerateInterpolator interpolator) {
        this.sponsorView = sponsorView;
        this.fromX = fromX;
        this.offsetX = offsetX;
        this.interpolator = interpolator;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Slide the next sponsor in from the right edge
        TranslateAnimation anim = new TranslateAnimation(fromX + offsetX, 0, 0, 0);
        anim.setInterpolator(interpolator);
        // A half-second slide from x = fromX + offsetX back to the resting position 0; for
        // example, fromX 0 and offsetX 300 start it 300 pixels right.
        anim.setDuration(500);
        sponsorView.currentSponsorView.startAnimation(anim);
        // The flag is checked after the slide starts, so clearing it stops the loop once the
        // current sponsor has arrived.
        if (sponsorView.rotating) {
            sponsorView.scheduleNextRotation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
