/*
 * Tests StepBarcodeScanApp on its own, started by scanScreen with the extras for patient 101's
 * blood sample step. A manual scan, or a scanned code that matches the step, leads to
 * StepBaecodesuccess. A code that does not match, or a cancelled scan, keeps the screen open with
 * nothing started. The No button puts a step completed by hand back to Pending and returns to the
 * visit's steps.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static com.mi.laboratorio.PatientListAppFlow.status;
import static com.mi.laboratorio.PatientListAppFlow.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mi.laboratorio.Activities.StepBarcodeScanApp;
import com.tools.StepBaecodesuccess;
import com.tools.lbCustomerVisitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepScanAppTest {

    /** Started with the extras its screen reads, for patient 101's blood sample step. */
    static StepBarcodeScanApp scanScreen() {
        // The heading below is built from BtnType, and BtnType and ControlNum are passed on to the
        // next screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StepBarcodeScanApp.class);
        intent.putExtra("Ftype", NORTE);
        intent.putExtra("Fname", "Maria Lopez");
        intent.putExtra("ControlNum", "101");
        intent.putExtra("Servicename", "Examen General");
        intent.putExtra("Pcode", "501");
        intent.putExtra("BtnType", "Muestra Sangre");
        return Robolectric.buildActivity(StepBarcodeScanApp.class, intent).setup().get();
    }

    @Test
    public void aManualScanGoesToTheSuccessScreenWithTheStep() {
        StepBarcodeScanApp screen = scanScreen();
        assertEquals("Scan Samples - Muestra Sangre", screen.samplesView.getText().toString());
        // The manual button skips the camera and goes straight to the success screen.
        screen.manualScanButton.performClick();
        settle();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StepBaecodesuccess.class.getName(), next.getComponent().getClassName());
        assertEquals("Muestra Sangre", next.getStringExtra("BtnType"));
        assertEquals("101", next.getStringExtra("ControlNum"));
    }

    @Test
    public void aScannedCodeOfTheStepGoesToTheSuccessScreenAnotherOrACancelStays() throws Exception {
        DownloadAppTest.downloadAsAna();
        // FlowHelper.camera is called first so the scan button has a camera to start.
        FlowHelper.camera();
        StepBarcodeScanApp screen = scanScreen();
        // Two answers that must not move on: a code other than the step's, and a cancel with no
        // contents.
        for (String other : new String[]{"102.3", null}) {
            screen.scanButton.performClick();
            FlowHelper.answerScan(screen, other == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, other);
            assertFalse(screen.isFinishing());
            // Nothing is started, so getNextStartedActivity gives null.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }

        screen.scanButton.performClick();
        // The matching code opens the success screen with the step name passed on.
        FlowHelper.answerScan(screen, Activity.RESULT_OK, "101.4");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StepBaecodesuccess.class.getName(), next.getComponent().getClassName());
        assertEquals("Muestra Sangre", next.getStringExtra("BtnType"));
    }

    @Test
    public void notScannedPutsTheStepBackToPendingAndReturnsToTheSteps() throws Exception {
        // The step is first completed by hand on the steps screen, so the No button has a
        // completed step to put back.
        step(StepsAppTest.steps101(), "Muestra Sangre").findViewById(R.id.rBtnManual).performClick();
        assertEquals("Completed", status(NORTE, 101, "Muestra Sangre"));
        StepBarcodeScanApp screen = scanScreen();
        screen.manualNoButton.performClick();
        settle();
        assertEquals("Pending", status(NORTE, 101, "Muestra Sangre"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The return goes to lbCustomerVisitData with the same control number, so the steps shown
        // are this patient's.
        assertEquals(lbCustomerVisitData.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("ControlNum"));
    }
}
