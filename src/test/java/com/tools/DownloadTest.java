/*
 * Checks the download login opened from samplepickup's second row. A good login replaces the local
 * visit data with the downloaded tables and returns to samplepickup. Empty fields or a wrong
 * password give a field error or a toast and store no user. A pending upload blocks the download
 * behind a dialog that leads Home. Answers that arrive off the main thread are awaited with
 * FlowHelper.waitUntil before anything is asserted.
 */
package com.tools;

import static com.tools.PickupFlow.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.database.Database_Helper;
import com.mi.laboratorio.FlowHelper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** samplepickup's "Bajar Info. al Celular" row opens the download login. */
    static Downloadlogin openFromSamplepickup() {
        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        // Position 1 is the second row, the download entry.
        shadowOf((ListView) pickup.findViewById(R.id.listSrvReportTool)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(pickup).getNextStartedActivity();
        assertEquals(Downloadlogin.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Downloadlogin.class, intent).setup().get();
    }

    /**
     * Sets both fields even when a value is empty, so each check sees exactly the given pair; the
     * looper is drained after the click so validation and any posted work run before the caller
     * looks.
     */
    static void login(Downloadlogin screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.editemail)).setText(user);
        ((EditText) screen.findViewById(R.id.editpwd)).setText(password);
        screen.findViewById(R.id.btnlogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginReplacesTheVisitDataWithTheFiveDownloadsAndOpensSamplepickup() throws Exception {
        Downloadlogin screen = openFromSamplepickup();
        // Uses the same application database the app writes to, so the row inserted next is one
        // the login must remove.
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        ContentValues old = new ContentValues();
        old.put("CustomerVisitName", "Visita vieja");
        // The login has to delete this old visit; the check further down counts 0 rows with this
        // name.
        db.getWritableDatabase().insert("LabCustomerVisits", null, old);

        login(screen, "ana", "ana123");
        // The other four answers may come after the one that changes screen. Other tests add
        // patients to the stand-in, so this looks at Maria (501, control number 101) of visit 11.
        FlowHelper.waitUntil("all downloads", () -> count("Select Count(*) From LabPatients Where PatientID=501 AND ControlNumber=101 AND CustomerVisitName='Visita Planta Norte'") == 1
                && count("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=101 AND CustomerVisitName='Visita Planta Norte'") == 4
                && count("Select Count(*) From LabCustomerVisitsToService Where CustomerVisitName='Visita Planta Norte'") == 2
                && count("Select Count(*) From LabCustomerServicesToCSSteps") > 0);
        // After the tables fill, a short sleep and a looper drain let the last posted answers
        // land, so any repeated screen change would be queued by the time the next two assertions
        // run.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(samplepickup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A second read finds nothing, so only one screen start was queued even though several
        // downloads answered.
        assertNull(shadowOf(screen).getNextStartedActivity());

        assertEquals("1001", db.GetVal("Select Userno From UserTable"));
        assertEquals(0, count("Select Count(*) From LabCustomerVisits Where CustomerVisitName='Visita vieja'"));
        // count returns GetCode of the query, and this query selects PortalID, so the 7 compared
        // here is the stored portal ID and not a row count.
        assertEquals(7, count("Select PortalID From LabCustomerVisits Where CustomerVisitName='Visita Planta Norte'"));
        assertEquals(7, count("Select Count(*) From LabCustomerServicesToCSSteps"));
        assertEquals(4, count("Select Count(*) From LabCustomerVisitSteps Where ControlNumber=101 AND PatientID=501"));
        assertEquals("Data Downloaded Successfully....", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordGetTheCodesMessagesAndNoLogin() throws Exception {
        // Built directly, without samplepickup, since only the field checks and the login answer
        // are tested.
        Downloadlogin screen = Robolectric.buildActivity(Downloadlogin.class).setup().get();
        EditText user = screen.findViewById(R.id.editemail);
        EditText password = screen.findViewById(R.id.editpwd);
        login(screen, "", "ana123");
        assertEquals("Please Enter UserID", String.valueOf(user.getError()));
        // A password of a single space is refused the same way as an empty one.
        login(screen, "ana", " ");
        assertEquals("Please Enter Password", String.valueOf(password.getError()));
        // Neither refusal shows a toast, so the next toast can only be the server's login answer.
        assertNull(ShadowToast.getLatestToast());

        login(screen, "ana", "wrong");
        FlowHelper.waitUntil("the login answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("LogIn Fail", ShadowToast.getTextOfLatestToast());
        // A failed login leaves UserTable empty.
        assertEquals(0, count("Select Count(*) From UserTable"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pendingUploadsShowTheDialogAndNothingIsDownloaded() throws Exception {
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        ContentValues payment = new ContentValues();
        // A payment row without Uploaded set counts as an upload still pending.
        payment.put("PatientID", 501);
        payment.put("Amount", "10");
        db.getWritableDatabase().insert("PatientPayments", null, payment);
        Downloadlogin screen = Robolectric.buildActivity(Downloadlogin.class).setup().get();

        login(screen, "luis", "luis456");
        // The user row is stored before the refusal dialog appears, so both conditions are awaited
        // together.
        FlowHelper.waitUntil("the pending-upload dialog", () -> count("Select Count(*) From UserTable") == 1
                && ShadowDialog.getLatestDialog().findViewById(R.id.CustextView1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.DownloadFail),
                ((TextView) dialog.findViewById(R.id.CustextView1)).getText().toString());
        assertEquals("1002", db.GetVal("Select Userno From UserTable"));
        // The sleep and drain give any late download time to land; the zero patient count that
        // follows shows none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("Select Count(*) From LabPatients"));
        assertEquals(1, count("Select Count(*) From PatientPayments"));

        // The dialog's confirm button is what leads to Home.
        dialog.findViewById(R.id.Cusbtnconfirm).performClick();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
