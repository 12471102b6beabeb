/*
 * Shared support for the flow tests. MediaStoreStandIn serves the paths in PHOTOS as media-store
 * rows, and newProcess resets FileProvider's cached roots and starts every provider in the
 * manifest. camera and answerScan simulate the camera feature and the scanner's reply, writeImage
 * makes JPEG files, and stubRecords reads a record collection over HTTP. waitUntil pumps the main
 * looper while real background threads run. PHOTOS is static and shared by all tests, so a test
 * must clear and refill it before registering the provider, as GalleryAppTest.photos does.
 */
package com.mi.laboratorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mi.laboratorio.Utils.RestClient;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the jobs' tests share: waiting for background work as a user would, the stand-in's records, and the
 * phone's media store (another program's), which the gallery screens query.
 */
public final class FlowHelper {

    /** The media store's photo files, all in album Camera: register with Robolectric.setupContentProvider. */
    public static final List<String> PHOTOS = new ArrayList<>();

    /**
     * Read-only provider. Every query gives one row per PHOTOS entry, whatever the uri, selection,
     * args or sort order.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection, in the caller's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PHOTOS.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Example: with PHOTOS = [a, b] and projection {DATA, BUCKET_DISPLAY_NAME,
                    // _ID}, the rows are {a, "Camera", "1"} and {b, "Camera", "2"}. BUCKET_ID is
                    // always "1", so all photos fall into one album. Any other column gets the
                    // row's 1-based index as text.
                    row[c] = column.equals(MediaStore.MediaColumns.DATA) ? PHOTOS.get(i)
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                            : column.equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : String.valueOf(i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert gives null, and delete and update report zero rows
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private FlowHelper() {
    }

    /**
     * What a new app process on a device has: each provider that the app's manifest declares, started
     * with the app (Robolectric starts none by itself), and no FileProvider roots cached from an
     * earlier test's directories.
     */
    @SuppressWarnings("unchecked")
    public static void newProcess() throws Exception {
        // Reflection on FileProvider's private static cache. It outlives a single test, so roots
        // built for an earlier test's directories would otherwise be reused.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills in the manifest's providers. GET_META_DATA carries their meta-data,
        // such as a FileProvider's paths resource, which create(provider) hands on.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Each provider is loaded by its declared class name, and create attaches the
            // ProviderInfo and runs onCreate, as on app start.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** The phone has a rear camera, so the scan buttons start the scanner. */
    public static void camera() {
        // Sets FEATURE_CAMERA to true in the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** The barcode scanner (another program) answers the screen's last scan request. */
    public static void answerScan(Activity screen, int resultCode, String contents) {
        // Idling for 300 ms lets delayed posts run, so the scan request has been started before it
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The scan request must be taken from the for-result queue, so that receiveResult below
        // matches it.
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        // Also drains the same start from the plain started-activity queue, so a later
        // getNextStartedActivity in a test does not return the scanner.
        shadowOf(screen).getNextStartedActivity();
        Intent answer = new Intent();
        // With null contents the answer carries no SCAN_RESULT extra, so the screen gets a reply
        // without a scan.
        if (contents != null) {
            answer.putExtra("SCAN_RESULT", contents);
        }
        shadowOf(screen).receiveResult(scanner.intent, resultCode, answer);
        // A second 300 ms idle lets the screen's handling of the result run before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A JPEG picture of the given size, as a camera or the gallery leaves it. */
    public static File writeImage(File file, int width, int height) throws Exception {
        // The result of mkdirs is ignored; it is false when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size, compressed at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (AsyncTasks and Retrofit calls run on real threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // A 20 s deadline, measured by wall clock, because the work runs on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling on each pass runs the main-thread callbacks posted by background threads
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop besides the
                // condition holding.
                fail("timed out waiting for " + what);
            }
            // The 50 ms sleep gives the background threads time between polls.
            Thread.sleep(50);
        }
    }

    /** A collection of the server stand-in's records, read over HTTP (GET /stub/records/NAME). */
    public static JSONArray stubRecords(String collection) throws Exception {
        // A plain HTTP GET whose whole body is read with RestClient.readText. A body that is not a
        // JSON array makes the constructor throw JSONException.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://api.clinic-sync.example/stub/records/" + collection).openConnection();
        return new JSONArray(RestClient.readText(connection.getInputStream()));
    }
}
