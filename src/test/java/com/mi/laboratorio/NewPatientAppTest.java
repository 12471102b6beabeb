/*
 * Tests adding a patient to a visit from its patient list. add opens the form from the menu and
 * waits for the service spinner to load, and fill sets valid values for every required field. The
 * first test saves and checks the control number, the stored steps, the patient row and the
 * updated list. The second walks through the cases the form refuses and checks that nothing was
 * saved and no screen was started.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.db;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.rows;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.mi.laboratorio.Activities.NewPatientInfoApp;
import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewPatientAppTest {

    /** The patient list's add action, once the service list has loaded. */
    static NewPatientInfoApp add(PatientListApp list) throws Exception {
        // clickMenuItem fires the list's add action as if chosen from the options menu.
        shadowOf(list).clickMenuItem(R.id.action_add);
        NewPatientInfoApp form = next(list, NewPatientInfoApp.class);
        // The services load asynchronously, so the test waits until the spinner's adapter exists
        // and holds the two entries this visit offers.
        FlowHelper.waitUntil("the services", () -> {
            settle();
            return form.serviceSpinner.getAdapter() != null && form.serviceSpinner.getAdapter().getCount() == 2;
        });
        return form;
    }

    static void fill(NewPatientInfoApp form) {
        form.firstName1Field.setText("ana");
        form.lastName1Field.setText("paz");
        form.zoneField.setText("Zona 3");
        form.dobField.setText("05/03/1990");
        // Index 1 is stored as Femenino, as the first test shows; index 0 is refused.
        form.sexSpinner.setSelection(1);
        // The service is chosen by its label, so the test does not depend on the order of
        // serviceItems.
        form.serviceSpinner.setSelection(form.serviceItems.indexOf("Examen General"));
    }

    @Test
    public void aNewPatientGetsTheNextControlNumberAndTheServicesSteps() throws Exception {
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        // Another visit's patient with the number this one gets.
        ContentValues other = new ContentValues();
        other.put("CustomerVisitName", "Visita Oficinas Centro");
        other.put("ControlNumber", 103);
        db().getWritableDatabase().insert("LabPatients", null, other);

        NewPatientInfoApp form = add(list);
        assertEquals("Nuevo Paciente ControlNum : 103", form.label.getText().toString());
        fill(form);
        // An email with upper-case letters in its domain is accepted.
        form.emailField.setText("ana.paz@Mail.Example.com");
        form.saveButton.performClick();

        lbCustomerVisitDataApp steps = next(form, lbCustomerVisitDataApp.class);
        // The name is shown in upper case, with first name before last name.
        assertEquals("ANA PAZ", steps.nameText.getText().toString());
        assertEquals("0", steps.patientCode);
        assertEquals(4, rows(steps.rvDataList));
        // The service produces four distinct step rows for control number 103, matching the four
        // rows listed on screen.
        assertEquals(4, db().GetCode("Select Count(distinct ID) From LabCustomerVisitSteps Where ControlNumber=103"));
        assertEquals("103.4", db().GetVal("Select BarcodeToScan From LabCustomerVisitSteps Where ControlNumber=103 AND StepName='Muestra Sangre'"));
        assertEquals("Take Signature", db().GetVal("Select StepAction From LabCustomerVisitSteps Where ControlNumber=103 AND StepName='Signature'"));
        assertEquals("Femenino", db().GetVal("Select SEX From LabPatients Where ControlNumber=103 AND CustomerVisitName='" + NORTE + "'"));
        assertEquals("True", db().GetVal("Select CustomerVisitStepsGenerated From LabPatients Where ControlNumber=103 AND CustomerVisitName='" + NORTE + "'"));
        // The other visit's patient with the same number keeps its flag unset, so generating steps
        // touches only this visit's row.
        assertEquals("", db().GetVal("Select IFNULL(CustomerVisitStepsGenerated,'') From LabPatients Where ControlNumber=103 AND CustomerVisitName='Visita Oficinas Centro'"));

        PatientListApp again = PatientListAppFlow.openVisitList(NORTE);
        // Reopening the visit list shows three rows, the new patient now included.
        assertEquals(3, rows(again.rvDataList));
    }

    @Test
    public void requiredFieldsTheSexAndTheEmailRuleStopTheSave() throws Exception {
        NewPatientInfoApp form = add(PatientListAppFlow.openVisit(NORTE));
        // An empty form stops at the first name, the first field checked.
        form.saveButton.performClick();
        assertEquals("Enter 1er Nombre", form.firstName1Field.getError().toString());
        fill(form);
        form.dobField.setText("");
        form.saveButton.performClick();
        assertEquals("Enter Fnac", form.dobField.getError().toString());
        fill(form);
        form.sexSpinner.setSelection(0);
        // Sex index 0 is refused without a field error being checked.
        form.saveButton.performClick();
        fill(form);
        // Two malformed emails in a row; neither one leads to a save.
        form.emailField.setText("ana.paz");
        form.saveButton.performClick();
        form.emailField.setText("ana@paz");
        form.saveButton.performClick();
        settle();
        // Having no started screen and no row for 103 shows that every attempt above was refused.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, db().GetCode("Select Count(*) From LabPatients Where ControlNumber=103"));
        assertFalse(form.isFinishing());
    }
}
