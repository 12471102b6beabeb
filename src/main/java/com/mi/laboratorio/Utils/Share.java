/*
 * Keeps the gallery screens' selection in static fields that one screen fills and the next reads.
 * These live only as long as the process and are empty again after a restart.
 * RestartAppForOnlyStorage tells a screen whether it may go on; showAlert shows a dialog with a
 * title, a message and one OK button.
 */
package com.mi.laboratorio.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/** State shared by the gallery screens, plus an alert helper. */
public class Share {

    /** Paths of the photos of the album being shown. */
    public static ArrayList<String> lst_album_image = new ArrayList<>();

    /** The chosen image, as a file:// Uri and as its path. */
    public static Uri imageUri;
    public static String imagePath;

    /**
     * A null listener on the OK button makes it only dismiss the dialog.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * True when the app may read the device's images (READ_EXTERNAL_STORAGE, which the app's screens
     * ask for). Otherwise the shared state above cannot be trusted: the app is
     * started again from its launcher screen, activity is finished and false is returned.
     */
    public static boolean RestartAppForOnlyStorage(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // getLaunchIntentForPackage returns null when the package has no launcher activity. Then
        // nothing is started, but activity is still finished.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK removes the app's existing activities, so the
            // launcher screen starts in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        return false;
    }
}
