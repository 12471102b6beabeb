/*
 * Robolectric tests of the photo step, with FlowHelper.newProcess run before each test. cameraApp
 * registers an activity that answers the image-capture intent, so TakePhotoApp can start a camera.
 * answerCamera then acts as that camera: it writes an image to the file named in the request and
 * returns OK. Once the app has compressed the image, the button reads Guardar, which waitForSave
 * waits for. Pressing that button stores a PatientPhoto row and completes the Foto step.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.db;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static com.mi.laboratorio.PatientListAppFlow.status;
import static com.mi.laboratorio.PatientListAppFlow.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.mi.laboratorio.Activities.PatientListApp;
import com.mi.laboratorio.Activities.TakePhotoApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoAppTest {

    @Before
    public void newProcess() throws Exception {
        FlowHelper.newProcess();
    }

    /** A photo file as the phone's gallery holds it. */
    static String galleryFile(String name) throws Exception {
        // writeImage makes an 800 by 600 image in the app's external DCIM folder, and its absolute
        // path is returned.
        return FlowHelper.writeImage(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name),
                800, 600).getAbsolutePath();
    }

    /** A camera app on the phone. */
    static void cameraApp() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The activity must exist and carry an image-capture filter with the default category;
        // otherwise resolving the implicit capture intent finds no camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** The camera writes its picture where it was asked to and answers OK. */
    static void answerCamera(TakePhotoApp photo) throws Exception {
        settle();
        ShadowActivity.IntentForResult camera;
        // Started activities are taken one by one until the capture request turns up, skipping any
        // started before it; if none is a capture request, camera becomes null and the loop
        // throws.
        do {
            camera = shadowOf(photo).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        // The file the FileProvider Uri names (provider_paths: external-files-path Pictures/).
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FlowHelper.writeImage(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment()), 800, 600);
        // The result is delivered together with the original request, so the screen receives it
        // under that request's code.
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitForSave(photo);
    }

    static void waitForSave(TakePhotoApp photo) throws Exception {
        // Guardar on the button means the compressed image is ready to save, and the button must
        // also be visible.
        FlowHelper.waitUntil("the compressed image", () -> "Guardar".equals(photo.takePhotoButton.getText().toString()));
        assertEquals(View.VISIBLE, photo.takePhotoButton.getVisibility());
    }

    static TakePhotoApp open(lbCustomerVisitDataApp steps, String step, int icon) {
        // icon chooses how the step is opened: by the camera icon or by the step's title.
        step(steps, step).findViewById(icon).performClick();
        return next(steps, TakePhotoApp.class);
    }

    @Test
    public void aCameraPhotoIsSavedAndCompletesItsStep() throws Exception {
        cameraApp();
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        TakePhotoApp photo = open(PatientListAppFlow.openSteps(list, "101"), "Foto", R.id.ivCamera);
        answerCamera(photo);
        // Pressing Guardar stores the photo's path and completes the step, then the screen
        // finishes.
        photo.takePhotoButton.performClick();

        String saved = db().GetVal("Select PatientPhoto From PatientPhoto Where CustomerVisitName='" + NORTE + "' AND ControlNumber=101");
        // The stored path contains PHOTO-101- and points to a file that is not empty.
        assertTrue(saved.contains("PHOTO-101-") && new File(saved).length() > 0);
        // Kept in the app's own folder, not in shared storage.
        assertTrue(saved.startsWith(photo.getExternalFilesDir(null).getPath()));
        assertEquals("1001", db().GetVal("Select Addedby From PatientPhoto"));
        assertEquals("Completed", status(NORTE, 101, "Foto"));
        assertTrue(photo.isFinishing());

        // The patient list shows the photo as taken.
        list = PatientListAppFlow.openVisitList(NORTE);
        ImageView icon = PatientListAppFlow.row(list.rvDataList, R.id.tvNumber, "101").findViewById(R.id.ivPhoto);
        // The row's photo icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.ic_photo_completed_user, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void retakeOpensTheCameraAgainAndRemovingTheImageReopensTheStep() throws Exception {
        cameraApp();
        PatientListApp list = PatientListAppFlow.openVisit(NORTE);
        TakePhotoApp photo = open(PatientListAppFlow.openSteps(list, "101"), "Foto", R.id.ivCamera);
        answerCamera(photo);
        // Cancel right after a capture discards it: no row is stored, and the screen stays open
        // for a new capture.
        photo.cancelButton.performClick();
        settle();
        assertEquals(0, db().GetCode("Select Count(*) From PatientPhoto"));
        assertFalse(photo.isFinishing());
        answerCamera(photo);
        photo.takePhotoButton.performClick();
        assertEquals("Completed", status(NORTE, 101, "Foto"));

        // Opened from the title of a completed step, the screen shows Cancel so the saved photo
        // can be removed.
        photo = open(PatientListAppFlow.openSteps(list, "101"), "Foto", R.id.tvTitle);
        assertEquals(View.VISIBLE, photo.cancelButton.getVisibility());
        photo.cancelButton.performClick();
        // Removing a saved photo asks for confirmation; confirming deletes the row, sets the step
        // back to Pending and finishes the screen.
        PaymentAppTest.confirm();
        assertEquals(0, db().GetCode("Select Count(*) From PatientPhoto"));
        assertEquals("Pending", status(NORTE, 101, "Foto"));
        assertTrue(photo.isFinishing());
    }
}
