/*
 * Drives the work-order steps screen end to end under Robolectric. openSteps builds
 * lbCustomerVisitDataWOApp from the intent the saved patient form gives, row turns a step name
 * into that step's row view, and takeStep taps a button on the row and follows the chain: step
 * screen, then TakePhotoWOApp, then whichever picture source it asks for. takeStep answers that
 * request with a freshly written 64 by 48 image and saves it. The tests then read step statuses
 * and the three picture tables through Database_Helper, and the removal test reopens a stored
 * signature and deletes it through a confirmation dialog.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.GalleryActivity;
import com.mi.laboratorio.Activities.SignatureActivity;
import com.mi.laboratorio.Activities.TakePhotoWOApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataWOApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 4: each work-order step's image (camera, gallery, signature) is taken and saved. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWOAppTest {

    @Before
    public void newProcess() throws Exception {
        // JUnit runs this before every test method; the row counts asserted below, such as the
        // single signature row, assume each test starts from the state FlowHelper.newProcess sets
        // up.
        FlowHelper.newProcess();
    }

    /** Downloads work order 5001, saves its patient form and opens its steps screen. */
    static lbCustomerVisitDataWOApp openSteps() throws Exception {
        Intent intent = PatientInfoWOAppTest.saveForm();
        // setup runs create, start and resume, so the step list is filled before the screen is
        // returned.
        return Robolectric.buildActivity(lbCustomerVisitDataWOApp.class, intent).setup().get();
    }

    /** The row the step screen shows for the named step. */
    static View row(lbCustomerVisitDataWOApp steps, String stepName) {
        // Goes through stepItems in order and takes the first step whose name is exactly equal,
        // then asks the adapter for that position's view; an unknown name fails the test with an
        // AssertionError rather than returning null.
        for (int i = 0; i < steps.stepItems.size(); i++) {
            if (steps.stepItems.get(i).getStepName().equals(stepName)) {
                // Passing null as the convert view makes the adapter build a new row for that
                // position.
                return steps.stepListView.getAdapter().getView(i, null, steps.stepListView);
            }
        }
        throw new AssertionError("no step " + stepName);
    }

    /**
     * Taps the given button of the named step's row, answers the program the step screen
     * starts (camera, GalleryActivity or SignatureActivity) with a picture and saves it.
     */
    static TakePhotoWOApp takeStep(lbCustomerVisitDataWOApp steps, String stepName, int button) throws Exception {
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE in Robolectric's package
        // manager, so a lookup for a camera app on that intent finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        row(steps, stepName).findViewById(button).performClick();
        // Idling the main looper runs work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(steps).getNextStartedActivity();
        // TakePhotoWOApp is built from the intent the step screen started; during setup it starts
        // its picture source for a result, and that request is what asked holds.
        final TakePhotoWOApp photo = Robolectric.buildActivity(TakePhotoWOApp.class, intent).setup().get();

        ShadowActivity.IntentForResult asked = shadowOf(photo).getNextStartedActivityForResult();
        Intent answer = new Intent();
        // A camera request is answered the way a camera app answers: the image is written to the
        // path the screen chose, tempImagePath, and the result carries no data, hence null.
        // Gallery and signature requests get the file's path in an extra instead.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            FlowHelper.writeImage(new File(photo.tempImagePath), 64, 48);
            answer = null;
        } else if (asked.intent.getComponent().getClassName().equals(GalleryActivity.class.getName())) {
            // The extra key GallaryImg is used exactly as spelled; the image is written under the
            // cache folder and its path is returned by writeImage.
            answer.putExtra("GallaryImg", FlowHelper.writeImage(new File(photo.getCacheDir(), "album/IMG_1.jpg"), 64, 48).getPath());
        } else {
            // Any request that is neither the camera nor GalleryActivity must be for
            // SignatureActivity, or the test fails here.
            assertEquals(SignatureActivity.class.getName(), asked.intent.getComponent().getClassName());
            answer.putExtra("SignatureImg", FlowHelper.writeImage(new File(photo.getCacheDir(), "SIGNATURE-101.png"), 64, 48).getPath());
        }
        shadowOf(photo).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // The picture is handled after the result arrives, so the test polls until the save button
        // becomes visible before checking its label.
        FlowHelper.waitUntil("the picture", () -> photo.pictureButton.getVisibility() == View.VISIBLE);
        assertEquals("Guardar", photo.pictureButton.getText().toString());
        photo.pictureButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving finishes the screen; the caller reads imagePath from the returned activity to
        // compare with the database.
        assertTrue(photo.isFinishing());
        return photo;
    }

    @Test
    public void cameraGalleryAndSignatureCompleteTheirSteps() throws Exception {
        lbCustomerVisitDataWOApp steps = openSteps();
        // Each step is taken through a different button, so all three picture sources run once:
        // camera, gallery and signature.
        String foto = takeStep(steps, "Foto", R.id.ivCamera).imagePath;
        String dpi = takeStep(steps, "DPI", R.id.ivGallery).imagePath;
        String signature = takeStep(steps, "Signature", R.id.ivSign).imagePath;

        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        // group_concat joins the Status of every row, so this holds only if the table has exactly
        // three step rows and all are Completed.
        assertEquals("Completed,Completed,Completed", db.GetVal("Select group_concat(Status) From LabCustomerVisitStepsWo"));
        assertEquals(foto, db.GetVal("Select StepFlag From LabCustomerVisitStepsWo Where StepName='Foto'"));
        assertTrue(foto.endsWith(".jpg") && new File(foto).length() > 0);
        // Kept in the app's own folder, not in shared storage.
        assertTrue(foto.startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath()));
        // Each picture table is expected to hold one row, whose path, PatientID, CustomerVisitName
        // and ControlNumber are joined with '|' and compared as one string.
        assertEquals(foto + "|501|5001|101", db.GetVal("Select PatientPhoto||'|'||PatientID||'|'||CustomerVisitName||'|'||ControlNumber From PatientPhotoWO"));
        assertEquals(dpi + "|501|5001|101", db.GetVal("Select DocumentoIDPicture||'|'||PatientID||'|'||CustomerVisitName||'|'||ControlNumber From PatientDocumentIDPictureWO"));
        assertEquals(signature + "|501|5001|101", db.GetVal("Select SignaturePicture||'|'||PatientID||'|'||CustomerVisitName||'|'||ControlNumber From PatientSignaturePictureWO"));
    }

    @Test
    public void removingTheSignatureDeletesItAndReopensTheStep() throws Exception {
        lbCustomerVisitDataWOApp steps = openSteps();
        String signature = takeStep(steps, "Signature", R.id.ivSign).imagePath;

        // The stored signature is opened from its row's preview and removed.
        steps = Robolectric.buildActivity(lbCustomerVisitDataWOApp.class, steps.getIntent()).setup().get();
        row(steps, "Signature").findViewById(R.id.ivPreview).performClick();
        Intent intent = shadowOf(steps).getNextStartedActivity();
        // The preview starts TakePhotoWOApp with the stored path under the extra isImage; in that
        // mode its cancel button asks for confirmation before removing the picture.
        assertEquals(signature, intent.getStringExtra("isImage"));
        TakePhotoWOApp photo = Robolectric.buildActivity(TakePhotoWOApp.class, intent).setup().get();
        photo.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        assertEquals("0", db.GetVal("Select count(*) From PatientSignaturePictureWO"));
        assertEquals("Pending", db.GetVal("Select Status From LabCustomerVisitStepsWo Where StepName='Signature'"));
    }
}
