/*
 * Splash countdown that does nothing on each tick. When time runs out it marks the activity's
 * timer as finished and asks the activity whether launch can proceed.
 */
package app.splash;

import android.os.CountDownTimer;

import com.bridania.master.SplashAppActivity;

public class SplashCountdownTimer extends CountDownTimer{
    public final SplashAppActivity activity;

    public SplashCountdownTimer(SplashAppActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // The flag is set before checkReadyToLaunch runs, so that check already sees the timer as
        // done.
        activity.timerFinished = true;
        activity.checkReadyToLaunch();
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        //Do nothing
    }
}
