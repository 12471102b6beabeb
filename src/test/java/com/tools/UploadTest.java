/*
 * Tests the upload reached from samplepickup row 2. Uploadlogin checks the user, sends patients,
 * steps, photos, document pictures and payments, and marks the local rows Uploaded. Visit data is
 * inserted straight into the Database_Helper tables, and what was sent is read back through
 * FlowHelper.stubRecords by collection name. The login helper idles the main looper after each
 * click. The upload tests then wait until loginButton is enabled again before checking results.
 */
package com.tools;

import static com.tools.PickupFlow.count;
import static com.tools.PickupFlow.started;
import static com.tools.PickupFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.database.Database_Helper;
import com.mi.laboratorio.FlowHelper;
import com.mi.laboratorio.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * One visit name shared by every inserted row, so all the rows belong to a single visit.
     */
    static final String VISIT = "Visita Bodega Sur";

    /**
     * Takes alternating column names and values and stores each value as its String.valueOf text,
     * so 9501 is stored as "9501". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        new Database_Helper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(table, null, values);
    }

    /** The visit data Uploadlogin requires, with one walk-in patient (PatientID 0) of the given control number. */
    static void visitWithPatient(int controlNumber, String firstName) {
        // The rows link by name: visit to the service "Examen General", service to the step
        // "Muestra Sangre" at sequence 4. The patient and one completed step row share the control
        // number.
        insert("LabCustomerVisits", "CustomerVisit", "V-13", "CustomerVisitName", VISIT);
        insert("LabCustomerVisitsToService", "CustomerVisitName", VISIT, "ServiceName", "Examen General", "ServiceID", "1");
        insert("LabCustomerServicesToCSSteps", "CustomerServiceName", "Examen General", "Sequence", 4, "CustomerServiceStep", "Muestra Sangre");
        insert("LabPatients", "CustomerVisitName", VISIT, "PatientID", 0, "ControlNumber", controlNumber, "FirstName1", firstName,
                "LastName1", "PRUEBA", "SEX", "Femenino", "ZONE", "Zona 12", "DOB", "01/02/1990", "ServiceName", "Examen General");
        insert("LabCustomerVisitSteps", "ID", 1, "CustomerVisit", "V-13", "CustomerVisitName", VISIT, "ControlNumber", controlNumber,
                "ServiceName", "Examen General", "Sequence", 4, "StepName", "Muestra Sangre", "StepAction", "Scan Barcode",
                "Status", "Completed", "UploadedBy", "1001", "ServiceID", "1");
    }

    /**
     * Fills in the email and password fields, taps login and idles the main looper, so toasts and
     * dialogs raised by the click are there for the assertions. It returns the same screen so
     * calls can be chained.
     */
    static Uploadlogin login(Uploadlogin screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.editemail)).setText(user);
        ((EditText) screen.findViewById(R.id.editpwd)).setText(password);
        screen.findViewById(R.id.btnlogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Writes "jpeg of " plus the name as UTF-8 under LABCIFF_COMPRESS/Images, creating the folders
     * first; the file's length is what the files records must report as Size.
     */
    static File image(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "LABCIFF_COMPRESS/Images/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("jpeg of " + name).getBytes("UTF-8"));
        return file;
    }

    /**
     * Returns the first record of the collection whose key, read with optString, equals value, or
     * null if none. Callers therefore pass numbers as strings, as in "" + control.
     */
    static JSONObject record(String collection, String key, String value) throws Exception {
        JSONArray records = FlowHelper.stubRecords(collection);
        for (int i = 0; i < records.length(); i++) {
            if (value.equals(records.getJSONObject(i).optString(key))) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void uploadSendsPatientsStepsPhotosAndPaymentsAndMarksThemUploaded() throws Exception {
        int control = 9501;
        visitWithPatient(control, "SUBIDA");
        // The file names follow PHOTO-<control>-<first>-<last>.jpg and
        // PICTURE-ID-<control>-<first>-<last>.jpg; the sent paths must end with them.
        String photo = "PHOTO-" + control + "-SUBIDA-PRUEBA.jpg", dpi = "PICTURE-ID-" + control + "-SUBIDA-PRUEBA.jpg";
        insert("PatientPhoto", "PatientPhotoID", 1, "PatientID", 0, "PatientPhoto", image(photo).getPath(),
                "CustomerVisitName", VISIT, "ControlNumber", control, "Addedby", "1001");
        insert("PatientDocumentIDPicture", "PatientDocID", 1, "PatientID", 0, "DocumentoIDPicture", image(dpi).getPath(),
                "CustomerVisitName", VISIT, "ControlNumber", control, "Addedby", "1001");
        insert("PatientPayments", "ID", 1, "PatientID", 0, "Amount", "95.5", "PaymentType", "Efectivo",
                "CustomerVisitName", VISIT, "ControlNumber", control, "Addedby", "1001");
        // A second step, Foto, is left Pending so the test also covers a step that is not
        // completed.
        insert("LabCustomerVisitSteps", "ID", 2, "CustomerVisit", "V-13", "CustomerVisitName", VISIT, "ControlNumber", control,
                "ServiceName", "Examen General", "Sequence", 1, "StepName", "Foto", "Status", "Pending", "ServiceID", "1");

        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        Intent intent = started(tapRow(pickup, R.id.listSrvReportTool, 2), Uploadlogin.class);
        Uploadlogin screen = login(Robolectric.buildActivity(Uploadlogin.class, intent).setup().get(), "ana", "ana123");
        // The toast, the started samplepickup and the marked rows are only checked once
        // loginButton is enabled again.
        FlowHelper.waitUntil("the upload", () -> screen.loginButton.isEnabled());

        assertEquals("Data Uploading Successfully....", ShadowToast.getTextOfLatestToast());
        assertEquals(samplepickup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Every row of the batch is marked, the step left pending too.
        for (String table : new String[] {"LabPatients", "LabCustomerVisitSteps", "PatientPhoto", "PatientDocumentIDPicture", "PatientPayments"}) {
            // Counting rows whose Uploaded is not 'True' or is null also catches rows never
            // stamped; the table name doubles as the assertion message.
            assertEquals(table, 0, count("Select Count(*) From " + table + " Where Uploaded<>'True' OR Uploaded IS NULL"));
        }
        JSONObject patient = null;
        JSONArray patients = FlowHelper.stubRecords("patients");
        for (int i = 0; i < patients.length(); i++) {
            // The patient record is found by ControlNumber. Its ID is the value the step and work
            // order records carry as PatientID.
            if (patients.getJSONObject(i).optInt("ControlNumber") == control) {
                patient = patients.getJSONObject(i);
            }
        }
        assertEquals("SUBIDA", patient.getString("FirstName1"));
        assertTrue(patient.getString("PatientPhoto").endsWith("/" + photo));
        assertTrue(patient.getString("PatientAttechment").endsWith("/" + dpi));
        JSONObject step = record("visitSteps", "PatientID", patient.getString("ID"));
        assertEquals("Completed", step.getString("Status"));
        assertEquals("95.5", record("payments", "ControlNumber", "" + control).getString("Amount"));
        // Size must match the bytes written by image: "jpeg of " is 8 characters plus 28 for
        // PHOTO-9501-SUBIDA-PRUEBA.jpg, giving 36.
        assertEquals(("jpeg of " + photo).length(), record("files", "FileName", photo).getInt("Size"));
        assertEquals(("jpeg of " + dpi).length(), record("files", "FileName", dpi).getInt("Size"));
        assertEquals(patient.getString("ID"), record("workOrders", "ControlNumber", "" + control).getString("PatientID"));

        // So Recoger Muestras lets the next upload through.
        samplepickup next = Robolectric.buildActivity(samplepickup.class).setup().get();
        // Reaching Uploadlogin again from row 2 of a new samplepickup shows the finished upload
        // does not block the next one.
        started(tapRow(next, R.id.listSrvReportTool, 2), Uploadlogin.class);
    }

    @Test
    public void aFailedUploadKeepsTheScreenAndTheRowsUnmarked() throws Exception {
        // A photo that cannot be read (its path is a folder) is not sent; a quote in a name is.
        visitWithPatient(9502, "RECHAZ\"ADA");
        insert("PatientPhoto", "PatientPhotoID", 1, "PatientID", 0, "PatientPhoto", image("x.jpg").getParent(),
                "CustomerVisitName", VISIT, "ControlNumber", 9502, "Addedby", "1001");
        // Built without an intent, unlike the first upload test, which reaches Uploadlogin through
        // samplepickup.
        Uploadlogin screen = login(Robolectric.buildActivity(Uploadlogin.class).setup().get(), "ana", "ana123");
        FlowHelper.waitUntil("the upload", () -> screen.loginButton.isEnabled());

        assertTrue(ShadowToast.showedToast("Uploading Photo Files Fail.."));
        assertFalse(ShadowToast.showedToast("Data Uploading Successfully...."));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, count("Select Count(*) From PatientPhoto Where Uploaded='True'"));
        assertEquals("9502", record("patients", "FirstName1", "RECHAZ\"ADA").getString("ControlNumber"));
    }

    @Test
    public void loginIsCheckedAndNeedsDownloadedData() throws Exception {
        // An empty password gives the fill-up toast, a wrong one "LogIn Fail", and a password with
        // one extra character is refused too, leaving UserTable empty.
        Uploadlogin screen = login(Robolectric.buildActivity(Uploadlogin.class).setup().get(), "ana", "");
        assertEquals("Please Fill Up Information...", ShadowToast.getTextOfLatestToast());
        login(screen, "ana", "wrong");
        assertEquals("LogIn Fail", ShadowToast.getTextOfLatestToast());
        login(screen, "ana", "ana123#");
        assertEquals(0, count("Select Count(*) From UserTable"));

        // A valid second user is stored in UserTable with Userno 1002. With no downloaded visit
        // stored, a dialog asks for a download, and its confirm opens Downloadlogin.
        login(screen, "luis", "luis456");
        assertEquals("1002", new Database_Helper(RuntimeEnvironment.getApplication()).GetVal("Select Userno From UserTable"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.CustextView1);
        assertEquals("Please Frist Download Data...", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.Cusbtnconfirm).performClick();
        assertEquals(Downloadlogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
