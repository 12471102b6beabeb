/*
 * Follows a downloaded patient from the searchable patient list, through the edit form, to the
 * visit steps, and follows a walk-in from the visit page, through creation, to its steps. Each
 * test first runs PickupFlow.download and then adds rows under the other visit, to show that
 * saving and numbering stay within NORTE. Forms are opened through PickupFlow.loadedOnceShown,
 * because their loading task must run after the window is shown. Saving goes through click, which
 * drains the main looper before the database and the toasts are checked.
 */
package com.tools;

import static com.tools.PickupFlow.NORTE;
import static com.tools.PickupFlow.click;
import static com.tools.PickupFlow.count;
import static com.tools.PickupFlow.next;
import static com.tools.PickupFlow.started;
import static com.tools.PickupFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientFlowTest {

    /**
     * Reads the current text of any TextView by id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens Maria's form with the same extras PatientList sends, as the first test shows, and
     * returns once the loading dialog closes, so the fields hold the stored values.
     */
    private static PatientInfo openMaria() throws Exception {
        return PickupFlow.loadedOnceShown(() -> PickupFlow.open(PatientInfo.class, "Ftype", NORTE, "Pcode", "501",
                "ConNum", "101", "SelectedVisite", NORTE));
    }

    @Test
    public void allPatientsAreListedTheSearchFiltersAndTheConfirmOpensThePatient() throws Exception {
        PickupFlow.download();
        PatientList list = PickupFlow.open(PatientList.class, "Ftype", NORTE);
        ListView rows = list.findViewById(R.id.listSrvpatientlist);
        // All three downloaded patients are listed before any search text is typed.
        assertEquals(3, rows.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.inputSearch)).setText("PEREZ");
        // Filtering on PEREZ leaves one row, and empty text brings all three back.
        assertEquals(1, rows.getAdapter().getCount());
        ((EditText) list.findViewById(R.id.inputSearch)).setText("");
        assertEquals(3, rows.getAdapter().getCount());

        ((EditText) list.findViewById(R.id.inputSearch)).setText("lopez");
        // Row 0 of the list filtered by lowercase lopez is Maria's, so the match ignores case; the
        // tap asks for confirmation in a dialog that names her.
        tapRow(list, R.id.listSrvpatientlist, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.CustextView1)).getText().toString().contains("Maria Jose Lopez Garcia"));
        dialog.findViewById(R.id.Cusbtnconfirm).performClick();
        // The confirm starts PatientInfo with string extras: the visit, patient ID 501, control
        // number 101 and the selected visit, the same ones openMaria passes.
        Intent intent = started(list, PatientInfo.class);
        assertEquals(NORTE, intent.getStringExtra("Ftype"));
        assertEquals("501", intent.getStringExtra("Pcode"));
        assertEquals("101", intent.getStringExtra("ConNum"));
        assertEquals(NORTE, intent.getStringExtra("SelectedVisite"));
    }

    @Test
    public void theFormShowsTheStoredPatientAndSaveUpdatesOnlyThisVisitAndOpensTheSteps() throws Exception {
        PickupFlow.download();
        // A patient of the other visit who has the same control number.
        PickupFlow.db().getWritableDatabase().execSQL("insert into LabCustomerVisitSteps(CustomerVisitName,ControlNumber,"
                + "ServiceName,StepName,Status) values('Visita Oficinas Centro',101,'Examen General','Foto','Pending')");
        // An empty optional name stored as NULL leaves the later fields to be filled as well.
        PickupFlow.db().getWritableDatabase().execSQL("update LabPatients set FirstName2=NULL where ControlNumber=101");
        // After the NULL update, the form still loads and shows Maria's stored fields.
        PatientInfo info = openMaria();
        assertEquals("MARIA", text(info, R.id.editname1));
        assertEquals("LOPEZ", text(info, R.id.editlast1));
        assertEquals("maria.lopez@example.com", text(info, R.id.editemail));
        // The service spinner starts on the service named in her steps.
        assertEquals("Examen General", ((Spinner) info.findViewById(R.id.editservice)).getSelectedItem());

        ((EditText) info.findViewById(R.id.editzone)).setText("Zona 9");
        ((EditText) info.findViewById(R.id.editemail)).setText("Maria.Lopez@Correo.Planta-Norte.com");
        ((Spinner) info.findViewById(R.id.editservice)).setSelection(1);
        // Saving with spinner position 1 rewrites her four NORTE steps to Examen Basico with
        // ServiceID 2, as the counts below show.
        click(info, R.id.savebtn);

        assertEquals("Update Successfully...", ShadowToast.getTextOfLatestToast());
        Database_Helper db = PickupFlow.db();
        assertEquals("Zona 9", db.GetVal("Select ZONE From LabPatients Where ControlNumber=101"));
        // The email is stored exactly as typed, mixed case, subdomain and hyphen included, while
        // names are shown in upper case.
        assertEquals("Maria.Lopez@Correo.Planta-Norte.com", db.GetVal("Select email1 From LabPatients Where ControlNumber=101"));
        assertEquals(4, count("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=101"
                + " AND CustomerVisitName='" + NORTE + "' AND ServiceName='Examen Basico' AND ServiceID='2'"));
        // The other visit's step with control number 101 keeps Examen General, so the service
        // update is limited by visit name as well as control number.
        assertEquals("Examen General", db.GetVal("Select ServiceName From LabCustomerVisitSteps"
                + " Where CustomerVisitName='Visita Oficinas Centro' AND ControlNumber=101"));
        // The steps screen receives both names joined as MARIA LOPEZ, plus the newly chosen
        // service.
        Intent intent = started(info, lbCustomerVisitData.class);
        assertEquals(NORTE, intent.getStringExtra("Ftype"));
        assertEquals("MARIA LOPEZ", intent.getStringExtra("Fname"));
        assertEquals("101", intent.getStringExtra("ControlNum"));
        assertEquals("Examen Basico", intent.getStringExtra("Servicename"));
    }

    @Test
    public void saveRefusesEmptyRequiredFieldsAndABadEmail() throws Exception {
        PickupFlow.download();
        PatientInfo info = openMaria();
        EditText email = info.findViewById(R.id.editemail);
        EditText zone = info.findViewById(R.id.editzone);
        zone.setText("Zona 5");
        // Each bad address is refused: one with nothing after the at sign, one with a space, and
        // one whose domain has no dot.
        for (String bad : new String[]{"maria@", "maria example@x.com", "carlos.perez@planta"}) {
            email.setText(bad);
            click(info, R.id.savebtn);
            // getCreatedFromResId tells which drawable resource the background came from;
            // R.drawable.back is the marking for a refused field.
            assertEquals(R.drawable.back, shadowOf(email.getBackground()).getCreatedFromResId());
        }
        email.setText("");
        ((EditText) info.findViewById(R.id.editname1)).setText("");
        // An empty first name is marked in the same way, and the empty email does not stop that
        // check from running.
        click(info, R.id.savebtn);
        assertEquals(R.drawable.back, shadowOf(info.findViewById(R.id.editname1).getBackground()).getCreatedFromResId());
        assertNull(shadowOf(info).getNextStartedActivity());
        // Nothing is started, and ZONE still holds the downloaded Zona 12, so the typed Zona 5 was
        // never saved.
        assertEquals("Zona 12", PickupFlow.db().GetVal("Select ZONE From LabPatients Where ControlNumber=101"));
    }

    @Test
    public void aWalkInPatientIsStoredWithTheServiceStepsWhichThenOpen() throws Exception {
        PickupFlow.download();
        // A patient of the other visit who has the number the walk-in will get.
        PickupFlow.db().getWritableDatabase().execSQL("insert into LabPatients(CustomerVisitName,ControlNumber,FirstName1)"
                + " values('Visita Oficinas Centro',103,'OTRO')");
        // On the visit page, row 2 leads to CreatePatient, and its confirm button opens the
        // new-patient form.
        Visitepage page = PickupFlow.open(Visitepage.class, "Ftype", NORTE);
        CreatePatient create = next(tapRow(page, R.id.listSrvReportvisitpage, 2), CreatePatient.class);
        click(create, R.id.confirmButton);
        NewPatientInfo form = PickupFlow.loadedOnceShown(() -> next(create, NewPatientInfo.class));
        Spinner service = form.findViewById(R.id.editservice);
        // Two services are offered, the same number of service links DownloadTest counts for
        // NORTE.
        assertEquals(2, service.getCount());

        ((EditText) form.findViewById(R.id.editname1)).setText("pedro");
        ((EditText) form.findViewById(R.id.editlast1)).setText("Diaz");
        ((EditText) form.findViewById(R.id.editzone)).setText("Zona 3");
        ((EditText) form.findViewById(R.id.editemail)).setText("pedro.diaz@correo2.planta-norte.com");
        click(form, R.id.savebtn);
        // Without a sex the save is refused by toast, and no PEDRO row exists with control number
        // 103.
        assertEquals("Sex Required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("Select Count(*) From LabPatients Where ControlNumber=103 AND FirstName1='PEDRO'"));
        ((Spinner) form.findViewById(R.id.editsex)).setSelection(2);
        service.setSelection(1);
        click(form, R.id.editdob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (1990, 2, 5) is 5 March, shown day first as
        // 05/03/1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's result is delivered through the main looper, so it is drained before the
        // field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/1990", text(form, R.id.editdob));
        click(form, R.id.savebtn);

        assertEquals("Inserted Successfully...", ShadowToast.getTextOfLatestToast());
        Database_Helper db = PickupFlow.db();
        // The walk-in is stored in NORTE under control number 103, even though the other visit
        // already has a 103. Its name is upper-cased to PEDRO, with PortalID 7 and PatientID 0,
        // and it is marked as having its steps generated.
        assertEquals(1, count("Select Count(*) From LabPatients Where CustomerVisitName='" + NORTE
                + "' AND ControlNumber=103 AND FirstName1='PEDRO' AND PortalID=7 AND PatientID=0"
                + " AND CustomerVisitStepsGenerated='True'"));
        // Count of a column skips NULLs, so 0 means OTRO's row was never marked, and generation
        // touched only the NORTE patient.
        assertEquals(0, count("Select Count(CustomerVisitStepsGenerated) From LabPatients Where FirstName1='OTRO'"));
        assertEquals(3, count("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=103 AND Status='Pending'"));
        // Three pending steps are created for 103, and each one gets its own ID.
        assertEquals(3, count("Select Count(Distinct ID) From LabCustomerVisitSteps Where ControlNumber=103"));
        assertEquals(1, count("Select Count(*) From LabPatients Where ControlNumber=103 AND email1='pedro.diaz@correo2.planta-norte.com'"));
        // The barcode step's BarcodeToScan is the control number followed by .3.
        assertEquals("103.3", db.GetVal("Select BarcodeToScan From LabCustomerVisitSteps"
                + " Where ControlNumber=103 AND StepAction='Scan Barcode'"));

        // After inserting, the form moves on to the steps screen, which shows the new name and its
        // three steps.
        lbCustomerVisitData steps = next(form, lbCustomerVisitData.class);
        assertEquals("PEDRO DIAZ", text(steps, R.id.dataname1));
        assertEquals(3, ((ListView) steps.findViewById(R.id.CusVisiteSteplist)).getAdapter().getCount());
    }
}

