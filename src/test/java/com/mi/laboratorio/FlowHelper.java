package com.mi.laboratorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** What the jobs' tests share: waiting for background work as a user would, and the stand-in's records. */
public final class FlowHelper {

    private FlowHelper() {
    }

    /** Runs the main looper until the condition holds (AsyncTasks and Retrofit calls run on real threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A collection of the server stand-in's records, read over HTTP (GET /stub/records/NAME). */
    public static JSONArray stubRecords(String collection) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://api.clinic-sync.example/stub/records/" + collection).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        }
    }
}
