/*
 * Finds the launcher activity through the package manager, so it follows whatever class the
 * manifest names. It builds that activity and lets ten simulated seconds pass. It then builds
 * HomeActivity from the intent the splash started, and prints each app name once the strip has
 * rows.
 */
package world.media.gpsdriving.route.finder;

import static org.robolectric.Shadows.shadowOf;
import static world.media.gpsdriving.route.finder.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

/**
 * The README's start command: starts the manifest's launcher activity with the stand-in server
 * running, lets the splash move on and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity so that the home screen's list request has a server to
        // reach.
        LocalServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws if the manifest's launcher class is not an Activity.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + splash.getLocalClassName());
        // Ten seconds on the main looper is enough for the splash's delayed start to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records started intents, so the next screen is built by hand from the
        // recorded one.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        System.out.println("Home screen title: " + ((TextView) home.findViewById(R.id.toolTitle)).getText());
        // The strip is filled from a response that arrives on the main looper later. The null
        // check guards the cast.
        waitFor(() -> home.findViewById(R.id.front_page_horizontallistView) != null
                && ((HorizontalListView) home.findViewById(R.id.front_page_horizontallistView)).getChildCount() > 0);
        HorizontalListView strip = home.findViewById(R.id.front_page_horizontallistView);
        for (int i = 0; i < strip.getChildCount(); i++) {
            System.out.println("More apps: " + ((TextView) strip.getChildAt(i).findViewById(R.id.front_page_appname)).getText());
        }
    }
}
