/*
 * Tests the work-order tab of MainActivityApp. typeWorkOrder opens the host, selects tab 4, enters
 * a number and taps Download, and downloadWorkOrder waits for the intent that opens
 * PatientInfoWOApp. The tests check the extras and the rows stored for a known order, and that
 * removing the tab's fragment during the download still stores the data but starts no screen. They
 * also check that an unknown number only shows the server's message.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.PatientInfoWOApp;
import com.mi.laboratorio.Fragments.FragmentWorkOrderPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the work-order tab downloads a work order and opens its patient form. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderAppTest {

    /** Types a work-order number in MainActivityApp's work-order tab and taps Download. */
    static MainActivityApp typeWorkOrder(String number) {
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        host.tabLayout.getTabAt(4).select();
        // Idling lets the tab's fragment attach, so its field and button can be found from the
        // host.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) host.findViewById(R.id.editemail)).setText(number);
        ((Button) host.findViewById(R.id.btnlogin)).performClick();
        // Runs the work the click posted; the download itself may still be under way when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Downloads a known work order and returns the intent that opens its patient form. */
    static Intent downloadWorkOrder(String number) throws Exception {
        final MainActivityApp host = typeWorkOrder(number);
        // The lambda can only capture effectively final locals, so a one-element array holds the
        // intent it sees; getNextStartedActivity removes what it returns, so the intent must be
        // kept the first time it appears.
        final Intent[] started = new Intent[1];
        FlowHelper.waitUntil("the patient form", () -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void knownWorkOrderIsStoredAndOpensItsPatientForm() throws Exception {
        Intent intent = downloadWorkOrder("5001");
        assertEquals(PatientInfoWOApp.class.getName(), intent.getComponent().getClassName());
        assertEquals("5001", intent.getStringExtra("Ftype"));
        assertEquals("501", intent.getStringExtra("Pcode"));
        // The work order's control number (101), under which the form saves; not the patient ID.
        assertEquals("101", intent.getStringExtra("ConNum"));

        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        // upper() makes the check independent of the case the name is stored in.
        assertEquals("MARIA", db.GetVal("Select upper(FirstName1) From LabPatientsWo"));
        assertEquals("7", db.GetVal("Select PortalID From LabPatientsWo"));
        // group_concat puts all three step names into one string, so a single check covers them.
        assertEquals("Foto,DPI,Signature", db.GetVal("Select group_concat(StepName) From LabCustomerVisitStepsWo"));
        // distinct leaves one Status value when all steps share it, and that value must be
        // Pending.
        assertEquals("Pending", db.GetVal("Select distinct Status From LabCustomerVisitStepsWo"));
        assertEquals("Planta Norte S.A.,Oficinas Centro S.A.",
                db.GetVal("Select group_concat(CustomerName) From LabCustomerDefinition"));
    }

    @Test
    public void leavingTheTabDuringTheDownloadStoresTheWorkOrderAndOpensNothing() throws Exception {
        final MainActivityApp host = typeWorkOrder("5001");
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentWorkOrderPhoto) {
                // commitNow removes the fragment at once, while the download it started is still
                // running.
                host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        // The customers table is filled by the download, so it shows the download ended before the
        // test checks that no screen opened.
        FlowHelper.waitUntil("the customers", () -> db.GetCode("Select Count(*) From LabCustomerDefinition") == 2);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void unknownWorkOrderShowsTheServersMessageAndStays() throws Exception {
        final MainActivityApp host = typeWorkOrder("9999");
        // The server's answer arrives as a toast; the wait ends once any toast has been shown.
        FlowHelper.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Work order 9999 not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
