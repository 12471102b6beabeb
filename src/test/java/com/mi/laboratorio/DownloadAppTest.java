/*
 * Drives the download login screen end to end under Robolectric. The download helper grants the
 * storage and camera permissions, builds the screen, fills user and password, and clicks login.
 * The tests then poll with FlowHelper.waitUntil, because the login and download finish on
 * background threads. Each check reads the local database through a new Database_Helper on the
 * same application, so it sees what the screen wrote. The happy path also hands the screen's
 * result back to MainActivityApp to show that the host returns to the first tab. The other tests
 * cover rejected logins, unsent rows blocking the download, and the permission request chain.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.DownloadLoginApp;
import com.mi.laboratorio.Activities.MainActivityApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppTest {

    /**
     * A new helper on each call, over the application context, so assertions read whatever the
     * screen has just written.
     */
    static Database_Helper db() {
        return new Database_Helper(RuntimeEnvironment.getApplication());
    }

    /** Grants the three permissions the screen asks for, fills the login and taps the button. */
    static DownloadLoginApp download(Intent intent, String user, String password) {
        // Granted before the activity is built, so the screen's startup finds them already held;
        // aDeniedOrInterruptedPermissionIsNotAskedForAgain builds without this and sees a request
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setup() takes the activity through create, start and resume, so the login views exist
        // for the lookups below.
        DownloadLoginApp screen = Robolectric.buildActivity(DownloadLoginApp.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editemail)).setText(user);
        ((EditText) screen.findViewById(R.id.editpwd)).setText(password);
        // The click only starts the login; the answer comes back asynchronously, so the returned
        // screen is still open and callers must wait on it themselves.
        screen.findViewById(R.id.btnlogin).performClick();
        return screen;
    }

    /** Downloads as ana, as the local-data tab's Download card does, and waits for the screen to close. */
    static void downloadAsAna() throws Exception {
        // LocalDataTest uses this to fill the database with ana's visits before checking the
        // local-data cards.
        DownloadLoginApp screen = download(new Intent(), "ana", "ana123");
        // The screen finishes only after the download has been stored, as the happy path's
        // RESULT_OK check shows, so isFinishing marks the end of the background work.
        FlowHelper.waitUntil("the download to finish", screen::isFinishing);
    }

    @Test
    public void downloadFromLocalDataStoresTheActiveVisitsAndReturnsToTheVisitList() throws Exception {
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        // Tab index 1 is the local-data tab; HomeTest checks that FragmentLocalData is the second
        // fragment.
        host.tabLayout.getTabAt(1).select();
        // Idling lets the tab switch commit its fragment, so cvDownload is in the view tree before
        // it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.cvDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card starts the screen for a result; the same intent is reused below, so the screen
        // gets the card's extras and receiveResult matches the original request.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DownloadLoginApp.class.getName(), intent.getComponent().getClassName());

        DownloadLoginApp screen = download(intent, "ana", "ana123");
        FlowHelper.waitUntil("the download to finish", screen::isFinishing);
        Database_Helper db = db();
        // Each visit must appear exactly once, so a second insert of the same visit would fail
        // these counts as well as a missing one.
        assertEquals(1, db.GetCode("Select Count(*) From LabCustomerVisits Where LabCustomerVisitID=11"));
        assertEquals(1, db.GetCode("Select Count(*) From LabCustomerVisits Where LabCustomerVisitID=12"));
        assertEquals(1001, db.GetCode("Select Userno From UserTable"));
        // Downloaded patients are stored as already uploaded, so they never count as pending work.
        assertTrue(db.GetCode("Select Count(*) From LabPatients Where Uploaded='True'") > 0);
        assertTrue(db.GetCode("Select Count(*) From LabCustomerVisitSteps") > 0);
        assertTrue(db.GetCode("Select Count(*) From LabCustomerVisitsToService") > 0);
        assertTrue(db.GetCode("Select Count(*) From LabCustomerServicesToCSSteps") > 0);
        assertTrue(db.GetCode("Select Count(*) From LabCustomerMobileProducts") > 0);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The host gets the result through its original request, and the tab assertion below shows
        // that it answers by going back to tab 0, the visit list.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void emptyAndWrongLoginsDownloadNothing() throws Exception {
        // A user of one space counts as empty and gets the field error. Each call builds a new
        // screen, so the errors checked here do not carry over between cases.
        DownloadLoginApp screen = download(new Intent(), " ", "ana123");
        assertEquals("Please Enter UserID", ((EditText) screen.findViewById(R.id.editemail)).getError().toString());
        screen = download(new Intent(), "ana", "");
        assertEquals("Please Enter Password", ((EditText) screen.findViewById(R.id.editpwd)).getError().toString());

        // A wrong password goes to the server and is refused there; the refusal arrives later as a
        // toast, so the test polls for its text.
        screen = download(new Intent(), "ana", "wrong");
        FlowHelper.waitUntil("the login answer", () -> "LogIn Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(0, db().GetCode("Select Count(*) From LabCustomerVisits"));
    }

    @Test
    public void unsentDataStopsTheDownload() throws Exception {
        // One unsent payment row is enough for the screen to refuse the download. PatientID and
        // Amount are the only columns filled.
        ContentValues payment = new ContentValues();
        payment.put("PatientID", 501);
        payment.put("Amount", "10");
        db().getWritableDatabase().insert("PatientPayments", null, payment);

        DownloadLoginApp screen = download(new Intent(), "ana", "ana123");
        // The dialog appears only after the asynchronous login, so the test waits until the latest
        // dialog is a showing AlertDialog.
        FlowHelper.waitUntil("the pending-upload dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.DownloadFail),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, db().GetCode("Select Count(*) From LabCustomerVisits"));
        // The positive button closes the screen without downloading; the visit count checked
        // afterwards is still zero.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(0, db().GetCode("Select Count(*) From LabCustomerVisits"));
    }

    @Test
    public void aDeniedOrInterruptedPermissionIsNotAskedForAgain() {
        // No permissions are granted here, so setup asks for them, and storage read is the first
        // request in the chain.
        DownloadLoginApp screen = Robolectric.buildActivity(DownloadLoginApp.class, new Intent()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The answer is a denial, which the screen remembers so it does not ask for storage again.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Storage is not asked for again; the camera, the last of the chain, still is.
        asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // An interrupted request answers with no results.
        screen.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
