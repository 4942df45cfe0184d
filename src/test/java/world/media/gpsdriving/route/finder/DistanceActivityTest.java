/*
 * Checks DistanceActivity, which takes source and destination extras, asks LocalServer for a route
 * and shows its distance, time and end points. Its Navigation button opens a maps URL, and View
 * Route passes the RouteModel, with reverse-geocoded names on the step points, to RouteActivity.
 * Missing places, a failed answer and an unreachable server each end in a toast. It also checks
 * that the arrow and back finish three screens. The server starts once per class, so the test that
 * stops it restarts it in a finally block.
 */
package world.media.gpsdriving.route.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.media.gpsdriving.route.finder.TestSupport.click;
import static world.media.gpsdriving.route.finder.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DistanceActivityTest {

    /** The device's geocoder, answering with a street named after the point. */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ROOT);
            address.setAddressLine(0, String.format(Locale.ROOT, "%.4f %.4f", latitude, longitude));
            address.setSubLocality("Ward");
            address.setLocality("City");
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    private static DistanceActivity open(String source, String destination) {
        // Both extras are put even when null, which is how open(null, null) builds an intent whose
        // keys exist but hold nothing.
        return Robolectric.buildActivity(DistanceActivity.class, new Intent()
                .putExtra(DistanceActivity.EXTRA_SOURCE, source)
                .putExtra(DistanceActivity.EXTRA_DESTINATION, destination)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = NamingGeocoder.class)
    public void showsTheRouteNamesItsStepsAndHandsItOn() throws Exception {
        DistanceActivity distance = open("12.9716,77.59457", "13.0,77.6");
        waitFor(() -> distance.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE
                && distance.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // These values must match what LocalServer answers for this pair of points.
        assertEquals("3.2 km", text(distance, R.id.tvDistance));
        assertEquals("4 mins", text(distance, R.id.tvTravelTime));
        assertEquals("Point 12.97160, 77.59457", text(distance, R.id.tvStartLocation));
        assertEquals("Point 13.00000, 77.60000", text(distance, R.id.tvEndLocation));

        click(distance, "Navigation");
        // Coordinates come out with six decimals, so 12.9716 appears as 12.971600.
        assertEquals("http://maps.google.com/maps?saddr=12.971600,77.594570&daddr=13.000000,77.600000",
                shadowOf(distance).getNextStartedActivity().getDataString());

        click(distance, "View Route");
        Intent route = shadowOf(distance).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        RouteModel model = (RouteModel) route.getSerializableExtra(RouteActivity.EXTRA_ROUTE_MODEL);
        List<RouteModel.Step> steps = model.getRoutes().get(0).getLegs().get(0).getSteps();
        assertEquals(3, steps.size());
        // The name joins address line, sub-locality and locality with commas, giving "12.9716
        // 77.5946,Ward,City". toLocation then adds "<br>" and the point.
        assertEquals("12.9716 77.5946,Ward,City<br>12.971600, 77.594570", steps.get(0).getStart_location().toLocation());
        assertEquals("13.0000 77.6000,Ward,City<br>13.000000, 77.600000", steps.get(2).getEnd_location().toLocation());
    }

    @Test
    public void withoutPlacesOrAnswerItEndsInAToast() throws Exception {
        DistanceActivity missing = Robolectric.setupActivity(DistanceActivity.class);
        // With no extras at all, the activity toasts and finishes before any request.
        assertEquals("Source and destination is missing!", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        open("north,pole", "13.0,77.6");
        waitFor(() -> "INVALID_REQUEST".equals(ShadowToast.getTextOfLatestToast()));

        // Keys that exist with null values get past the missing-places check and fail later with a
        // different toast.
        open(null, null);
        waitFor(() -> "Failed to load Route!".equals(ShadowToast.getTextOfLatestToast()));

        // With the server down, the connection is refused and the toast text starts with the
        // exception's class name.
        LocalServer.stop();
        try {
            open("12.9716,77.59457", "13.0,77.6");
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Failed to load! java.net.ConnectException"));
        } finally {
            // Restarted even if the wait times out, since @BeforeClass will not start it again for
            // later tests.
            LocalServer.start();
        }
    }

    @Test
    public void arrowAndBackCloseTheTwoPlacesDistanceAndRouteScreens() {
        // The RouteActivity gets an OK answer with no routes, which it accepts without finishing.
        Activity[] screens = {
                Robolectric.setupActivity(TwoLocationsActivity.class),
                open("12.9716,77.59457", "13.0,77.6"),
                Robolectric.buildActivity(RouteActivity.class, new Intent().putExtra(RouteActivity.EXTRA_ROUTE_MODEL,
                        RouteActivityTest.model("{\"status\":\"OK\",\"routes\":[]}"))).setup().get()};
        for (Activity screen : screens) {
            screen.findViewById(R.id.arrow).performClick();
            // The class name as message tells which screen failed to finish.
            assertTrue(screen.getLocalClassName(), screen.isFinishing());
        }
        // The first screens are already finishing, so back is tried on fresh instances. The route
        // screen reuses the first one's intent to get the same model.
        for (Activity screen : new Activity[]{
                Robolectric.setupActivity(TwoLocationsActivity.class),
                open("12.9716,77.59457", "13.0,77.6"),
                Robolectric.buildActivity(RouteActivity.class, screens[2].getIntent()).setup().get()}) {
            screen.onBackPressed();
            assertTrue(screen.getLocalClassName(), screen.isFinishing());
        }
    }
}
