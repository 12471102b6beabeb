/*
 * Robolectric tests of the patient search screen. search() downloads the data and starts
 * BarcodeScanSearchPetientApp for the visit through the Ftype extra. A typed or scanned patient
 * code finishes the search and opens PatientInfoApp. That form fills later, so waitForForm polls
 * the main looper until the first name appears. An empty field, an unknown code or a cancelled
 * scan starts nothing.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mi.laboratorio.Activities.BarcodeScanSearchPetientApp;
import com.mi.laboratorio.Activities.PatientInfoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientSearchAppTest {

    static BarcodeScanSearchPetientApp search() throws Exception {
        DownloadAppTest.downloadAsAna();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarcodeScanSearchPetientApp.class);
        // Ftype carries the visit name the screen works in.
        intent.putExtra("Ftype", NORTE);
        return Robolectric.buildActivity(BarcodeScanSearchPetientApp.class, intent).setup().get();
    }

    static void waitForForm(PatientInfoApp info) throws Exception {
        FlowHelper.waitUntil("the form", () -> {
            settle();
            // A non-empty first name is taken as the sign that the form has loaded.
            return info.firstName1.getText().length() > 0;
        });
    }

    @Test
    public void aTypedPatientNumberOpensThatPatientsInfo() throws Exception {
        BarcodeScanSearchPetientApp search = search();
        search.manualIdText.setText("502");
        search.manualSearchButton.performClick();
        // The search screen is already finishing when it starts the form.
        assertTrue(search.isFinishing());
        PatientInfoApp info = next(search, PatientInfoApp.class);
        waitForForm(info);
        assertEquals("CARLOS", info.firstName1.getText().toString());
        assertEquals(102, info.controlNumber);
        // labVisitId is held as a String, so it is compared with the text "11".
        assertEquals("11", info.labVisitId);
    }

    @Test
    public void anUnknownOrEmptyNumberIsNotFound() throws Exception {
        BarcodeScanSearchPetientApp search = search();
        // With the field empty, the first click only shows a toast.
        search.manualSearchButton.performClick();
        assertEquals("Please Enter Patient ID..", ShadowToast.getTextOfLatestToast());
        search.manualIdText.setText("999");
        search.manualSearchButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The not-found dialog uses the app's own layout with a Cusbtnconfirm button; pressing
        // that button starts no screen.
        assertNotNull(dialog.findViewById(R.id.Cusbtnconfirm));
        dialog.findViewById(R.id.Cusbtnconfirm).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aScannedLabelOpensThatPatientAndACancelDoesNothing() throws Exception {
        FlowHelper.camera();
        BarcodeScanSearchPetientApp search = search();
        // A cancelled scan must show no new dialog and start no screen.
        Dialog before = ShadowDialog.getLatestDialog();
        search.scanButton.performClick();
        FlowHelper.answerScan(search, Activity.RESULT_CANCELED, null);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(search).getNextStartedActivity());

        search.scanButton.performClick();
        // Code 501 belongs to the other patient, so the form shows that patient's first name in
        // upper case.
        FlowHelper.answerScan(search, Activity.RESULT_OK, "501");
        PatientInfoApp info = next(search, PatientInfoApp.class);
        waitForForm(info);
        assertEquals("MARIA", info.firstName1.getText().toString());
    }
}
