/*
 * Checks the home screen. It shows a title and a hidden arrow, and a strip of other apps from
 * LocalServer where a real tap opens that app's market page. A menu item rates this app. Start
 * opens the two-places screen once fine location is granted, and otherwise asks for it. A denial
 * shows a rationale dialog that asks again, or a toast pointing to settings. Back opens the exit
 * screen and finishes.
 */
package world.media.gpsdriving.route.finder;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static world.media.gpsdriving.route.finder.TestSupport.click;
import static world.media.gpsdriving.route.finder.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void stripShowsTheOtherAppsAndATapOpensThatAppsStorePage() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        assertEquals("GPS Route Finder", ((TextView) home.findViewById(R.id.toolTitle)).getText().toString());
        // Hidden here, while on the other screens the arrow closes them.
        assertEquals(View.GONE, home.findViewById(R.id.arrow).getVisibility());

        waitFor(() -> home.findViewById(R.id.front_page_horizontallistView) != null
                && ((HorizontalListView) home.findViewById(R.id.front_page_horizontallistView)).getChildCount() == 3);
        HorizontalListView strip = home.findViewById(R.id.front_page_horizontallistView);
        // Matching names to packages through maps keeps the check free of the strip's order.
        Map<String, String> packages = new HashMap<>();
        packages.put("Road Atlas", "example.road.atlas");
        packages.put("Fuel Finder", "example.fuel.finder");
        packages.put("Speed Meter", "example.speed.meter");
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            String name = ((TextView) strip.getChildAt(i).findViewById(R.id.front_page_appname)).getText().toString();
            shown.put(name, packages.get(name));
        }
        assertEquals(packages, shown);
        waitFor(() -> ((ImageView) strip.getChildAt(2).findViewById(R.id.front_page_appicon)).getDrawable() instanceof BitmapDrawable);

        View second = strip.getChildAt(1);
        // A width above zero shows the strip has laid out, which the tap needs because rows are
        // matched by their bounds.
        assertTrue(second.getWidth() > 0);
        float x = second.getLeft() + second.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart is a single tap for the GestureDetector,
        // which the strip maps to the row under x.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        String name = ((TextView) second.findViewById(R.id.front_page_appname)).getText().toString();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + packages.get(name), store.getDataString());
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_like);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=world.media.gpsdriving.route.finder", store.getDataString());
    }

    @Test
    public void startWithTheLocationPermissionOpensTwoLocations() {
        // Granted before the activity is built, so Start skips the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        click(home, "Start");
        assertEquals(TwoLocationsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithoutThePermissionAsksForItAndADenialExplainsOrPointsToSettings() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ShadowActivity shadow = shadowOf(home);
        click(home, "Start");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Robolectric records a permission request as a start of the system's request-permissions
        // screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        int[] denied = {PackageManager.PERMISSION_DENIED};

        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler requests again; idling lets any work it posted run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // A new request object shows that the rationale button asked again.
        assertNotSame(request, shadow.getLastRequestedPermission());

        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        // The first request's code and permissions are reused, since no second one was recorded.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheExitScreen() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.onBackPressed();
        assertEquals(Activity_Exit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
