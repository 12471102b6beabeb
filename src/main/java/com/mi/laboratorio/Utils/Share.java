package com.mi.laboratorio.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/** State shared by the gallery screens, plus an alert helper. */
public class Share {

    /** Paths of the photos of the album being shown. */
    public static ArrayList<String> lst_album_image = new ArrayList<>();

    /** The chosen image, as a file:// Uri and as its path. */
    public static Uri SAVED_BITMAP;
    public static String imageUrl;

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * True when the app may read the device's images (READ_MEDIA_IMAGES from Android 13,
     * READ_EXTERNAL_STORAGE before). Otherwise the shared state above cannot be trusted: the app is
     * started again from its launcher screen, activity is finished and false is returned.
     */
    public static boolean RestartAppForOnlyStorage(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        return false;
    }
}
