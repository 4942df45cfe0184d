/*
 * Checks RouteActivity with models parsed from JSON built out of two templates. It covers the
 * leg's two addresses, one row per step, opening maps for a step or for the whole leg, the empty
 * text for failed or empty answers, and the toast and finish when no model is given.
 */
package world.media.gpsdriving.route.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.media.gpsdriving.route.finder.TestSupport.click;
import static world.media.gpsdriving.route.finder.TestSupport.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
    /**
     * %s takes a JSON array of steps; the leg has no distance or duration of its own.
     */
    private static final String LEG = "{\"start_address\":\"Home\",\"end_address\":\"Work\","
            + "\"start_location\":{\"lat\":1.5,\"lng\":2.5},\"end_location\":{\"lat\":3.5,\"lng\":4.5},\"steps\":%s}";
    /**
     * The end point is written as integers so that the row shows them as "2, 3", keeping the JSON
     * text.
     */
    private static final String STEP = "{\"distance\":{\"text\":\"1.2 km\"},\"duration\":{\"text\":\"2 mins\"},"
            + "\"start_location\":{\"lat\":1.5,\"lng\":2.5},\"end_location\":{\"lat\":2,\"lng\":3},"
            + "\"html_instructions\":\"Head <b>north</b>\"}";

    /**
     * Package-private so that DistanceActivityTest can build a model the same way.
     */
    static RouteModel model(String json) {
        return new Gson().fromJson(json, RouteModel.class);
    }

    private static RouteActivity open(String json) {
        return Robolectric.buildActivity(RouteActivity.class,
                new Intent().putExtra(RouteActivity.EXTRA_ROUTE_MODEL, model(json))).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStepsAndOpensMapsForTheLegAndForAStep() throws Exception {
        RouteActivity route = open("{\"status\":\"OK\",\"routes\":[{\"legs\":[" + String.format(LEG, "[" + STEP + "]") + "]}]}");
        assertEquals("Home", text(route.getWindow().getDecorView(), R.id.tvStartLocation));
        assertEquals("Work", text(route.getWindow().getDecorView(), R.id.tvEndLocation));
        RecyclerView recycler = route.findViewById(R.id.recycler);
        // RecyclerView places its rows during later layout passes, so the row is awaited.
        waitFor(() -> recycler.getChildCount() == 1);
        View row = recycler.getChildAt(0);
        assertEquals("1.5, 2.5", text(row, R.id.tvStartLocation));
        assertEquals("2, 3", text(row, R.id.tvEndLocation));
        assertEquals("Distance: 1.2 km", text(row, R.id.tvDistance));
        assertEquals("Travel Time: 2 mins", text(row, R.id.tvTravelTime));
        // The tags in "Head <b>north</b>" are not part of the shown text.
        assertEquals("Head north", text(row, R.id.tvInfo));

        // A row opens maps from the step's start to its end, while Navigation uses the leg's end
        // points 1.5, 2.5 and 3.5, 4.5.
        row.findViewById(R.id.rootLayout).performClick();
        assertEquals("http://maps.google.com/maps?saddr=1.5,2.5&daddr=2,3", shadowOf(route).getNextStartedActivity().getDataString());
        click(route, "Navigation");
        Intent navigation = shadowOf(route).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("http://maps.google.com/maps?saddr=1.5,2.5&daddr=3.5,4.5", navigation.getDataString());
    }

    @Test
    public void aFailedOrEmptyRouteShowsTheEmptyText() {
        // A non-OK status, no routes, a route with no legs and a leg with no steps must each show
        // the empty text.
        String[] routes = {
                "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}",
                "{\"status\":\"OK\",\"routes\":[]}",
                "{\"status\":\"OK\",\"routes\":[{\"legs\":[]}]}",
                "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + String.format(LEG, "[]") + "]}]}"};
        for (String json : routes) {
            RouteActivity route = open(json);
            assertEquals(json, View.VISIBLE, route.findViewById(R.id.tvEmpty).getVisibility());
            assertEquals(json, View.GONE, route.findViewById(R.id.recycler).getVisibility());
        }
    }

    @Test
    public void withoutARouteItEndsInAToast() {
        RouteActivity route = Robolectric.setupActivity(RouteActivity.class);
        assertEquals("Route can not be empty!", ShadowToast.getTextOfLatestToast());
        assertTrue(route.isFinishing());
    }
}
