/*
 * Robolectric tests that drive the work-order screens end to end against the lab server started
 * for the test run: Tools opens Wo1, which downloads a work order and opens PatientInfoWO, then
 * lbCustomerVisitDataWO lists the steps, each step opens TakePhotoWO (with the camera or with
 * photouploadFragment's gallery), and the upload ends on Home. The helpers move from screen to
 * screen by taking the intent the current activity started and building the next activity from it,
 * so every screen gets exactly the extras the app sent. The app's SQLite database (read through
 * db()), FlowHelper.PHOTOS and the server's records (read through UploadTest.record) are the state
 * the screens and the asserts share. The download has to run before a steps screen is built,
 * because the steps are read from the rows it writes.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.database.Database_Helper;
import com.mi.laboratorio.FlowHelper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.photouploadFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

    /**
     * A new helper on each call, over the application context, so every query reads what the
     * screens have already written to the same database.
     */
    static Database_Helper db() {
        return new Database_Helper(RuntimeEnvironment.getApplication());
    }

    /**
     * Pops the intent that from started last, checks that it targets the expected class, then
     * builds and sets up (create, start, resume) that class with the same intent. If nothing was
     * started, the intent is null and the call fails before the assert.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Tools → "Toma de Fotos de OT" → Wo1, then the work order number is downloaded. */
    static Wo1 download(String workOrder) throws Exception {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        shadowOf((ListView) tools.findViewById(R.id.listSrvReportTool)).performItemClick(1);
        // Runs the main-thread work queued by the click, so the start of Wo1 is recorded before
        // next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Wo1 wo = next(tools, Wo1.class);
        ((EditText) wo.findViewById(R.id.editemail)).setText(workOrder);
        wo.findViewById(R.id.btnlogin).performClick();
        // The download is asynchronous. The login button's enabled state is the condition used to
        // tell that it has ended, so callers read toasts, dialogs and started activities only
        // after it.
        FlowHelper.waitUntil("the work order download", () -> wo.findViewById(R.id.btnlogin).isEnabled());
        return wo;
    }

    /**
     * Builds a detached row (convertView null) for the position and returns its button. Reading
     * its text and clicking it relies on getView binding both the label and the click handler.
     */
    static Button step(lbCustomerVisitDataWO steps, int position) {
        ListView list = steps.findViewById(R.id.CusVisiteSteplist);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.labcusstepsubbtn);
    }

    /** Saves the picture shown once it is compressed, which returns to the steps. */
    static lbCustomerVisitDataWO save(TakePhotoWO photo) throws Exception {
        Button save = photo.findViewById(R.id.clickpic);
        // The button's text becoming "Guardar" is what marks the compressed picture as ready, so
        // clicking earlier would not save it.
        FlowHelper.waitUntil("the compressed picture", () -> save.getText().toString().equals("Guardar"));
        save.performClick();
        return next(photo, lbCustomerVisitDataWO.class);
    }

    /** Opens the step and takes its picture with the camera (another program). */
    static lbCustomerVisitDataWO takePicture(lbCustomerVisitDataWO steps, int position) throws Exception {
        step(steps, position).performClick();
        // next() is not used here, because the ActivityController is needed below to recreate the
        // screen.
        Intent intent = shadowOf(steps).getNextStartedActivity();
        assertEquals(TakePhotoWO.class.getName(), intent.getComponent().getClassName());
        ActivityController<TakePhotoWO> screen = Robolectric.buildActivity(TakePhotoWO.class, intent).setup();
        screen.get().findViewById(R.id.clickpic).performClick();
        // The recorded request keeps both the intent and its request code, and receiveResult needs
        // both to reach onActivityResult.
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 900×1000 image at the path the screen put in EXTRA_OUTPUT, which is what a
        // camera app would do.
        File raw = FlowHelper.writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 900, 1000);
        // The phone recreates the screen while the camera is in front.
        TakePhotoWO photo = screen.recreate().get();
        // The result goes to the recreated instance, so the screen must still know the output path
        // after recreation.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        lbCustomerVisitDataWO back = save(photo);
        // After the save only the compressed copy is left, so the raw camera file is gone.
        assertFalse(raw.exists());
        return back;
    }

    /** Opens the step and picks its picture in the gallery (photouploadFragment). */
    static lbCustomerVisitDataWO pickPicture(lbCustomerVisitDataWO steps, int position) throws Exception {
        // A 306×408 picture in the cache's DCIM folder, which the gallery will offer.
        String picture = FlowHelper.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/dpi-rosa.jpg"), 306, 408).getPath();
        FlowHelper.PHOTOS.clear();
        // PHOTOS holds exactly this one path, so the gallery shows a single picture at position 0.
        FlowHelper.PHOTOS.add(picture);
        // Registers the provider under MediaStore.AUTHORITY, so the gallery's media queries reach
        // it.
        Robolectric.setupContentProvider(FlowHelper.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        step(steps, position).performClick();
        TakePhotoWO photo = next(steps, TakePhotoWO.class);
        photo.findViewById(R.id.clickpigalary).performClick();
        photouploadFragment gallery = next(photo, photouploadFragment.class);
        GridView grid = gallery.findViewById(R.id.gridview);
        ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkBox1)).setChecked(true);
        gallery.findViewById(R.id.btnSelectPhoto).performClick();
        // Confirming the selection returns to TakePhotoWO with the picked picture, which is then
        // saved like a camera picture.
        lbCustomerVisitDataWO back = save(next(gallery, TakePhotoWO.class));
        assertFalse(new File(picture).exists());
        return back;
    }

    @Test
    public void aWorkOrderIsDownloadedEditedPhotographedAndUploaded() throws Exception {
        Wo1 wo = download("5002");
        assertEquals("Data Downloaded Successfully....", ShadowToast.getTextOfLatestToast());
        PatientInfoWO patient = next(wo, PatientInfoWO.class);
        // The form is filled from the downloaded work order (5002) and patient (ROSA, control
        // number 901).
        assertEquals("5002", ((TextView) patient.findViewById(R.id.data)).getText().toString());
        assertEquals("ROSA", ((EditText) patient.findViewById(R.id.editname1)).getText().toString());
        assertEquals("Planta Norte S.A.", ((Spinner) patient.findViewById(R.id.editservice)).getSelectedItem());
        ((EditText) patient.findViewById(R.id.editcphone)).setText("5555-7777");
        patient.findViewById(R.id.savebtn).performClick();
        // Saving the form writes both the edited phone number to the work-order patient row and
        // the service to the DPI step.
        assertEquals("5555-7777", db().GetVal("Select CellPhone From LabWOPatients Where ControlNumber=901"));
        assertEquals("C-71", db().GetVal("Select ServiceID From LabCustomerVisitStepsWo Where StepName='DPI'"));

        lbCustomerVisitDataWO steps = next(patient, lbCustomerVisitDataWO.class);
        assertEquals("ROSA MORALES", ((TextView) steps.findViewById(R.id.dataname1)).getText().toString());
        assertEquals("Foto", step(steps, 0).getText().toString());
        assertEquals("DPI", step(steps, 1).getText().toString());
        // Takes a picture for step 0 (Foto) and picks one for step 1 (DPI). Each helper returns
        // the newly started steps screen, so the second one gets the latest instance.
        steps = pickPicture(takePicture(steps, 0), 1);
        String photo = new File(db().GetVal("Select PatientPhoto From PatientPhotoWO Where PatientID=505")).getName();
        String dpi = new File(db().GetVal("Select DocumentoIDPicture From PatientDocumentIDPictureWO Where ControlNumber=901")).getName();
        // The photo's file name is built from the patient ID and the full name, followed by a
        // suffix.
        assertTrue(photo, photo.startsWith("PHOTO-505-ROSA-MORALES-"));
        // Wider than 3:4, so the width is brought down to 612 and the height follows.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(db().GetVal("Select PatientPhoto From PatientPhotoWO"), size);
        // Worked through: 900×1000 is scaled to a width of 612, and 1000×612/900 gives a height of
        // 680.
        assertEquals(612, size.outWidth);
        assertEquals(680, size.outHeight);
        // Both steps are marked Completed once their pictures are saved.
        assertEquals(2, PickupFlow.count("Select Count(*) From LabCustomerVisitStepsWo Where Status='Completed'"));

        steps.findViewById(R.id.dpatient).performClick();
        // steps is reassigned above, so the lambda needs this effectively final copy.
        lbCustomerVisitDataWO uploading = steps;
        FlowHelper.waitUntil("the upload", () -> uploading.findViewById(R.id.dpatient).isEnabled());
        assertEquals("Data Uploading Successfully....", ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
        // A successful upload deletes the local work-order rows.
        assertEquals(0, PickupFlow.count("Select Count(*) From LabWOPatients"));
        // The server's records are read back: the work order and the patient carry the new phone
        // number, and the patient points at the uploaded file names.
        assertEquals("5555-7777", UploadTest.record("workOrders", "WO", "5002").getString("CellPhone"));
        JSONObject stored = UploadTest.record("patients", "ID", "505");
        assertEquals("5555-7777", stored.getString("CellPhone"));
        assertTrue(stored.getString("PatientPhoto").endsWith("/" + photo));
        assertTrue(stored.getString("PatientAttechment").endsWith("/" + dpi));
        // The multipart upload delivered a non-empty file body under the DPI file name.
        assertTrue(UploadTest.record("files", "FileName", dpi).getInt("Size") > 0);
        assertEquals("5002", UploadTest.record("documentPhotos", "DocumentoIDPicture", dpi).getString("CustomerVisitName"));
    }

    @Test
    public void theFormIsFilledPastEmptyColumns() {
        // The work order's patient has no second name (NULL).
        db().getWritableDatabase().execSQL("insert into LabPatientsWo(ControlNumber,FirstName1,LastName1) values(901,'ROSA','MORALES')");
        Intent intent = new Intent().putExtra("Ftype", "5002").putExtra("Pcode", "505").putExtra("ConNum", "901");
        PatientInfoWO patient = Robolectric.buildActivity(PatientInfoWO.class, intent).setup().get();
        assertEquals("MORALES", ((EditText) patient.findViewById(R.id.editlast1)).getText().toString());
    }

    /** The compressed copy cannot be written: the picture taken is kept and saved as it is. */
    @Test
    public void aPictureThatCannotBeCompressedIsSavedFromItsSource() throws Exception {
        // A file stands where the compressed pictures' folder would be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LABCIFF_COMPRESS").createNewFile());
        // The extras the steps screen sends when it opens the Foto step.
        Intent intent = new Intent().putExtra("Ftype", "5002").putExtra("Pcode", "505").putExtra("Fname", "ROSA MORALES")
                .putExtra("ControlNum", "901").putExtra("Servicename", "Planta Norte S.A.").putExtra("BtnType", "Foto");
        TakePhotoWO photo = Robolectric.buildActivity(TakePhotoWO.class, intent).setup().get();
        photo.findViewById(R.id.clickpic).performClick();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        File raw = FlowHelper.writeImage(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 900, 1000);
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        save(photo);
        // With no compressed copy, the stored path is the raw camera file itself, and that file is
        // kept.
        assertEquals(raw.getPath(), db().GetVal("Select PatientPhoto From PatientPhotoWO"));
        assertTrue(raw.exists());
    }

    @Test
    public void anUnknownWorkOrderGetsTheNotFoundDialogAndAnEmptyOneIsRefused() throws Exception {
        // With an empty number the request is refused with a dialog rather than sent.
        Wo1 wo = download("");
        assertEquals("Please Enter W.O. No.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.CustextView1)).getText().toString());

        ((EditText) wo.findViewById(R.id.editemail)).setText("9999");
        wo.findViewById(R.id.btnlogin).performClick();
        FlowHelper.waitUntil("the answer", () -> wo.findViewById(R.id.btnlogin).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An unknown number gets the server's not-found message, and no screen is started.
        assertEquals("Work order 9999 not found", ((TextView) dialog.findViewById(R.id.CustextView1)).getText().toString());
        assertNull(shadowOf(wo).getNextStartedActivity());
        dialog.findViewById(R.id.Cusbtnconfirm).performClick();
        // Confirming the dialog clears the number field.
        assertEquals("", ((EditText) wo.findViewById(R.id.editemail)).getText().toString());
    }

    @Test
    public void aFailedDownloadIsNotReportedAsSuccess() throws Exception {
        // A number the server cannot parse as one work order: its answer is not the work order's JSON.
        Wo1 wo = download("5002&x=%");
        // The query characters corrupt the request, so neither the success toast nor the next
        // screen may appear.
        assertFalse(ShadowToast.showedToast("Data Downloaded Successfully...."));
        assertNull(shadowOf(wo).getNextStartedActivity());
    }

    @Test
    public void theWorkOrderFormDefaultsToTodayAndTheUploadWaitsForBothPictures() throws Exception {
        Intent intent = new Intent().putExtra("Ftype", "5002").putExtra("Pcode", "505");
        PatientInfoWO patient = Robolectric.buildActivity(PatientInfoWO.class, intent).setup().get();
        // With no date in the intent, the date field defaults to today in dd/MM/yyyy.
        assertEquals(DateFormat.format("dd/MM/yyyy", new Date()).toString(),
                ((EditText) patient.findViewById(R.id.editdob)).getText().toString());

        // Seeds the database with work order 5002 and its pending steps, which the steps screen
        // lists.
        download("5002");
        intent = new Intent().putExtra("Ftype", "5002").putExtra("Pcode", "505").putExtra("Fname", "ROSA MORALES")
                .putExtra("ControlNum", "901").putExtra("Servicename", "Planta Norte S.A.");
        lbCustomerVisitDataWO steps = Robolectric.buildActivity(lbCustomerVisitDataWO.class, intent).setup().get();
        // Any step still pending makes the upload stop at a dialog before anything is sent.
        steps.findViewById(R.id.dpatient).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.CustextView1)).getText().toString()
                .startsWith("No se ha completado"));
        // Because the upload was refused, the work-order row is still there.
        assertEquals(1, PickupFlow.count("Select Count(*) From LabWOPatients"));

        // Pictures that cannot be read (their paths are a folder) fail the upload, which keeps the work order.
        db().getWritableDatabase().execSQL("Update LabCustomerVisitStepsWo Set Status='Completed'");
        String folder = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // Arguments alternate column and value. Both picture rows point at a directory, which
        // cannot be read as a file.
        UploadTest.insert("PatientPhotoWO", "PatientPhotoID", 1, "PatientID", 505, "PatientPhoto", folder, "ControlNumber", 901);
        UploadTest.insert("PatientDocumentIDPictureWO", "PatientDocID", 1, "PatientID", 505, "DocumentoIDPicture", folder, "ControlNumber", 901);
        steps.findViewById(R.id.dpatient).performClick();
        FlowHelper.waitUntil("the upload", () -> steps.findViewById(R.id.dpatient).isEnabled());
        assertFalse(ShadowToast.showedToast("Data Uploading Successfully...."));
        // Because the upload failed, no success toast is shown and the local row is kept.
        assertEquals(1, PickupFlow.count("Select Count(*) From LabWOPatients"));

        // The completed photo step's row view, reused for the pending DPI step, shows and opens that step.
        db().getWritableDatabase().execSQL("Update LabCustomerVisitStepsWo Set Status='Pending' Where StepName='DPI'");
        // A new screen re-reads the step statuses just changed.
        lbCustomerVisitDataWO again = Robolectric.buildActivity(lbCustomerVisitDataWO.class, intent).setup().get();
        ListView list = again.findViewById(R.id.CusVisiteSteplist);
        View row = list.getAdapter().getView(0, null, list);
        // A completed step's button gets a ColorDrawable background.
        assertTrue(row.findViewById(R.id.labcusstepsubbtn).getBackground() instanceof ColorDrawable);
        // Passing the completed row as convertView for the pending DPI step checks that getView
        // resets the background and rebinds the click to that step.
        list.getAdapter().getView(1, row, list).findViewById(R.id.labcusstepsubbtn).performClick();
        assertFalse(row.findViewById(R.id.labcusstepsubbtn).getBackground() instanceof ColorDrawable);
        assertEquals("DPI", shadowOf(again).getNextStartedActivity().getStringExtra("BtnType"));
    }
}
