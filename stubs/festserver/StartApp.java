/*
 * Starts the app here, in its host Robolectric, against the replacement festival server
 * (FestServer over stubs/festserver/data): a fresh install's launcher runs its splash (first-run
 * download and import, onboarding steps where the settings ask for them) and the main screen comes
 * up; what it shows is printed. Fails when the main screen is not reached.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package festserver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is resolved against the working directory, so the test has to run from the
        // project root.
        FestServer server = new FestServer(new File("stubs/festserver/data"));
        String host = server.start();
        // These are set before the splash is built, so its first-run download goes to the local
        // server.
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        globalPrefs.setServerHost(host);
        globalPrefs.setAssetsUrl(host + "/festapp/");

        Activity activity = Robolectric.buildActivity(SplashAppActivity.class).setup().get();
        Intent next = waitForNextActivity(activity);
        // Each onboarding screen is clicked through its steps, idling the main looper after each
        // so the step change runs; the intent it then starts decides the next round.
        while (next != null && OnboardingActivity.class.getName().equals(next.getComponent().getClassName())) {
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
            for (Class<?> step : onboarding.steps) {
                System.out.println("onboarding step: " + step.getSimpleName());
                onboarding.onClickNext();
                shadowOf(Looper.getMainLooper()).idle();
            }
            next = shadowOf(onboarding).getNextStartedActivity();
        }
        if (next == null || !FestTabActivity.class.getName().equals(next.getComponent().getClassName())) {
            fail("The start did not reach the main screen; it went to " + next);
        }

        FestTabActivity main = Robolectric.buildActivity(FestTabActivity.class, next).setup().get();
        // 50 rounds give 5 s of looper time and about 1 s of real sleep, so background loading can
        // post its results before the screen is printed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("=== main screen: " + main.getTitle());
        for (int i = 0; i < main.mPagerAdapter.getCount(); i++) {
            System.out.println("tab: " + main.mPagerAdapter.getPageTitle(i));
        }
        print(main.getWindow().getDecorView(), "");
        server.stop();
    }

    /**
     * Lets the splash run (its timer, the background download) until it starts the next screen.
     */
    static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        // Up to 300 rounds of 100 ms looper time (30 s); the real sleep lets background threads
        // advance. Returns null if nothing was started.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    static void print(View view, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
