/*
 * Checks that the splash starts HomeActivity once its delay ends and finishes itself. It does this
 * by moving the main looper's clock in steps and reading the started intents.
 */
package world.media.gpsdriving.route.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void opensHomeOnceWhenTheTenSecondsHavePassed() {
        Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);
        ShadowActivity shadow = shadowOf(splash);
        // Nothing is started after nine seconds, so the delay is longer than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadow.getNextStartedActivity());

        // Eleven seconds in total, so the delayed start has now run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Ten more seconds start nothing, so the start is posted only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadow.getNextStartedActivity());
    }
}
