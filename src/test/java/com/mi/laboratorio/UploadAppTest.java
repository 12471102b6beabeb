/*
 * Tests UploadLoginApp, which signs in and sends the phone's unsent local rows to the server.
 * seedPatient writes a new patient, two steps, three image files, a payment and a product into the
 * local tables under one control number. upload fills the login form and taps the button, and
 * record finds the matching server record. The tests check what arrives at the server, what is
 * marked Uploaded='True' on the device, that a refused payment leaves the screen open, and how a
 * failed sign-in or a sign-in with no prior download is handled.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.DownloadLoginApp;
import com.mi.laboratorio.Activities.UploadLoginApp;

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
public class UploadAppTest {

    /** An inactive visit: no download brings back what these tests upload, so other tests' downloads stay as seeded. */
    private static final String VISIT = "Visita Bodega Sur";

    private static UploadLoginApp upload(String user, String password) {
        // Builds a fresh screen with an empty intent and types the credentials; the upload it
        // starts ends later, so callers wait on its outcome.
        UploadLoginApp screen = Robolectric.buildActivity(UploadLoginApp.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.editemail)).setText(user);
        ((EditText) screen.findViewById(R.id.editpwd)).setText(password);
        screen.findViewById(R.id.btnlogin).performClick();
        return screen;
    }

    /**
     * Takes keys and values in turn: row("A", 1, "B", 2) gives A="1" and B="2". Every value is
     * stored as a string through String.valueOf, and an odd count of arguments throws on the last
     * key.
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * A new patient of the visit with one completed and one pending step, a photo, an ID picture and a
     * signature (files), a payment and a product; gives the end the image files' names share.
     */
    private static String seedPatient(SQLiteDatabase db, int control, String paymentType) throws Exception {
        // The patient starts with PatientID 0; after the upload the local row holds the ID the
        // server gave, which the first test checks.
        db.insert("LabPatients", null, row("CustomerVisitName", VISIT, "PortalID", 8, "PatientID", 0,
                "ControlNumber", control, "FirstName1", "Nuevo", "LastName1", "Paciente" + control));
        // The first step is Completed and the second Pending, so the test can show that only
        // completed steps are sent.
        db.insert("LabCustomerVisitSteps", null, row("CustomerVisitName", VISIT, "CustomerVisit", "V-13", "PatientID", 0,
                "ControlNumber", control, "ServiceName", "Examen Basico", "Sequence", 1, "StepName", "Foto",
                "StepAction", "Take Picture", "Status", "Completed", "UploadedBy", 1001));
        db.insert("LabCustomerVisitSteps", null, row("CustomerVisitName", VISIT, "CustomerVisit", "V-13", "PatientID", 0,
                "ControlNumber", control, "ServiceName", "Examen Basico", "Sequence", 2, "StepName", "Signature",
                "StepAction", "Take Signature", "Status", "Pending"));
        String[] tables = {"PatientPhoto", "PatientDocumentIDPicture", "PatientSignaturePicture"};
        String[] columns = {"PatientPhoto", "DocumentoIDPicture", "SignaturePicture"};
        String[] ids = {"PatientPhotoID", "PatientDocID", "PatientSignatureID"};
        for (int i = 0; i < 3; i++) {
            // Each file's name is built from its ids entry, the control number and a shared end;
            // for control 9601 the photo becomes PatientPhotoID-9601-new6.jpg. Three bytes are
            // written so the file exists to be sent.
            File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), ids[i] + "-" + control + "-new6.jpg");
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            db.insert(tables[i], null, row(ids[i], 1, "PatientID", 0, columns[i], image.getPath(),
                    "CustomerVisitName", VISIT, "ControlNumber", control, "Addedby", 1001));
        }
        db.insert("PatientPayments", null, row("ID", 1, "PatientID", 0, "Amount", "25.5", "PaymentType", paymentType,
                "CustomerVisitName", VISIT, "ControlNumber", control, "IsForAdditionalProduct", "true", "Addedby", 1001));
        db.insert("LabCustomerMobileProductsPayment", null, row("ID", 1, "PatientID", 0, "LabCustomerVisitID", 13,
                "Price", "25.5", "ProductName", "Hemograma", "CustomerVisitName", VISIT, "ControlNumber", control, "Addedby", 1001));
        // Returns the shared end, for example "-9601-new6.jpg", which callers prefix with an ids
        // entry to rebuild each file's name.
        return "-" + control + "-new6.jpg";
    }

    /**
     * Returns the first record whose key field equals value; control 0 skips the control-number
     * check, and any other control must match ControlNumber. Gives null when nothing matches.
     */
    private static JSONObject record(String collection, String key, String value, int control) throws Exception {
        JSONArray all = FlowHelper.stubRecords(collection);
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString(key).equals(value) && (control == 0 || o.optInt("ControlNumber") == control)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void uploadSendsThePhonesWorkAndMarksItSoTheNextDownloadReplacesIt() throws Exception {
        DownloadAppTest.downloadAsAna();
        Database_Helper helper = new Database_Helper(RuntimeEnvironment.getApplication());
        // The product count taken before the upload lets the test show that the later download
        // brings it back to the same number.
        int products = helper.GetCode("Select Count(*) From LabCustomerMobileProducts");
        String images = seedPatient(helper.getWritableDatabase(), 9601, "Efectivo");
        // A quoted second first name checks that quotes survive the upload unchanged.
        helper.getWritableDatabase().update("LabPatients", row("FirstName2", "El \"Nene\""), "ControlNumber=9601", null);

        UploadLoginApp screen = upload("ana", "ana123");
        FlowHelper.waitUntil("the upload to finish", screen::isFinishing);
        assertEquals("Data Uploading Successfully....", ShadowToast.getTextOfLatestToast());

        JSONObject patient = record("patients", "CustomerVisitName", VISIT, 9601);
        assertNotNull(patient);
        assertEquals("El \"Nene\"", patient.getString("FirstName2"));
        int id = patient.getInt("ID");
        assertEquals("Completed", record("visitSteps", "StepName", "Foto", 9601).getString("Status"));
        // Only the completed step was sent; the pending Signature step has no server record.
        assertEquals(null, record("visitSteps", "StepName", "Signature", 9601));
        assertNotNull(record("patientPhotos", "PatientPhoto", "PatientPhotoID" + images, 0));
        assertNotNull(record("documentPhotos", "DocumentoIDPicture", "PatientDocID" + images, 0));
        assertNotNull(record("signatures", "Signature", "PatientSignatureID" + images, 0));
        for (String file : new String[]{"PatientPhotoID", "PatientDocID", "PatientSignatureID"}) {
            assertNotNull(file, record("files", "FileName", file + images, 0));
        }
        assertEquals("Efectivo", record("payments", "CustomerVisitName", VISIT, 9601).getString("PaymentType"));
        // The additional product arrives with a WO field added.
        assertTrue(record("additionalProducts", "ProductName", "Hemograma", 9601).has("WO"));
        assertNotNull(record("workOrders", "CustomerVisitName", VISIT, 9601));

        // The local patient now carries the server's ID and is marked as uploaded.
        assertEquals(id, helper.GetCode("Select PatientID From LabPatients Where ControlNumber=9601 And Uploaded='True'"));
        assertEquals(1, helper.GetCode("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=9601 And Uploaded='True'"));
        // Every payment row is marked, so none is left with a null Uploaded.
        assertEquals(0, helper.GetCode("Select Count(*) From PatientPayments Where Uploaded IS NULL"));
        for (String table : new String[]{"PatientPhoto", "PatientDocumentIDPicture", "PatientSignaturePicture"}) {
            assertEquals(table, 0, helper.GetCode("Select Count(*) From " + table + " Where Uploaded IS NULL"));
        }

        // The pending step stays unsent; it does not stop the next download, which replaces the phone's data.
        assertEquals(1, helper.GetCode("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=9601 And Uploaded IS NULL"));
        // The second download replaces the local data: the product count returns to its earlier
        // value, and no step of control 9601 remains, although one had not been sent.
        DownloadAppTest.downloadAsAna();
        assertEquals(products, helper.GetCode("Select Count(*) From LabCustomerMobileProducts"));
        assertEquals(0, helper.GetCode("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=9601"));
        assertTrue(helper.GetCode("Select Count(*) From LabCustomerVisitSteps") > 0);
    }

    @Test
    public void aRefusedPartIsReportedAndTheScreenStays() throws Exception {
        DownloadAppTest.downloadAsAna();
        Database_Helper helper = new Database_Helper(RuntimeEnvironment.getApplication());
        // The only seed difference from the first test is a payment type containing quotes; with
        // it the payment is refused while the patient still reaches the server.
        seedPatient(helper.getWritableDatabase(), 9602, "Tarjeta \"Visa\"");

        UploadLoginApp screen = upload("ana", "ana123");
        // A failed upload does not finish the screen, so its end is found by the progress dialog
        // being created and then dismissed.
        FlowHelper.waitUntil("the upload to end", () -> screen.pDialog != null && !screen.pDialog.isShowing());
        assertFalse(screen.isFinishing());
        // The refused payment stays unmarked on the device.
        assertEquals(1, helper.GetCode("Select Count(*) From PatientPayments Where ControlNumber=9602 And Uploaded IS NULL"));
        assertNotNull(record("patients", "CustomerVisitName", VISIT, 9602));
        assertEquals(null, record("payments", "CustomerVisitName", VISIT, 9602));
    }

    @Test
    public void wrongLoginAndNothingDownloaded() throws Exception {
        upload("ana", "nope");
        FlowHelper.waitUntil("the login answer", () -> "LogIn Fail".equals(ShadowToast.getTextOfLatestToast()));
        // The password is sent encoded, so a wrong one ending in '#' is not cut short to the right one.
        ShadowToast.reset();
        upload("ana", "ana123#");
        FlowHelper.waitUntil("the login answer", () -> "LogIn Fail".equals(ShadowToast.getTextOfLatestToast()));

        UploadLoginApp screen = upload("ana", "ana123");
        // No download ran in this test, so a correct sign-in leads to a dialog; its positive
        // button opens DownloadLoginApp and closes this screen.
        FlowHelper.waitUntil("the download-first dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadLoginApp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
