package world.media.gpsdriving.route.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Waits on the main looper and clicks buttons by their words, for the tests. */
final class TestSupport {

    /** Runs the main looper until the condition holds: results of the app's threads arrive there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Clicks the one view that shows these words, so its android:onClick handler runs. */
    static void click(Activity activity, String words) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, words, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(words, 1, views.size());
        views.get(0).performClick();
    }
}
