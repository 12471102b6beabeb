/*
 * Robolectric tests of the patient edit form reached from a visit's patient list. edit clicks the
 * pencil on a patient's row, builds the PatientInfoApp that the click started, and waits until the
 * service spinner and the first name are filled. The first test saves a changed zone and service,
 * then checks the steps screen and the LabPatients and LabCustomerVisitSteps rows. The second
 * shows that empty required fields and a malformed email keep the form open and leave the stored
 * zone as it was. edit needs a list that PatientListAppFlow.openVisit has already opened on
 * downloaded data.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.db;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.row;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.mi.laboratorio.Activities.PatientInfoApp;
import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientInfoAppTest {

    /** The pencil of a patient's row, once the form has been filled from the patient. */
    static PatientInfoApp edit(PatientListApp list, String controlNumber) throws Exception {
        // The row is matched by the exact text of its tvNumber view, so the control number must be
        // given as the list shows it, e.g. "101".
        row(list.rvDataList, R.id.tvNumber, controlNumber).findViewById(R.id.ivEdit).performClick();
        PatientInfoApp info = next(list, PatientInfoApp.class);
        // The form fills after it is shown, and the spinner can have entries while the name is
        // still empty, so both conditions are polled with the main looper run on every try.
        FlowHelper.waitUntil("the form", () -> {
            settle();
            return info.serviceSpinner.getAdapter() != null && info.serviceSpinner.getAdapter().getCount() > 0
                    && info.firstName1.getText().length() > 0;
        });
        return info;
    }

    @Test
    public void anEditedPatientIsSavedWithItsNewServiceAndOpensItsSteps() throws Exception {
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        // Another visit's patient with the same control number.
        ContentValues other = new ContentValues();
        other.put("CustomerVisitName", "Visita Oficinas Centro");
        other.put("ControlNumber", 101);
        other.put("StepName", "Foto");
        other.put("ServiceName", "Examen General");
        db().getWritableDatabase().insert("LabCustomerVisitSteps", null, other);
        // No second name (NULL): the fields after it are loaded all the same.
        db().getWritableDatabase().execSQL("Update LabPatients Set FirstName2=NULL Where ControlNumber=101");

        PatientInfoApp info = edit(list, "101");
        assertEquals("Examen General", info.serviceSpinner.getSelectedItem());
        assertEquals("1234567890101", info.patientNationalId.getText().toString());
        info.zone.setText("Zona 10");
        // The index is looked up in serviceOptions, so the selection follows whatever order the
        // services were loaded in.
        info.serviceSpinner.setSelection(info.serviceOptions.indexOf("Examen Basico"));
        info.saveButton.performClick();

        // Saving starts the steps screen, which is built from the captured intent so its service
        // text can be read.
        lbCustomerVisitDataApp steps = next(info, lbCustomerVisitDataApp.class);
        assertEquals("Examen Basico", steps.serviceText.getText().toString());
        assertEquals("Zona 10", db().GetVal("Select ZONE From LabPatients Where ControlNumber=101"));
        // Saving resets Uploaded to the text 'false'.
        assertEquals("false", db().GetVal("Select Uploaded From LabPatients Where ControlNumber=101"));
        // Four step rows of this visit for patient 101 now carry the new service name and
        // ServiceID '2'.
        assertEquals(4, db().GetCode("Select Count(*) From LabCustomerVisitSteps Where CustomerVisitName='" + NORTE
                + "' AND ControlNumber=101 AND ServiceName='Examen Basico' AND ServiceID='2'"));
        // The other visit's step row keeps its old service.
        assertEquals("Examen General", db().GetVal("Select ServiceName From LabCustomerVisitSteps Where CustomerVisitName='Visita Oficinas Centro' AND ControlNumber=101"));
    }

    @Test
    public void requiredFieldsAndTheEmailRuleStopTheSave() throws Exception {
        PatientInfoApp info = edit(PatientListAppFlow.openVisit(NORTE), "102");
        assertEquals("Masculino", info.sexSpinner.getSelectedItem());
        // Each save stops at the first empty required field and sets an error on it, so the fields
        // are emptied one at a time and each error is read after its own click.
        info.firstName1.setText("");
        info.saveButton.performClick();
        assertEquals("Enter 1er Nombre", info.firstName1.getError().toString());
        info.firstName1.setText("CARLOS");
        info.zone.setText("");
        info.saveButton.performClick();
        assertEquals("Enter Zona", info.zone.getError().toString());

        info.zone.setText("Zona 5");
        // An address with no dot after the @ fails the email rule; no error text is checked, only
        // that nothing is saved or started.
        info.email.setText("carlos@example");
        info.saveButton.performClick();
        settle();
        // No steps screen is started, the stored zone is still the value from before the edit, and
        // the form stays open.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals("Zona 12", db().GetVal("Select ZONE From LabPatients Where ControlNumber=102"));
        assertFalse(info.isFinishing());

        // With a valid address the same form saves, and the zone typed earlier is the one stored.
        info.email.setText("carlos@Mail.Example.com");
        info.saveButton.performClick();
        next(info, lbCustomerVisitDataApp.class);
        assertEquals("Zona 5", db().GetVal("Select ZONE From LabPatients Where ControlNumber=102"));
    }
}
