/*
 * Two static helpers for the permission flow. One shows a dialog whose only button runs a listener
 * the caller supplies, and the other opens this app's system settings page. A caller can pass a
 * listener that calls openAppSettings.
 */
package world.media.gpsdriving.route.finder.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class Utility {

    public static void showPermissionRequiredDialog(Context context, String title, String message,
                                                    DialogInterface.OnClickListener listener) {
        // There is no negative button, so the dialog is closed only by its one button or by
        // cancelling.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Open Settings", listener)
                .show();
    }

    /** Opens this app's page in the system settings, where its permissions are granted. */
    public static void openAppSettings(Context context) {
        // The "package:" URI names which app's details page opens.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
