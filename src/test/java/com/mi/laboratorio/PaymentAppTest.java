/*
 * Robolectric tests of payments. They cover the per-patient payment screen reached from the steps
 * screen, the main payment screen started directly with a new patient's extras, and the
 * additional-products list with its cart. pay drives the new-payment dialog and returns it so a
 * test can read the errors left on it. confirm presses the positive button of the latest
 * AlertDialog. waitForText polls until a total shows the expected text. The assertions compare the
 * screens' totals with the PatientPayments and LabCustomerMobileProductsPayment tables.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.db;
import static com.mi.laboratorio.PatientListAppFlow.next;
import static com.mi.laboratorio.PatientListAppFlow.row;
import static com.mi.laboratorio.PatientListAppFlow.rows;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.mi.laboratorio.Activities.AdditionalPaymentApp;
import com.mi.laboratorio.Activities.AdditionalPaymentListApp;
import com.mi.laboratorio.Activities.NewPatientPaymentApp;
import com.mi.laboratorio.Activities.NewPatientPaymentMainApp;
import com.mi.laboratorio.Activities.lbCustomerVisitDataApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentAppTest {

    /** The new-payment dialog: amount, type (0 for none), the additional-product box, Confirm. */
    static Dialog pay(Activity screen, String amount, int type, boolean additional) throws Exception {
        // Every call opens a new dialog from the newpayment button, and the latest dialog is the
        // one filled, so an earlier dialog left open is not reused.
        screen.findViewById(R.id.newpayment).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAmt)).setText(amount);
        // type is the id of a radio button; 0 leaves every payment type unchecked, to test the
        // missing-option message.
        if (type != 0) {
            ((RadioButton) dialog.findViewById(type)).setChecked(true);
        }
        ((CheckBox) dialog.findViewById(R.id.cbAdditional)).setChecked(additional);
        // A rejected amount or type leaves the dialog open with its error, which is why the dialog
        // is returned.
        dialog.findViewById(R.id.BtnConfirm).performClick();
        settle();
        return dialog;
    }

    static void confirm() {
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void waitForText(String what, View view, String text) throws Exception {
        // The condition does not run the looper itself, unlike the form waits in the other tests.
        FlowHelper.waitUntil(what, () -> text.equals(((android.widget.TextView) view).getText().toString()));
    }

    @Test
    public void paymentsAreRecordedInTheirTabAndDeleted() throws Exception {
        lbCustomerVisitDataApp steps = StepsAppTest.steps101();
        steps.paymentButton.performClick();
        NewPatientPaymentApp screen = next(steps, NewPatientPaymentApp.class);

        // A blank amount is refused with an error on the amount field.
        Dialog dialog = pay(screen, " ", R.id.rBtnCash, false);
        assertEquals("Please Enter Amount", ((EditText) dialog.findViewById(R.id.etAmt)).getError().toString());
        // A decimal comma is no amount the totals can read.
        dialog = pay(screen, "100,50", R.id.rBtnCash, false);
        assertEquals("Please Enter Amount", ((EditText) dialog.findViewById(R.id.etAmt)).getError().toString());
        // A valid amount with no type shows a toast and keeps the dialog open, and no payment row
        // is stored.
        dialog = pay(screen, "100", 0, false);
        assertEquals("Please Select payment  optio", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, db().GetCode("Select Count(*) From PatientPayments"));

        pay(screen, "100", R.id.rBtnCash, false);
        // One cash payment of 100 makes the total $ 100.0 and is stored with the type Efectivo.
        waitForText("the normal tab total", screen.totalView, "$ 100.0");
        assertEquals("Efectivo", db().GetVal("Select PaymentType From PatientPayments Where Amount='100'"));
        // Credit 30 with the additional box checked goes to the additional tab: totalView then
        // shows that tab's 50, its list has one row, and the overall total is 100 + 50 = $ 150.0.
        pay(screen, "50", R.id.rBtnCredit30, true);
        waitForText("the additional tab total", screen.totalView, "$ 50.0");
        assertEquals(1, rows(screen.listView));
        assertEquals("$ 150.0", screen.allTotalView.getText().toString());
        // The payment is tied to control number 101, the patient of the steps screen.
        assertEquals("101", db().GetVal("Select ControlNumber From PatientPayments Where IsForAdditionalProduct='true'"));

        // Deleting asks for confirmation first; only after the positive button is pressed is the
        // row removed and the overall total back to $ 100.0.
        row(screen.listView, R.id.paamt, "50").findViewById(R.id.ivDelete).performClick();
        confirm();
        waitForText("the total without the deleted payment", screen.allTotalView, "$ 100.0");
        assertEquals(0, db().GetCode("Select Count(*) From PatientPayments Where Amount='50'"));
        // Back on the normal tab, its total is unchanged.
        screen.normalPayTab.performClick();
        waitForText("the normal tab", screen.totalView, "$ 100.0");
    }

    @Test
    public void theMainPaymentScreenTakesCredit30AndListsOnlyThisControlNumber() throws Exception {
        // main opens the screen for a control number without going through the steps screen; a
        // decimal comma is refused here too.
        NewPatientPaymentMainApp first = main("103");
        Dialog dialog = pay(first, "60,50", R.id.rBtnCash, false);
        assertEquals("Please Enter Amount", ((EditText) dialog.findViewById(R.id.etAmt)).getError().toString());
        pay(first, "60", R.id.rBtnCredit30, false);
        // Credit30 is stored as Crédito 30 días, and this screen's total has no dollar sign.
        assertEquals("Crédito 30 días", db().GetVal("Select PaymentType From PatientPayments Where ControlNumber=103"));
        waitForText("the total", first.allTotalView, "60.0");

        // A second control number starts at 0.0, so this screen counts only the payments of its
        // own ControlNumber.
        NewPatientPaymentMainApp second = main("104");
        settle();
        assertEquals("0.0", second.allTotalView.getText().toString());
    }

    /** Started with the extras the steps screen sends to the payment screen, for a new patient. */
    static NewPatientPaymentMainApp main(String controlNumber) {
        // Ftype carries the visit, and ControlNumber is passed as a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPatientPaymentMainApp.class);
        intent.putExtra("Ftype", NORTE);
        intent.putExtra("Fname", "ANA PAZ");
        intent.putExtra("ControlNumber", controlNumber);
        intent.putExtra("ServiceName", "Examen General");
        intent.putExtra("Pcode", "0");
        return Robolectric.buildActivity(NewPatientPaymentMainApp.class, intent).setup().get();
    }

    @Test
    public void additionalProductsAreMarkedPaidAndRemovedFromTheCart() throws Exception {
        lbCustomerVisitDataApp steps = StepsAppTest.steps101();
        steps.addPaymentButton.performClick();
        AdditionalPaymentApp products = next(steps, AdditionalPaymentApp.class);
        // The visit offers two products, and item 1 of the category spinner is Laboratorio.
        assertEquals(2, rows(products.rvDataList));
        assertEquals("Laboratorio", products.drpMainCategory.getAdapter().getItem(1));
        // Product rows are titled as name - price; the manual button adds the product to the cart
        // (count 1, total $ 150.0) and stores a row for patient 101.
        row(products.rvDataList, R.id.tvTitle, "Vitamina D - 150.00").findViewById(R.id.rBtnManual).performClick();
        assertEquals("1", products.tvCnt.getText().toString());
        assertEquals("$ 150.0", products.tvTotal.getText().toString());
        assertEquals("101", db().GetVal("Select ControlNumber From LabCustomerMobileProductsPayment Where ProductName='Vitamina D'"));

        // The same product added a second time: deleting one entry keeps the other row.
        db().getWritableDatabase().execSQL("Insert Into LabCustomerMobileProductsPayment Select * From LabCustomerMobileProductsPayment");
        // Copying the table into itself made two identical entries, so the cart lists two rows.
        products.ivCart.performClick();
        AdditionalPaymentListApp cart = next(products, AdditionalPaymentListApp.class);
        assertEquals(2, rows(cart.rvDataList));
        // Deleting one of the identical entries removes just one row, so one row remains and the
        // total is that entry's $ 150.0.
        row(cart.rvDataList, R.id.tvTitle, "Vitamina D").findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals(1, rows(cart.rvDataList));
        assertEquals("$ 150.0", cart.tvTotal.getText().toString());
        assertEquals(1, db().GetCode("Select Count(*) From LabCustomerMobileProductsPayment"));
        row(cart.rvDataList, R.id.tvTitle, "Vitamina D").findViewById(R.id.ivDelete).performClick();
        confirm();
        // With the last entry gone, the cart shows its no-data text and a total of $ 0.0, and it
        // stays open.
        assertEquals(View.VISIBLE, cart.tvNoData.getVisibility());
        assertEquals("$ 0.0", cart.tvTotal.getText().toString());
        assertEquals(0, db().GetCode("Select Count(*) From LabCustomerMobileProductsPayment"));
        assertFalse(cart.isFinishing());
    }
}
