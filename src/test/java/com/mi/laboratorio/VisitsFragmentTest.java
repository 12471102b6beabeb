/*
 * Checks the visit list on MainActivityApp's first screen after a download. shows searches a view
 * tree for a TextView with an exact text, and card uses it to pick a row's card by visit name. One
 * test taps a card and reads the intent that opens PatientListApp; the other clears the local
 * tables and taps try again, which must empty the list.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.PatientListApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitsFragmentTest {

    /**
     * Searches depth first: true when the view itself is a TextView with exactly this text or when
     * any descendant is, stopping at the first match; leaves and empty groups without a match give
     * false.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks only at laid-out children, so a visit that is not on screen gives null.
     */
    private static View card(RecyclerView list, String visit) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), visit)) {
                return list.getChildAt(i).findViewById(R.id.cvTournamentList);
            }
        }
        return null;
    }

    @Test
    public void aDownloadedVisitOpensItsPatients() throws Exception {
        DownloadAppTest.downloadAsAna();
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        // Idling runs the posted main-thread work, so the rows are in place before card looks for
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.rvTournamentList);
        card(list, "Visita Planta Norte").performClick();

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PatientListApp.class.getName(), intent.getComponent().getClassName());
        assertEquals("Visita Planta Norte", intent.getStringExtra("Ftype"));
        // The visit's ID travels as a string extra, not a number.
        assertEquals("11", intent.getStringExtra("LabCustomerVisitID"));
    }

    @Test
    public void tryAgainAfterClearingEmptiesTheListAndSaysNoData() throws Exception {
        DownloadAppTest.downloadAsAna();
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.rvTournamentList);
        assertTrue(list.getChildCount() >= 2);

        // ResetAllTable empties the local tables under the live screen, so the reload that try
        // again starts finds nothing.
        new Database_Helper(RuntimeEnvironment.getApplication()).ResetAllTable();
        host.findViewById(R.id.btn_try_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the adapter and the laid-out children must drop to zero, so no old row is left on
        // screen.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
        assertTrue(shows(host.getWindow().getDecorView(), "No Data Found"));
    }
}
