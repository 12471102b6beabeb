/*
 * Collects the helpers the sample-pickup tests share. They give access to the app's database
 * through Database_Helper, run a full download through the app's own login, and open screens
 * either from the intent another screen started or from explicit string extras. Every navigation
 * helper drains the main looper before reading the started intent, so click handlers and posted
 * work have already run. next chains started and setup, so that one screen leads straight to the
 * next.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.database.Database_Helper;
import com.mi.laboratorio.FlowHelper;
import com.mi.laboratorio.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the sample-pickup tests share: the app's own download, and moving from screen to screen. */
final class PickupFlow {

    /**
     * The visit name the tests pass as Ftype and SelectedVisite and match in CustomerVisitName.
     */
    static final String NORTE = "Visita Planta Norte";

    private PickupFlow() {
    }

    /**
     * Each call builds a fresh helper over the application's database, so rows the app has written
     * are visible.
     */
    static Database_Helper db() {
        return new Database_Helper(RuntimeEnvironment.getApplication());
    }

    static int count(String sql) {
        // Returns GetCode's int for the query; it is used both for Count(*) and, in DownloadTest,
        // for a single numeric column.
        return db().GetCode(sql);
    }

    /** samplepickup's "Bajar Info. al Celular" row, log in as ana, wait until the five tables are in. */
    static void download() throws Exception {
        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        Downloadlogin login = next(tapRow(pickup, R.id.listSrvReportTool, 1), Downloadlogin.class);
        ((EditText) login.findViewById(R.id.editemail)).setText("ana");
        ((EditText) login.findViewById(R.id.editpwd)).setText("ana123");
        login.findViewById(R.id.btnlogin).performClick();
        // First waits for the login to start its next screen, then for exact row counts in all
        // five tables: 2 visits, 3 patients, 11 steps, 3 service links and 7 service steps. The
        // download answers can land after the screen change.
        FlowHelper.waitUntil("samplepickup again", () -> shadowOf(login).getNextStartedActivity() != null);
        FlowHelper.waitUntil("the old download", () -> count("Select Count(*) From LabCustomerVisits") == 2
                && count("Select Count(*) From LabPatients") == 3
                && count("Select Count(*) From LabCustomerVisitSteps") == 11
                && count("Select Count(*) From LabCustomerVisitsToService") == 3
                && count("Select Count(*) From LabCustomerServicesToCSSteps") == 7);
    }

    static <T extends Activity> T tapRow(T activity, int listId, int position) {
        shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent started(Activity from, Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started intent off the queue, so a later call reads the start after this
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
    }

    /**
     * Arguments alternate key, value, key, value; each pair becomes a string extra, so open(X,
     * "Ftype", NORTE) sends one extra.
     */
    static <T extends Activity> T open(Class<T> screen, String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The extras lbCustomerVisitData sends on to a step of patient 101 (Maria Lopez, downloaded). */
    static <T extends Activity> T openForMaria(Class<T> screen, String step) {
        // step is sent as BtnType, and null is passed when no step button applies.
        return open(screen, "Ftype", NORTE, "Fname", "MARIA LOPEZ", "ControlNum", "101",
                "Servicename", "Examen General", "Pcode", "501", "BtnType", step, "SelectedVisite", NORTE);
    }

    /** As on a phone, the screen's loading task runs once its window is shown and laid out. */
    static <T extends Activity> T loadedOnceShown(Callable<T> open) throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is routed into held instead of being run, so opening and drawing the
        // screen finish first; the executor is reset to null before the held tasks run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        T screen = open.call();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks run in the order they were submitted, each on its own thread and joined
        // before the next one starts.
        for (Runnable task : held) {
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        // Returns only once the latest dialog, the loading one, is no longer showing.
        FlowHelper.waitUntil("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining after the click lets handlers, toasts and started intents settle before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
