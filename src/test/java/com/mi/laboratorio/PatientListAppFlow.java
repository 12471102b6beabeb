/*
 * Static helpers that drive the patient screens the way a user does. openVisit downloads the data;
 * openVisitList then builds the main screen, finds the visit's row in the FragmentChooseVisit list
 * and clicks its card. Every screen change goes through next, which takes the intent the last
 * click started from the Robolectric shadow and builds that activity with it, running the main
 * looper before and after. row finds a list row by the text of one of its views, while db and
 * status read the app's database directly.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;
import com.mi.laboratorio.Fragments.FragmentChooseVisit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The way into the patient screens as a user takes it (download, visit list, patient list, steps). */
final class PatientListAppFlow {

    /**
     * The visit most tests open; queries also use it as the CustomerVisitName value.
     */
    static final String NORTE = "Visita Planta Norte";

    private PatientListAppFlow() {
    }

    static Database_Helper db() {
        // A new helper is made on every call, built on the application context, so it reads the
        // same database the screens write.
        return new Database_Helper(RuntimeEnvironment.getApplication());
    }

    /** Runs what the main looper has, including short delays (menus, postDelayed). */
    static void settle() {
        // Advancing 300 ms of looper time also runs posts delayed by less than that; anything
        // delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The screen the last click started, as the system would start it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        settle();
        // If nothing was started, intent is null and the next line throws a NullPointerException;
        // if a different screen was started, the assertion fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before it is returned.
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return started;
    }

    /** The row of a list whose text view (id) shows text. */
    static View row(RecyclerView list, int id, String text) {
        settle();
        // Measuring and laying out at a fixed, very tall size makes the RecyclerView bind its rows
        // as child views; only those children are searched below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // The first row whose view with that id shows exactly the given text is returned; rows
            // without that view are skipped.
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the null return is never reached; it is there only because Java requires
        // a return.
        fail("no row " + text);
        return null;
    }

    static int rows(RecyclerView list) {
        settle();
        // A list that is not visible counts as empty whatever its adapter holds, which matches
        // what the user sees.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    /** Downloads as ana, then opens the visit from the visit list of the app's main screen. */
    static PatientListApp openVisit(String visit) throws Exception {
        DownloadAppTest.downloadAsAna();
        return openVisitList(visit);
    }

    static PatientListApp openVisitList(String visit) {
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        settle();
        View visits = null;
        // The visit list is the rvTournamentList view of a FragmentChooseVisit; if no such
        // fragment is attached, visits stays null and the row call fails.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentChooseVisit) {
                visits = fragment.getView().findViewById(R.id.rvTournamentList);
            }
        }
        // The click goes to the card view inside the row, and that click starts the patient list.
        row((RecyclerView) visits, R.id.tvTitle, visit).findViewById(R.id.cvTournamentList).performClick();
        return next(host, PatientListApp.class);
    }

    /** The step icon of a patient's row. */
    static lbCustomerVisitDataApp openSteps(PatientListApp list, String controlNumber) {
        // Clicks the row's step icon, unlike the pencil (ivEdit), which opens the patient form.
        row(list.rvDataList, R.id.tvNumber, controlNumber).findViewById(R.id.ivStep).performClick();
        return next(list, lbCustomerVisitDataApp.class);
    }

    static View step(lbCustomerVisitDataApp steps, String name) {
        return row(steps.rvDataList, R.id.tvTitle, name);
    }

    static String status(String visit, int controlNumber, String step) {
        // The query is built by concatenation, so visit and step names must not contain single
        // quotes.
        return db().GetVal("Select Status From LabCustomerVisitSteps Where CustomerVisitName='" + visit
                + "' AND ControlNumber=" + controlNumber + " AND StepName='" + step + "'");
    }
}
