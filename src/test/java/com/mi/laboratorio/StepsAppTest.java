/*
 * Tests the steps screen for patient 101 of a visit. steps101 opens it through PatientListAppFlow,
 * and step finds a named row on it. The tests check which screen and extras each row button
 * starts, grid mode, barcode completion by scan or by hand, how the row titles depend on the
 * patient's picture columns, and that marking a patient done needs the additional products paid.
 * message reads the text of a dialog so the tests can compare it with string resources.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.rows;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static com.mi.laboratorio.PatientListAppFlow.status;
import static com.mi.laboratorio.PatientListAppFlow.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mi.laboratorio.Activities.AdditionalPaymentApp;
import com.mi.laboratorio.Activities.NewPatientPaymentApp;
import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.Activities.TakePhotoApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StepsAppTest {

    static lbCustomerVisitDataApp steps101() throws Exception {
        // Opens the visit list, then the steps of control number 101; most tests here start from
        // it.
        return PatientListAppFlow.openSteps(PatientListAppFlow.openVisit(NORTE), "101");
    }

    static String message(Dialog dialog) {
        // android.R.id.message is the text view in which the platform's alert dialogs show their
        // message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aPatientsStepsOpenTheirActionsInListOrGrid() throws Exception {
        lbCustomerVisitDataApp steps = steps101();
        // Patient 101 is expected to have four steps.
        assertEquals(4, rows(steps.rvDataList));

        step(steps, "Foto").findViewById(R.id.ivCamera).performClick();
        Intent photo = shadowOf(steps).getNextStartedActivity();
        assertEquals(TakePhotoApp.class.getName(), photo.getComponent().getClassName());
        assertEquals("Foto", photo.getStringExtra("BtnType"));
        // Camera and signature both open TakePhotoApp and are told apart by extras that hold the
        // string true, not a boolean.
        assertEquals("true", photo.getStringExtra("isImageCamera"));
        assertEquals("101", photo.getStringExtra("ControlNum"));
        step(steps, "Signature").findViewById(R.id.ivSign).performClick();
        assertEquals("true", shadowOf(steps).getNextStartedActivity().getStringExtra("isImageSign"));

        steps.paymentButton.performClick();
        assertEquals("Maria Lopez", next(steps, NewPatientPaymentApp.class).nameView.getText().toString());
        steps.addPaymentButton.performClick();
        // AdditionalPaymentApp receives the visit id 11 as the string VisitId.
        assertEquals("11", next(steps, AdditionalPaymentApp.class).VisitId);

        shadowOf(steps).clickMenuItem(R.id.action_grid);
        // A DPI row with a left edge past zero shows the rows now sit side by side in grid mode;
        // the row count stays 4.
        assertTrue(step(steps, "DPI").getLeft() > 0);
        assertEquals(4, rows(steps.rvDataList));
    }

    @Test
    public void aScannedStepBarcodeCompletesTheStepAndOtherCodesOrACancelDoNot() throws Exception {
        FlowHelper.camera();
        lbCustomerVisitDataApp steps = steps101();

        // A code that does not match the step shows the StepErrorMeg dialog and completes nothing.
        scanStep(steps, Activity.RESULT_OK, "102.3");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.StepErrorMeg), message(error));
        error.dismiss();
        scanStep(steps, Activity.RESULT_CANCELED, null);
        // A cancelled scan shows no new dialog, checked by the latest dialog still being the same
        // instance.
        assertSame(error, ShadowDialog.getLatestDialog());
        assertEquals("Pending", status(NORTE, 101, "Muestra Sangre"));

        scanStep(steps, Activity.RESULT_OK, "101.4");
        assertEquals("Completed", status(NORTE, 101, "Muestra Sangre"));
        // The completing scan also writes UploadedBy on the step row.
        assertEquals("1001", PatientListAppFlow.db().GetVal("Select UploadedBy From LabCustomerVisitSteps Where StepName='Muestra Sangre' AND ControlNumber=101"));
        assertSame(error, ShadowDialog.getLatestDialog());
    }

    static void scanStep(lbCustomerVisitDataApp steps, int resultCode, String contents) {
        step(steps, "Muestra Sangre").findViewById(R.id.ivScan).performClick();
        FlowHelper.answerScan(steps, resultCode, contents);
    }

    @Test
    public void aBarcodeStepIsToggledByHand() throws Exception {
        lbCustomerVisitDataApp steps = steps101();
        // The same radio button toggles the step: the first click completes it, the second puts it
        // back to Pending.
        step(steps, "Muestra Sangre").findViewById(R.id.rBtnManual).performClick();
        assertEquals("Completed", status(NORTE, 101, "Muestra Sangre"));
        step(steps, "Muestra Sangre").findViewById(R.id.rBtnManual).performClick();
        assertEquals("Pending", status(NORTE, 101, "Muestra Sangre"));
    }

    @Test
    public void aPatientWithoutAPhotoYetStillShowsTheSignature() throws Exception {
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        PatientListAppFlow.db().getWritableDatabase().execSQL(
                "Update LabPatients Set PatientPhoto=NULL, Signature='/sdcard/firma-101.jpg' Where ControlNumber=101");
        lbCustomerVisitDataApp steps = PatientListAppFlow.openSteps(list, "101");
        assertTrue(step(steps, "Signature").findViewById(R.id.tvTitle).isEnabled());
        assertFalse(step(steps, "Foto").findViewById(R.id.tvTitle).isEnabled());
    }

    @Test
    public void aPatientIsDoneOnlyWhenTheAdditionalProductsArePaid() throws Exception {
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        lbCustomerVisitDataApp steps = PatientListAppFlow.openSteps(list, "101");
        steps.addPaymentButton.performClick();
        AdditionalPaymentApp products = next(steps, AdditionalPaymentApp.class);
        // Checking the product row's manual button adds the 150.00 product to the patient's
        // additional products.
        PatientListAppFlow.row(products.rvDataList, R.id.tvTitle, "Vitamina D - 150.00")
                .findViewById(R.id.rBtnManual).performClick();

        // Reopened so the additional-payment button shows the new total, 150.0.
        steps = PatientListAppFlow.openSteps(list, "101");
        assertEquals("Pruebas Adicionales - $ 150.0", steps.addPaymentButton.getText().toString());
        // With the product unpaid, done shows a dialog naming the amount owed and PatientServiced
        // stays No.
        steps.patientDoneButton.performClick();
        settle();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Additional product payment : $ 150.0"));
        assertEquals("No", PatientListAppFlow.db().GetVal("Select PatientServiced From LabPatients Where ControlNumber=101"));

        steps.paymentButton.performClick();
        // Pays the 150 in cash through the payment screen, so the next done is accepted.
        PaymentAppTest.pay(next(steps, NewPatientPaymentApp.class), "150", R.id.rBtnCash, true);
        steps = PatientListAppFlow.openSteps(list, "101");
        steps.patientDoneButton.performClick();
        settle();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.StepDoneMeg), message(done));
        // Confirming sets PatientServiced to Partially and closes the steps screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Partially", PatientListAppFlow.db().GetVal("Select PatientServiced From LabPatients Where ControlNumber=101"));
        assertTrue(steps.isFinishing());
    }
}
