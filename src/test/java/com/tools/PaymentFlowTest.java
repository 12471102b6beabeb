/*
 * Checks the recording of payments from the steps screen, through the payment list and the confirm
 * form. A valid payment is stored with the visit, the control number and the logged-in user, and
 * is then listed. A missing amount or type is refused, and an insert the database refuses is not
 * reported as saved. Screens get their extras from PickupFlow. walkIn supplies a walk-in's extras,
 * and since walk-ins share PatientID 0, the list must tell them apart by control number.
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
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mi.laboratorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    private static String cell(newpaitentpayment list, int position, int id) {
        ListView rows = list.findViewById(R.id.listSrvReportTool);
        // Asks the adapter for the row view directly, passing no view to reuse, so the text is
        // read without the list laying out its children.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * type is the spinner position; the same screen is returned so that a test can retry on it.
     */
    private static confirmpayment pay(confirmpayment confirm, int type, String amount) {
        ((Spinner) confirm.findViewById(R.id.editpaymenttype)).setSelection(type);
        ((EditText) confirm.findViewById(R.id.editamount)).setText(amount);
        click(confirm, R.id.btnpaconfirm);
        return confirm;
    }

    /** Walk-in patients all have PatientID 0, as NewPatientInfo stores them. */
    private static <T extends android.app.Activity> T walkIn(Class<T> screen, String controlNumber) {
        return PickupFlow.open(screen, "Ftype", NORTE, "Fname", "PEDRO DIAZ", "ControlNum", controlNumber,
                "Servicename", "Examen Basico", "Pcode", "0", "SelectedVisite", "");
    }

    @Test
    public void aPaymentRecordedForThePatientShowsInTheirList() throws Exception {
        PickupFlow.download();
        lbCustomerVisitData steps = PickupFlow.openForMaria(lbCustomerVisitData.class, null);
        click(steps, R.id.ppayment);
        newpaitentpayment list = next(steps, newpaitentpayment.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.listSrvReportTool)).getAdapter().getCount());
        click(list, R.id.newpayment);
        // Position 2 is stored as Efectivo, and Addedby holds ana's Userno 1001 from the download.
        confirmpayment confirm = pay(next(list, confirmpayment.class), 2, "150");

        assertEquals("Payment Save Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("Select Count(*) From PatientPayments Where ID=1 AND PatientID=501 AND Amount='150'"
                + " AND PaymentType='Efectivo' AND CustomerVisitName='" + NORTE + "' AND ControlNumber=101 AND Addedby='1001'"));
        // After saving, the confirm screen starts the payment list again, which now shows the new
        // row.
        list = next(confirm, newpaitentpayment.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.listSrvReportTool)).getAdapter().getCount());
        assertEquals("1", cell(list, 0, R.id.psno));
        assertEquals("Efectivo", cell(list, 0, R.id.patype));
        assertEquals("150", cell(list, 0, R.id.paamt));
        // Back from the list returns to the steps screen, still carrying Maria's Pcode 501.
        list.onBackPressed();
        assertEquals("501", started(list, lbCustomerVisitData.class).getStringExtra("Pcode"));
    }

    @Test
    public void aPaymentNeedsAnAmountAndAType() {
        // With position 0 and no amount, the amount message comes first; with an amount, position
        // 0 gets the type message, so position 0 stands for no type chosen.
        confirmpayment confirm = pay(walkIn(confirmpayment.class, "103"), 0, "");
        assertEquals("Amount. Required", ShadowToast.getTextOfLatestToast());
        pay(confirm, 0, "80");
        assertEquals("Select Payment Type.", ShadowToast.getTextOfLatestToast());
        pay(confirm, 1, "");
        assertEquals("Amount. Required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // None of the three attempts stored a row or started a screen.
        assertEquals(0, count("Select Count(*) From PatientPayments"));
    }

    @Test
    public void aPaymentTheDatabaseRefusesIsNotReportedSaved() {
        // This trigger aborts every insert into PatientPayments, so the save fails inside the
        // database.
        PickupFlow.db().getWritableDatabase().execSQL("create trigger refuse before insert on PatientPayments"
                + " begin select raise(abort, 'refused'); end");
        confirmpayment confirm = pay(walkIn(confirmpayment.class, "103"), 1, "80");
        // showedToast looks at every toast shown, not only the latest, so the success text never
        // appeared at all.
        assertFalse(ShadowToast.showedToast("Payment Save Successfully..."));
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void oneWalkInsPaymentIsNotListedForAnother() {
        // Both walk-ins have PatientID 0, yet the payment for 103 is listed for 103 and not for
        // 104.
        pay(walkIn(confirmpayment.class, "103"), 1, "80");
        ListView own = walkIn(newpaitentpayment.class, "103").findViewById(R.id.listSrvReportTool);
        assertEquals(1, own.getAdapter().getCount());
        ListView other = walkIn(newpaitentpayment.class, "104").findViewById(R.id.listSrvReportTool);
        assertEquals(0, other.getAdapter().getCount());
    }
}
