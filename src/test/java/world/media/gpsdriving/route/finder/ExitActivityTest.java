/*
 * Checks the exit screen. Its grid lists other apps from LocalServer, and tapping one opens that
 * app's market page. The close button returns home and finishes. Yes and back move the task back,
 * kill the process and call System.exit(0). With no network it shows an alert that can't be
 * cancelled and sets no adapter on the grid.
 */
package world.media.gpsdriving.route.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static world.media.gpsdriving.route.finder.TestSupport.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void gridShowsTheOtherAppsAndATapOpensThatAppsStorePage() throws Exception {
        Activity_Exit exit = Robolectric.setupActivity(Activity_Exit.class);
        GridView grid = exit.findViewById(R.id.gridView_exit);
        // The list arrives after a request, so the grid's rows appear only after the main looper
        // has run.
        waitFor(() -> grid.getChildCount() == 3);
        ListAdapter apps = grid.getAdapter();
        for (int i = 0; i < 3; i++) {
            ExitItem.AllLinkData app = (ExitItem.AllLinkData) apps.getItem(i);
            assertTrue(app.getPkgName().startsWith("example."));
            assertEquals(app.getAppName(), ((TextView) grid.getChildAt(i).findViewById(R.id.exit_page_appname)).getText().toString());
        }
        // Icons load after the names, so the first row's image is awaited on its own.
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.exit_page_appicon)).getDrawable() instanceof BitmapDrawable);
        // Calls the grid's item click directly with position 2 and id 2, without touch events.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + ((ExitItem.AllLinkData) apps.getItem(2)).getPkgName(), store.getDataString());
    }

    @Test
    public void cancelReturnsHome() {
        Activity_Exit exit = Robolectric.setupActivity(Activity_Exit.class);
        exit.findViewById(R.id.close).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void yesAndBackEndTheApp() {
        for (boolean yes : new boolean[]{true, false}) {
            Activity_Exit exit = Robolectric.setupActivity(Activity_Exit.class);
            SecurityManager previous = System.getSecurityManager();
            // A SecurityManager whose checkExit throws turns System.exit into an exception this
            // code can catch, so the JVM running the tests keeps going. The empty checkPermission
            // lets every other check, including setting the manager, pass.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("System.exit(" + status + ")");
                }
            });
            try {
                if (yes) {
                    exit.findViewById(R.id.yes).performClick();
                } else {
                    exit.onBackPressed();
                }
                // Reached only when neither path called System.exit.
                fail("the process was not ended");
            } catch (SecurityException expected) {
                assertEquals("System.exit(0)", expected.getMessage());
            } finally {
                // Restored in finally so later code runs without the throwing manager.
                System.setSecurityManager(previous);
            }
            // Robolectric records the move to back and the kill, which happen before the exit
            // call.
            assertTrue(shadowOf(exit).isTaskMovedToBack());
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            // Cleared so the next pass of the loop starts with no recorded kills.
            ShadowProcess.clearKilledProcesses();
        }
    }

    @Test
    public void offlineShowsTheAlertThatCannotBeCancelled() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the activity reads as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity_Exit exit = Robolectric.setupActivity(Activity_Exit.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Alert !", shadowOf(alert).getTitle().toString());
        assertEquals("Please Connect Internet !!!!", shadowOf(alert).getMessage().toString());
        // Not cancellable, so back can't dismiss it.
        assertFalse(shadowOf(alert).isCancelable());
        assertNull(((GridView) exit.findViewById(R.id.gridView_exit)).getAdapter());
    }
}
