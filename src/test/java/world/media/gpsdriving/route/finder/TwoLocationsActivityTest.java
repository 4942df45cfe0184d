/*
 * Robolectric tests that drive TwoLocationsActivity through its labelled buttons. Each picker
 * launch is caught and answered with a result intent made of PlacePicker extras, and the tests
 * then check the shown text, row visibility, map images, toasts and the intent that Distance
 * starts. The local HTTP server is started once before any test and no test stops it.
 */
package world.media.gpsdriving.route.finder;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static world.media.gpsdriving.route.finder.TestSupport.click;
import static world.media.gpsdriving.route.finder.TestSupport.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TwoLocationsActivityTest {

    /**
     * LocalServer.start returns early when a server is already set, so calling it from more than
     * one test class reuses the one on port 80.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void withoutThePermissionTheDialogOpensThisAppsSettings() {
        // No location permission is granted here, so tapping Select Source brings up the
        // permission dialog instead of the picker.
        TwoLocationsActivity activity = Robolectric.setupActivity(TwoLocationsActivity.class);
        click(activity, "Select Source");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands its button click to a message on the main looper, so the looper is
        // idled before the started settings intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:world.media.gpsdriving.route.finder", settings.getDataString());
    }

    @Test
    public void pickedPlacesAreShownWithTheirMapsAndTheDistanceButtonPassesThem() throws Exception {
        // With fine location granted, the select buttons launch the picker rather than the
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        TwoLocationsActivity activity = Robolectric.setupActivity(TwoLocationsActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        // Distance checks the source before the destination, so with neither picked its toast
        // names the source.
        click(activity, "Distance");
        assertEquals("Please select source location", ShadowToast.getTextOfLatestToast());

        pick(activity, "Select Source", Activity.RESULT_OK, place("Cafe", 12.971599, 77.594566)
                .putExtra(PlacePicker.EXTRA_ADDRESS, "1 Main St")
                .putExtra(PlacePicker.EXTRA_PHONE, "+1 555 0100")
                .putExtra(PlacePicker.EXTRA_WEBSITE, "http://cafe.example/"));
        // Name, address, phone, website and point each take a line; the point is in scientific
        // form with six significant digits, so 12.971599 shows as 1.29716E1.
        assertEquals("Cafe\n1 Main St\n+1 555 0100\nhttp://cafe.example/\n1.29716E1, 7.75946E1",
                ((TextView) activity.findViewById(R.id.tvSource)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.linearSourceSelect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearSourceLocation).getVisibility());
        // The map image arrives after the result is handled, so the test polls for a drawable
        // instead of checking at once.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.ivMapSource)).getDrawable() != null);

        click(activity, "Distance");
        assertEquals("Please select destination location", ShadowToast.getTextOfLatestToast());

        // A cancelled pick must leave the destination text empty and its select row showing.
        pick(activity, "Select Destination", Activity.RESULT_CANCELED, place("Park", 1, 2));
        assertEquals("", ((TextView) activity.findViewById(R.id.tvDestination)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearDestinationSelect).getVisibility());

        pick(activity, "Select Destination", Activity.RESULT_OK, place("Park", 7.123456789, -0.5));
        // Without address, phone or website extras only the name and point lines appear; trailing
        // zeros are dropped, so -0.5 gives -5E-1.
        assertEquals("Park\n7.12346E0, -5E-1", ((TextView) activity.findViewById(R.id.tvDestination)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearDestinationLocation).getVisibility());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.ivMapDestination)).getDrawable() != null);

        click(activity, "Distance");
        Intent distance = shadow.getNextStartedActivity();
        assertEquals(DistanceActivity.class.getName(), distance.getComponent().getClassName());
        // Points go out with at most five decimals, trailing zeros dropped and two integer digits:
        // 12.971599 gives 12.9716, 7.123456789 gives 07.12346, -0.5 gives -00.5.
        assertEquals("12.9716,77.59457", distance.getStringExtra("extra_source"));
        assertEquals("07.12346,-00.5", distance.getStringExtra("extra_destination"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theDistanceButtonPassesPointsWithDecimalDotsWhereTheLocaleWritesCommas() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        TwoLocationsActivity activity = Robolectric.setupActivity(TwoLocationsActivity.class);
        pick(activity, "Select Source", Activity.RESULT_OK, place("Cafe", 12.971599, 77.594566));
        pick(activity, "Select Destination", Activity.RESULT_OK, place("Park", 7.123456789, -0.5));
        click(activity, "Distance");
        Intent distance = shadowOf(activity).getNextStartedActivity();
        assertEquals("12.9716,77.59457", distance.getStringExtra("extra_source"));
        assertEquals("07.12346,-00.5", distance.getStringExtra("extra_destination"));
    }

    private static Intent place(String name, double latitude, double longitude) {
        return new Intent().putExtra(PlacePicker.EXTRA_NAME, name)
                .putExtra(PlacePicker.EXTRA_LATITUDE, latitude).putExtra(PlacePicker.EXTRA_LONGITUDE, longitude);
    }

    /** Taps the button, checks that the picker is asked for, and hands its answer back. */
    private static void pick(TwoLocationsActivity activity, String button, int resultCode, Intent data) {
        click(activity, button);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        // receiveResult looks up the request code recorded for this intent, so the answer reaches
        // onActivityResult as if the picker had returned it.
        shadowOf(activity).receiveResult(picker.intent, resultCode, data);
    }
}
