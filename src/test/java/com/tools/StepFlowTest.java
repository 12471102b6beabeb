/*
 * Drives one patient's step screens through Robolectric: the step list opened by
 * PickupFlow.openForMaria, the barcode and photo screens its rows start, and the patient-done
 * dialog. Most tests call PickupFlow.download() first. They then tap a row's button and follow the
 * started intent into the next screen with next or started. Along the way they check the intent
 * extras and the rows written to LabCustomerVisitSteps and the photo tables, read back through
 * PickupFlow.db() and count. Rows are built straight from the list adapter, so an existing row
 * view can be handed back in to check how recycled rows are rebound.
 */
package com.tools;

import static com.tools.PickupFlow.NORTE;
import static com.tools.PickupFlow.click;
import static com.tools.PickupFlow.count;
import static com.tools.PickupFlow.next;
import static com.tools.PickupFlow.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.laboratorio.FlowHelper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.photouploadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StepFlowTest {

    /**
     * Opens lbCustomerVisitData for the test patient with no BtnType extra; that patient's control
     * number 101 and patient code 501 appear in the assertions below.
     */
    private static lbCustomerVisitData stepsOfMaria() {
        return PickupFlow.openForMaria(lbCustomerVisitData.class, null);
    }

    /**
     * Builds the row at position through the adapter's getView rather than the ListView's
     * children, so no layout pass is needed. Passing a row as reused mimics what the list does
     * while scrolling. The helper returns that row's labcusstepsubbtn button.
     */
    private static Button stepButton(lbCustomerVisitData steps, int position, View reused) {
        ListView list = steps.findViewById(R.id.CusVisiteSteplist);
        return list.getAdapter().getView(position, reused, list).findViewById(R.id.labcusstepsubbtn);
    }

    /**
     * Clicks the step button of a freshly built row and returns the next activity the step list
     * started, or null when the tap starts none.
     */
    private static Intent tapStep(lbCustomerVisitData steps, int position) {
        stepButton(steps, position, null).performClick();
        return shadowOf(steps).getNextStartedActivity();
    }

    @Test
    public void thePatientsStepsAreListedAndEachOpensTheScreenOfItsAction() throws Exception {
        PickupFlow.download();
        lbCustomerVisitData steps = stepsOfMaria();
        ListAdapter adapter = ((ListView) steps.findViewById(R.id.CusVisiteSteplist)).getAdapter();
        // The adapter must list exactly these four step names in this order: index 1 is DPI, 2 the
        // signature, 3 the blood sample.
        String[] names = {"Foto", "DPI", "Signature", "Muestra Sangre"};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], stepButton(steps, i, null).getText().toString());
        }
        // A DPI tap opens TakePhoto with the step name as BtnType and the patient code 501 as
        // Pcode.
        Intent photo = tapStep(steps, 1);
        assertEquals(TakePhoto.class.getName(), photo.getComponent().getClassName());
        assertEquals("DPI", photo.getStringExtra("BtnType"));
        assertEquals("501", photo.getStringExtra("Pcode"));
        // The Signature step starts no activity, so getNextStartedActivity yields null.
        assertNull(tapStep(steps, 2));
        Intent scan = tapStep(steps, 3);
        assertEquals(StepBarcodeScan.class.getName(), scan.getComponent().getClassName());
        assertEquals("Muestra Sangre", scan.getStringExtra("BtnType"));
    }

    /** The list reuses row views when it scrolls: a reused row opens its new step, not its first one. */
    @Test
    public void aReusedRowOpensItsOwnStep() throws Exception {
        PickupFlow.download();
        lbCustomerVisitData steps = stepsOfMaria();
        // The parent of the first row's button serves as the recycled row. getView for position 3
        // rebinds it, and the click must follow the new position, not the one the row was first
        // built for.
        View row = (View) stepButton(steps, 0, null).getParent();
        Button reused = stepButton(steps, 3, row);
        reused.performClick();
        Intent intent = shadowOf(steps).getNextStartedActivity();
        assertEquals(StepBarcodeScan.class.getName(), intent.getComponent().getClassName());
        assertEquals("Muestra Sangre", intent.getStringExtra("BtnType"));
    }

    @Test
    public void theBarcodeStepIsCompletedByHandAndShowsGreen() throws Exception {
        PickupFlow.download();
        lbCustomerVisitData steps = stepsOfMaria();
        // Taps the blood sample row, then chains screens: the scan screen's manual button opens
        // the success screen, whose Continue marks the step completed.
        stepButton(steps, 3, null).performClick();
        StepBarcodeScan scan = next(steps, StepBarcodeScan.class);
        click(scan, R.id.btnScanmanual);
        StepBaecodesuccess success = next(scan, StepBaecodesuccess.class);
        click(success, R.id.BtnContinue);

        assertEquals("Step Completed Successfully...", ShadowToast.getTextOfLatestToast());
        // The row is matched on visit, control number 101, step name, status and user 1001. The
        // second count checks that no other step row was completed along with it.
        assertEquals(1, count("Select Count(*) From LabCustomerVisitSteps Where CustomerVisitName='" + NORTE
                + "' AND ControlNumber=101 AND StepName='Muestra Sangre' AND Status='Completed' AND UploadedBy='1001'"));
        assertEquals(1, count("Select Count(*) From LabCustomerVisitSteps Where Status='Completed'"));
        // Continue returns to the step list, where the completed row's background is a
        // ColorDrawable of the R.drawable.green colour.
        steps = next(success, lbCustomerVisitData.class);
        assertEquals(steps.getResources().getColor(R.drawable.green),
                ((ColorDrawable) stepButton(steps, 3, null).getBackground()).getColor());
        // The green row, reused for a pending step as the list scrolls, is no longer green.
        View green = (View) stepButton(steps, 3, null).getParent();
        // Rebinding that green row for the still pending position 0 must drop the colour;
        // otherwise recycled rows would show pending steps as done.
        assertFalse(stepButton(steps, 0, green).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void aScannedCodeOfTheStepGoesToTheSuccessScreenAnotherStays() throws Exception {
        PickupFlow.download();
        FlowHelper.camera();
        // Opens the scan screen directly with BtnType "Muestra Sangre"; FlowHelper.camera() comes
        // first so the scan can be answered through answerScan.
        StepBarcodeScan scan = PickupFlow.openForMaria(StepBarcodeScan.class, "Muestra Sangre");
        click(scan, R.id.btnscanBarcode);
        // "102.3" is refused: the screen is not finishing and nothing is started. "101.4", whose
        // part before the dot is this patient's control number 101, leads to the success screen.
        FlowHelper.answerScan(scan, Activity.RESULT_OK, "102.3");
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(scan).getNextStartedActivity());

        click(scan, R.id.btnscanBarcode);
        FlowHelper.answerScan(scan, Activity.RESULT_OK, "101.4");
        assertEquals("Muestra Sangre", started(scan, StepBaecodesuccess.class).getStringExtra("BtnType"));
    }

    /** "manual for non barcoded tests" leaves the step pending, stamps the user and goes back to the steps. */
    @Test
    public void theNonBarcodedButtonLeavesTheStepPendingWithTheUser() throws Exception {
        PickupFlow.download();
        StepBarcodeScan scan = PickupFlow.openForMaria(StepBarcodeScan.class, "Muestra Sangre");
        // btnScanmanualno writes the step as Pending, not Completed, still stamped with user 1001.
        // It then returns to the step list carrying ControlNum 101 and no BtnType.
        click(scan, R.id.btnScanmanualno);
        assertEquals(1, count("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=101"
                + " AND StepName='Muestra Sangre' AND Status='Pending' AND UploadedBy='1001'"));
        Intent intent = started(scan, lbCustomerVisitData.class);
        assertEquals("101", intent.getStringExtra("ControlNum"));
        assertNull(intent.getStringExtra("BtnType"));
    }

    @Test
    public void thePhotoFromTheCameraIsCompressedSavedAndCompletesTheStep() throws Exception {
        PickupFlow.download();
        lbCustomerVisitData steps = stepsOfMaria();
        stepButton(steps, 0, null).performClick();
        // The started TakePhoto intent is replayed through an ActivityController so the same
        // screen can be recreated later in the test.
        ActivityController<TakePhoto> screen = Robolectric.buildActivity(TakePhoto.class, started(steps, TakePhoto.class)).setup();
        click(screen.get(), R.id.clickpic);
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // TakePhoto hands the camera a file URI in EXTRA_OUTPUT, and the test writes a 1224 by
        // 1632 image at that path as a camera would.
        String raw = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        FlowHelper.writeImage(new File(raw), 1224, 1632);
        // The phone recreates the screen while the camera is in front.
        TakePhoto photo = screen.recreate().get();
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        Button save = photo.findViewById(R.id.clickpic);
        // The picture is processed before the button reads "Guardar"; the test waits for that text
        // before reading imagePath.
        FlowHelper.waitUntil("the compressed image", () -> save.getText().toString().equals("Guardar"));

        String compressed = photo.imagePath;
        // The compressed copy lands under LABCIFF_COMPRESS/Images with a PHOTO-101-MARIA-LOPEZ-
        // prefix, and the raw camera file no longer exists afterwards.
        assertTrue(compressed.contains("LABCIFF_COMPRESS/Images/PHOTO-101-MARIA-LOPEZ-"));
        assertTrue(new File(compressed).exists());
        assertFalse(new File(raw).exists());
        // A second tap on the same button saves the photo. The path goes into PatientPhoto for
        // patient 501 and user 1001, the Foto step becomes Completed, and the screen finishes into
        // the step list of control number 101.
        click(photo, R.id.clickpic);
        assertEquals("Photo Save Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(compressed, PickupFlow.db().GetVal("Select PatientPhoto From PatientPhoto Where CustomerVisitName='"
                + NORTE + "' AND ControlNumber=101 AND PatientID=501 AND Addedby='1001'"));
        assertEquals("Completed", PickupFlow.db().GetVal("Select Status From LabCustomerVisitSteps Where ControlNumber=101 AND StepName='Foto'"));
        assertTrue(photo.isFinishing());
        assertEquals("101", ((TextView) next(photo, lbCustomerVisitData.class).findViewById(R.id.datanum)).getText().toString());
    }

    /** The compressed copy cannot be written: the photo taken is kept and saved as it is. */
    @Test
    public void aPhotoThatCannotBeCompressedIsSavedFromItsSource() throws Exception {
        // A file stands where the compressed pictures' folder would be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LABCIFF_COMPRESS").createNewFile());
        // With LABCIFF_COMPRESS already taken by a plain file, the saved path must equal the raw
        // camera path, and that file must still exist.
        TakePhoto photo = PickupFlow.openForMaria(TakePhoto.class, "Foto");
        click(photo, R.id.clickpic);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        String raw = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        FlowHelper.writeImage(new File(raw), 600, 800);
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        Button save = photo.findViewById(R.id.clickpic);
        FlowHelper.waitUntil("the picture", () -> save.getText().toString().equals("Guardar"));
        click(photo, R.id.clickpic);
        assertEquals(raw, PickupFlow.db().GetVal("Select PatientPhoto From PatientPhoto Where ControlNumber=101"));
        assertTrue(new File(raw).exists());
    }

    @Test
    public void theGalleryImageComesBackAsTheDpiPhotoAndTheCancelLeaves() throws Exception {
        PickupFlow.download();
        TakePhoto photo = PickupFlow.openForMaria(TakePhoto.class, "DPI");
        // The gallery button opens photouploadFragment carrying the step name and the patient's
        // full name as extras.
        click(photo, R.id.clickpigalary);
        Intent gallery = started(photo, photouploadFragment.class);
        assertEquals("DPI", gallery.getStringExtra("BtnType"));
        assertEquals("MARIA LOPEZ", gallery.getStringExtra("Fname"));

        // The phone's gallery holds one picture; the user checks it and chooses it.
        String chosen = new File(photo.getExternalFilesDir(null), "DCIM/dpi.jpg").getPath();
        // PHOTOS is cleared before the add so the grid holds exactly one picture, at index 0.
        FlowHelper.PHOTOS.clear();
        FlowHelper.PHOTOS.add(chosen);
        FlowHelper.writeImage(new File(chosen), 800, 600);
        // Registers the FlowHelper provider class under MediaStore.AUTHORITY before the grid
        // screen is built.
        Robolectric.setupContentProvider(FlowHelper.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        photouploadFragment grid = Robolectric.buildActivity(photouploadFragment.class, gallery).setup().get();
        GridView images = grid.findViewById(R.id.gridview);
        ((CheckBox) images.getAdapter().getView(0, null, images).findViewById(R.id.checkBox1)).setChecked(true);
        click(grid, R.id.btnSelectPhoto);
        TakePhoto fromGallery = next(grid, TakePhoto.class);
        assertEquals(chosen, fromGallery.getIntent().getStringExtra("GallaryImg"));
        Button save = fromGallery.findViewById(R.id.clickpic);
        FlowHelper.waitUntil("the compressed image", () -> save.getText().toString().equals("Guardar"));
        // A gallery image hides the gallery button, and the chosen original is gone once the
        // "Guardar" state is reached.
        assertEquals(View.GONE, fromGallery.findViewById(R.id.clickpigalary).getVisibility());
        assertFalse(new File(chosen).exists());
        click(fromGallery, R.id.clickpic);
        // DPI pictures are stored in PatientDocumentIDPicture rather than PatientPhoto, and saving
        // one completes the DPI step.
        assertEquals(fromGallery.imagePath, PickupFlow.db().GetVal("Select DocumentoIDPicture From PatientDocumentIDPicture"
                + " Where ControlNumber=101 AND PatientID=501"));
        assertEquals("Completed", PickupFlow.db().GetVal("Select Status From LabCustomerVisitSteps Where ControlNumber=101 AND StepName='DPI'"));

        // A second DPI screen takes a camera photo. Its cancel button, visible once the picture is
        // ready, finishes the screen.
        TakePhoto again = PickupFlow.openForMaria(TakePhoto.class, "DPI");
        click(again, R.id.clickpic);
        Intent camera = shadowOf(again).getNextStartedActivityForResult().intent;
        String raw = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        FlowHelper.writeImage(new File(raw), 600, 800);
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        FlowHelper.waitUntil("the cancel button", () -> again.findViewById(R.id.clickpiccancle).getVisibility() == View.VISIBLE);
        click(again, R.id.clickpiccancle);
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePatientDoneDialogMarksThePatientPartlyOrFullyServiced() throws Exception {
        PickupFlow.download();
        lbCustomerVisitData steps = stepsOfMaria();
        // dpatient shows a confirm dialog. Confirming while steps are still pending sets
        // PatientServiced to Partially and opens Visitepage with the visit as Ftype.
        click(steps, R.id.dpatient);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.Cusbtnconfirm).performClick();
        assertEquals("Partially", PickupFlow.db().GetVal("Select PatientServiced From LabPatients Where ControlNumber=101"));
        Intent intent = started(steps, Visitepage.class);
        assertEquals(NORTE, intent.getStringExtra("Ftype"));

        // The signature step has no old screen, so the steps are completed here as their screens would.
        PickupFlow.db().getWritableDatabase().execSQL("update LabCustomerVisitSteps set Status='Completed' where ControlNumber=101");
        steps = stepsOfMaria();
        click(steps, R.id.dpatient);
        ShadowDialog.getLatestDialog().findViewById(R.id.Cusbtnconfirm).performClick();
        assertEquals("Completed", PickupFlow.db().GetVal("Select PatientServiced From LabPatients Where ControlNumber=101"));
    }
}
