/*
 * Robolectric tests of the work-order patient form. openForm downloads a work order through
 * WorkOrderAppTest and builds PatientInfoWOApp from the returned intent. It then runs the main
 * looper for 100 ms so the delayed load of the stored patient can fill the fields. The first test
 * compares the form with the current records from FlowHelper.stubRecords, saves it with a new
 * phone and the other customer, and checks both the intent to the steps screen and the three
 * work-order tables. The second shows that an empty national id stops the save.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.PatientInfoWOApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataWOApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

/** Job 2: the work order's patient form shows the downloaded patient and saves it. */
@RunWith(RobolectricTestRunner.class)
public class PatientInfoWOAppTest {

    /** Downloads a work order and opens its patient form, filled from the download. */
    static PatientInfoWOApp openForm(String workOrder) throws Exception {
        // The form is built from the intent the download helper returns, so it receives the extras
        // the download produced.
        Intent intent = WorkOrderAppTest.downloadWorkOrder(workOrder);
        PatientInfoWOApp form = Robolectric.buildActivity(PatientInfoWOApp.class, intent).setup().get();
        // Until the stored patient is loaded (100 ms later), the birth date shows today.
        assertEquals(DateFormat.format("dd/MM/yyyy", new Date()).toString(), form.dobField.getText().toString());
        // Advancing the looper exactly 100 ms runs the delayed load, so the returned form shows
        // the stored patient.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return form;
    }

    /** A record of the stand-in's collection whose key has the value. */
    static JSONObject stubRecord(String collection, String key, String value) throws Exception {
        JSONArray records = FlowHelper.stubRecords(collection);
        // The search is linear and the first match wins; if nothing matches, the test fails with
        // an AssertionError that names the key, the value and the collection.
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).getString(key).equals(value)) {
                return records.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + collection);
    }

    /**
     * Saves the form with a new home phone and the other customer than the downloaded one, and
     * returns the intent that opens the work order's steps.
     */
    static Intent saveForm(PatientInfoWOApp form, String homePhone) {
        form.homePhoneField.setText(homePhone);
        // With the position at 0 or 1, 1 minus it picks the other entry (0 becomes 1, 1 becomes
        // 0), so the saved customer differs from the downloaded one.
        form.serviceSpinner.setSelection(1 - form.serviceSpinner.getSelectedItemPosition());
        form.saveButton.performClick();
        // Idling lets the save's posted work finish before the started activity is read; the
        // method returns null if the save was refused.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(form).getNextStartedActivity();
    }

    static Intent saveForm() throws Exception {
        // Uses work order 5001 and a fixed phone, for callers that only need the resulting intent.
        return saveForm(openForm("5001"), "2222-0000");
    }

    @Test
    public void formShowsTheDownloadedPatientAndSaveOpensTheSteps() throws Exception {
        PatientInfoWOApp form = openForm("5001");
        // Uploads of other tests may have changed the patient: the form shows what the stand-in has now.
        JSONObject patient = stubRecord("patients", "ID", "501");
        // Names are compared in upper case because the form shows them that way; zone, national id
        // and birth date are compared exactly as stored.
        assertEquals(patient.getString("FirstName1").toUpperCase(), form.firstName1Field.getText().toString());
        assertEquals(patient.getString("LastName1").toUpperCase(), form.lastName1Field.getText().toString());
        assertEquals(patient.getString("Zone"), form.zoneField.getText().toString());
        assertEquals(patient.getString("PatientNationalID"), form.nationalIdField.getText().toString());
        assertEquals(patient.getString("DOB"), form.dobField.getText().toString());
        String customer = stubRecord("workOrders", "WO", "5001").getString("CustomerName");
        assertEquals(customer, form.serviceSpinner.getSelectedItem());

        // The phone changes on every run (e.g. 2222-4821), so the stored HomePhone proves that
        // this save wrote it.
        String phone = "2222-" + System.nanoTime() % 10000;
        form.emailField.setText("maria.lopez@Mail.Example2.com");
        Intent next = saveForm(form, phone);
        // The selection is read after saveForm, because saveForm switched it to the other
        // customer.
        String chosen = form.serviceSpinner.getSelectedItem().toString();
        assertEquals(lbCustomerVisitDataWOApp.class.getName(), next.getComponent().getClassName());
        // Ftype carries the work order number and Pcode the patient ID 501 from the download.
        assertEquals("5001", next.getStringExtra("Ftype"));
        assertEquals("501", next.getStringExtra("Pcode"));
        assertEquals(form.firstName1Field.getText() + " " + form.lastName1Field.getText(), next.getStringExtra("Fname"));
        assertEquals("101", next.getStringExtra("ControlNum"));
        assertEquals(chosen, next.getStringExtra("Servicename"));

        // The three work-order tables take the form (the work order's own row as well).
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        // Concatenating service and phone lets one GetVal query check both values of the single
        // stored row.
        assertEquals(chosen + "|" + phone, db.GetVal("Select ServiceName||'|'||HomePhone From LabPatientsWo"));
        // The steps table must carry the ID of the chosen customer, which is looked up by name in
        // LabCustomerDefinition.
        assertEquals(db.GetVal("Select ID From LabCustomerDefinition Where CustomerName='" + chosen + "'"),
                db.GetVal("Select distinct ServiceID From LabCustomerVisitStepsWo"));
        assertEquals(chosen + "|" + phone, db.GetVal("Select CustomerName||'|'||HomePhone From LabWOPatients"));
    }

    @Test
    public void aMissingNationalIdBlocksTheSave() throws Exception {
        PatientInfoWOApp form = openForm("5001");
        form.nationalIdField.setText("");
        form.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter DPI", form.nationalIdField.getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        // No patient row with an empty national id was written.
        assertEquals("0", db.GetVal("Select count(*) From LabPatientsWo Where PatientNationalID=''"));
    }
}
