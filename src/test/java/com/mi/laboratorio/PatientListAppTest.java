/*
 * Robolectric tests of a visit's patient list, driven through PatientListAppFlow. A row opens
 * either its steps or its edit form. The serviced filter and the search box narrow the list. The
 * toolbar's scan action opens the scanned patient or shows a not-found dialog. Each test starts
 * from a fresh download, and the visit then holds two patients, control numbers 101 and 102.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.row;
import static com.mi.laboratorio.PatientListAppFlow.rows;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mi.laboratorio.Activities.PatientInfoApp;
import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientListAppTest {

    @Test
    public void aVisitsPatientsOpenTheirStepsAndTheirInfo() throws Exception {
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        assertEquals(2, rows(list.rvDataList));
        View maria = row(list.rvDataList, R.id.tvNumber, "101");
        assertEquals("Maria", ((TextView) maria.findViewById(R.id.tvName1)).getText().toString());

        lbCustomerVisitDataApp steps = PatientListAppFlow.openSteps(list, "101");
        // The steps screen of patient 101 lists four steps and shows the full name.
        assertEquals(4, rows(steps.rvDataList));
        assertEquals("Maria Lopez", steps.nameText.getText().toString());

        // The pencil on row 102 opens the edit form for that control number.
        row(list.rvDataList, R.id.tvNumber, "102").findViewById(R.id.ivEdit).performClick();
        PatientInfoApp info = next(list, PatientInfoApp.class);
        assertEquals("CARLOS", info.firstName1.getText().toString());
        assertEquals(102, info.controlNumber);
    }

    @Test
    public void searchAndTheServicedFilterNarrowTheList() throws Exception {
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        lbCustomerVisitDataApp steps = PatientListAppFlow.openSteps(list, "101");
        // Marking one of patient 101's steps with the manual button makes 101 count as serviced.
        PatientListAppFlow.step(steps, "Muestra Sangre").findViewById(R.id.rBtnManual).performClick();
        // The list is opened again so that it reads the changed step from the database.
        list = PatientListAppFlow.openVisitList(NORTE);

        // The label names the other mode: after the first click it reads Show All while only
        // patient 101, whose step was marked, is listed.
        list.selectText.performClick();
        assertEquals("Show All", list.selectText.getText().toString());
        assertEquals(1, rows(list.rvDataList));
        row(list.rvDataList, R.id.tvNumber, "101");

        // The search text matches only patient 102, who is not in the serviced list, so no rows
        // are shown and the no-data text appears.
        list.searchView.setQuery("carl", false);
        assertEquals(0, rows(list.rvDataList));
        assertEquals(View.VISIBLE, list.noDataText.getVisibility());

        // Switching back keeps the search, so the full list is narrowed to row 102 alone.
        list.selectText.performClick();
        assertEquals("Show Serviced", list.selectText.getText().toString());
        assertEquals(1, rows(list.rvDataList));
        row(list.rvDataList, R.id.tvNumber, "102");
    }

    @Test
    public void aScannedLabelOpensThatPatientAndAnUnknownOneIsNotFound() throws Exception {
        FlowHelper.camera();
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);

        // Scanning 502 opens the form with patient code 502 and control number 102.
        scan(list, Activity.RESULT_OK, "502");
        PatientInfoApp info = next(list, PatientInfoApp.class);
        assertEquals(102, info.controlNumber);
        assertEquals(502, info.patientCode);

        // A cancelled scan must show no new dialog and start no screen; comparing the latest
        // dialog before and after proves the first part.
        Dialog before = ShadowDialog.getLatestDialog();
        scan(list, Activity.RESULT_CANCELED, null);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(list).getNextStartedActivity());

        // An unknown code shows an alert whose message is PATIENT NOT FOUND, and no screen is
        // started.
        scan(list, Activity.RESULT_OK, "999");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("PATIENT NOT FOUND",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The toolbar's scan action, answered by the scanner (another program). */
    static void scan(Activity screen, int resultCode, String contents) {
        // The scan is started from the options menu item; FlowHelper then delivers the scanner's
        // result code and contents to the screen.
        shadowOf(screen).clickMenuItem(R.id.action_Scan);
        FlowHelper.answerScan(screen, resultCode, contents);
    }
}
