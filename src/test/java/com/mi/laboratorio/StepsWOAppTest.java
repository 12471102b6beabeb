/*
 * Exercises the work-order steps screen, lbCustomerVisitDataWOApp, which a saved patient form
 * opens. Each test starts from FlowHelper.newProcess, then drives the screen through form saving,
 * step captures and the upload button. Results are checked in two places: the records the server
 * side keeps, read with stubRecord and FlowHelper.stubRecords, and the local tables, read through
 * Database_Helper. The first test covers a full upload, the second an upload blocked by a pending
 * step, and the third the chain of runtime permission requests made at start.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientInfoWOAppTest.stubRecord;
import static com.mi.laboratorio.PhotoWOAppTest.takeStep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.PatientInfoWOApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataWOApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 3: the work order's steps and its upload to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StepsWOAppTest {

    /**
     * Runs before every test, so each one begins from the state FlowHelper.newProcess sets up and
     * not from what the previous test left.
     */
    @Before
    public void newProcess() throws Exception {
        FlowHelper.newProcess();
    }

    @Test
    public void theWorkOrderIsUploadedWithItsPictures() throws Exception {
        // Work order 5003 is this test's own: its upload changes no record another test reads.
        String phone = "2222-" + System.nanoTime() % 10000;
        PatientInfoWOApp form = PatientInfoWOAppTest.openForm("5003");
        // The married last name holds double quotes, so the checks at the end show the quotes
        // survive both the save and the upload unchanged.
        form.marriedLastNameField.setText("DE \"LA\" CRUZ");
        Intent intent = PatientInfoWOAppTest.saveForm(form, phone);
        // The intent from the saved form opens the steps screen; setup() runs the whole lifecycle,
        // so the step list is filled before its adapter is read.
        final lbCustomerVisitDataWOApp steps = Robolectric.buildActivity(lbCustomerVisitDataWOApp.class, intent).setup().get();
        assertEquals(3, steps.stepListView.getAdapter().getCount());
        // Only file names are kept, because the server records name each file by its name and not
        // by its path on the device.
        String foto = new File(takeStep(steps, "Foto", R.id.ivCamera).imagePath).getName();
        String dpi = new File(takeStep(steps, "DPI", R.id.ivCamera).imagePath).getName();
        String signature = new File(takeStep(steps, "Signature", R.id.ivSign).imagePath).getName();

        steps.uploadButton.performClick();
        // A successful upload finishes the activity, so isFinishing is the signal that the upload
        // is over.
        FlowHelper.waitUntil("the upload", steps::isFinishing);

        // The three files went to PhotoPost, and their rows name the work order's patient.
        for (String name : new String[]{foto, dpi, signature}) {
            assertEquals("api.sample-clinic.example", stubRecord("files", "FileName", name).getString("Host"));
        }
        for (JSONObject row : new JSONObject[]{stubRecord("patientPhotos", "PatientPhoto", foto),
                stubRecord("documentPhotos", "DocumentoIDPicture", dpi), stubRecord("signatures", "Signature", signature)}) {
            // Joining the three fields into one string checks patient ID, work order and control
            // number together, with one assertion per row.
            assertEquals("506|5003|902", row.getString("PatientID") + "|" + row.getString("CustomerVisitName")
                    + "|" + row.getString("ControlNumber"));
        }
        // The patient and the work order have the form's data.
        assertEquals(phone, stubRecord("patients", "ID", "506").getString("HomePhone"));
        assertEquals(phone, stubRecord("workOrders", "WO", "5003").getString("HomePhone"));
        assertEquals("DE \"LA\" CRUZ", stubRecord("patients", "ID", "506").getString("MarriedLastName"));
        assertEquals("DE \"LA\" CRUZ", stubRecord("workOrders", "WO", "5003").getString("MarriedLastName"));

        // The device is ready for the next work order: no table of this one is left.
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        for (String table : new String[]{"LabPatientsWo", "LabWOPatients", "LabCustomerVisitStepsWo", "PatientPhotoWO",
                "PatientDocumentIDPictureWO", "PatientSignaturePictureWO"}) {
            // The table name is the assertion message, so a failure says which table kept rows;
            // GetVal returns the count as text, hence "0" and not 0.
            assertEquals(table, "0", db.GetVal("Select count(*) From " + table));
        }
    }

    @Test
    public void aPendingDpiStepBlocksTheUpload() throws Exception {
        // Only the photo step is taken here, which leaves the DPI step pending.
        lbCustomerVisitDataWOApp steps = PhotoWOAppTest.openSteps();
        String foto = new File(takeStep(steps, "Foto", R.id.ivCamera).imagePath).getName();

        steps.uploadButton.performClick();
        // Idling the main looper lets the validation dialog that the click posted be shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("VALIDATION", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The screen stays open because the upload did not run.
        assertFalse(steps.isFinishing());
        JSONArray photos = FlowHelper.stubRecords("patientPhotos");
        // No server photo record may carry this photo's file name, which shows nothing was sent.
        for (int i = 0; i < photos.length(); i++) {
            assertFalse(photos.getJSONObject(i).getString("PatientPhoto").equals(foto));
        }
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        // The photo row stays on the device, so the captured step is not lost.
        assertEquals("1", db.GetVal("Select count(*) From PatientPhotoWO"));
    }

    @Test
    public void aDeniedOrInterruptedPermissionIsNotAskedForAgain() {
        // The extras are set by hand, without a saved form, since only the permission requests
        // made at start are tested.
        Intent intent = new Intent().putExtra("Ftype", "5001").putExtra("Fname", "MARIA LOPEZ").putExtra("ControlNum", "101")
                .putExtra("Servicename", "Planta Norte S.A.").putExtra("Pcode", "501");
        lbCustomerVisitDataWOApp steps = Robolectric.buildActivity(lbCustomerVisitDataWOApp.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(steps).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The denial goes back through the activity's own callback, with the request code it used.
        steps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Storage is not asked for again; the camera, the last of the chain, still is.
        asked = shadowOf(steps).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        steps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // An interrupted request answers with no results.
        steps.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertSame(asked, shadowOf(steps).getLastRequestedPermission());
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
