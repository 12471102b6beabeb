/*
 * Checks the main screen's report tabs and the summary screen against rows inserted straight into
 * the database after a download. pay adds PatientPayments rows and downloaded resets every step to
 * Pending. tab builds MainActivityApp into the shared static host, and select switches its tab and
 * returns the visible fragment's view. The figures appear later, so waitForText and
 * FlowHelper.waitUntil poll for them. The tests expect tab 2 to be the payment report, tab 3 the
 * step report, and tab 2's service button to open SummryMainActivityApp.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.SummryMainActivityApp;
import com.mi.laboratorio.Adaptors.FragmentPayReportAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Amount is stored as text and IsForAdditionalProduct as the string true or false; PatientID
     * is always 1, so only visit, control number, type and amount vary between payments.
     */
    private static void pay(SQLiteDatabase db, String visit, int control, String type, String amount, String additional) {
        ContentValues values = new ContentValues();
        values.put("PatientID", 1);
        values.put("CustomerVisitName", visit);
        values.put("ControlNumber", control);
        values.put("PaymentType", type);
        values.put("Amount", amount);
        values.put("IsForAdditionalProduct", additional);
        db.insert("PatientPayments", null, values);
    }

    /**
     * Set by tab and read by select and by the summary test, so tab must be called before select;
     * each tab call replaces the activity held here.
     */
    private static MainActivityApp host;

    /** The view of the host's tab (the visit list's cards have ids of the same names). */
    private static View tab(int position) {
        // A new activity per call, so its fragments read the database after the test's own
        // inserts.
        host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        return select(position);
    }

    /** Chooses a tab of the host and gives its view. */
    private static View select(int position) {
        host.tabLayout.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The first visible fragment after idling is taken as the chosen tab; if none is visible
        // this returns null and the caller's first findViewById throws.
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static void waitForText(View tabView, int id, String text) throws Exception {
        TextView view = tabView.findViewById(id);
        // Compares the whole text, so the currency sign, the space and the decimal formatting must
        // match too.
        FlowHelper.waitUntil(text, () -> text.equals(view.getText().toString()));
    }

    /** Downloads, then sets the steps' statuses here: other tests may upload completed steps to the stand-in. */
    private static SQLiteDatabase downloaded() throws Exception {
        DownloadAppTest.downloadAsAna();
        SQLiteDatabase db = new Database_Helper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // With every step Pending, the completed counts in the step and summary tests come only
        // from each test's own updates.
        db.execSQL("UPDATE LabCustomerVisitSteps SET Status='Pending'");
        return db;
    }

    @Test
    public void payReportTotalsPaymentsWithDecimalsPerTabAndVisit() throws Exception {
        SQLiteDatabase db = downloaded();
        pay(db, "Visita Planta Norte", 101, "Efectivo", "10.5", "false");
        pay(db, "Visita Planta Norte", 102, "Efectivo", "4.25", "false");
        pay(db, "Visita Oficinas Centro", 201, "Tarjeta", "20", "false");
        pay(db, "Visita Planta Norte", 101, "Efectivo", "7.5", "true");

        View view = tab(2);
        // Only payments flagged false count here: 10.5 + 4.25 + 20 = 34.75 over 3 payments; the
        // 7.5 flagged true is left out.
        waitForText(view, R.id.tvAmt, "$ 34.75");
        assertEquals("3", ((TextView) view.findViewById(R.id.tvCnt)).getText().toString());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.rvDataList)).getAdapter().getItemCount());
        // An empty query shows every row again, the additional payment's too.
        FragmentPayReportAdapter rows = (FragmentPayReportAdapter) ((RecyclerView) view.findViewById(R.id.rvDataList)).getAdapter();
        // An empty query is expected to bring the adapter back to every payment row, three normal
        // ones and the additional one.
        rows.getFilter().filter("");
        FlowHelper.waitUntil("every row", () -> rows.getItemCount() == 3);

        view.findViewById(R.id.tvAdditionalPay).performClick();
        // The additional-payment view totals only the row flagged true, 7.5, shown without a
        // trailing zero.
        waitForText(view, R.id.tvAmt, "$ 7.5");

        view.findViewById(R.id.tvNormalPay).performClick();
        Spinner visits = view.findViewById(R.id.snrMainCategory);
        // Position 2 of the visit spinner is expected to be the Oficinas Centro visit; its single
        // normal payment of 20 is shown as 20.0.
        visits.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Visita Oficinas Centro", visits.getSelectedItem());
        waitForText(view, R.id.tvAmt, "$ 20.0");

        // Chosen again after a new payment, the tab shows the figures as they are now.
        pay(db, "Visita Oficinas Centro", 201, "Tarjeta", "5", "false");
        // Switching to tab 1 and back makes the payment tab read the table again; the expected
        // 39.75 is the normal total over all visits, 34.75 + 5, not the visit chosen earlier.
        select(1);
        waitForText(select(2), R.id.tvAmt, "$ 39.75");
    }

    @Test
    public void stepReportCountsCompletedStepsAndPaidProducts() throws Exception {
        SQLiteDatabase db = downloaded();
        // Only Foto steps are completed, so the step report shows exactly one row, and its count
        // must equal the number of Foto rows in the table because every one of them is now
        // completed.
        db.execSQL("UPDATE LabCustomerVisitSteps SET Status='Completed' WHERE StepName='Foto'");
        ContentValues product = new ContentValues();
        product.put("ProductName", "Vitamina D");
        product.put("CustomerVisitName", "Visita Planta Norte");
        product.put("ControlNumber", 101);
        // One product row for the first visit, which the additional view is expected to count as
        // 1.
        db.insert("LabCustomerMobileProductsPayment", null, product);

        View view = tab(3);
        RecyclerView rows = view.findViewById(R.id.rvDataList);
        // getChildCount counts rows that are laid out, so waiting for one row also waits for the
        // list to be laid out.
        FlowHelper.waitUntil("the step rows", () -> rows.getChildCount() == 1);
        assertEquals("Foto", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        int fotos = new Database_Helper(RuntimeEnvironment.getApplication())
                .GetCode("Select Count(*) From LabCustomerVisitSteps Where StepName='Foto'");
        assertEquals(String.valueOf(fotos), ((TextView) rows.getChildAt(0).findViewById(R.id.tvAmt)).getText().toString());

        view.findViewById(R.id.tvAdditionalPay).performClick();
        FlowHelper.waitUntil("the product row", () -> rows.getChildCount() == 1
                && "Vitamina D".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString()));
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.tvAmt)).getText().toString());
    }

    @Test
    public void summaryListsEachPatientWithTheirCompletedSteps() throws Exception {
        SQLiteDatabase db = downloaded();
        // Only control number 101's Foto and DPI become completed, so that patient's group has
        // exactly those two children in that order and 102's group has none.
        db.execSQL("UPDATE LabCustomerVisitSteps SET Status='Completed' WHERE ControlNumber=101 AND StepName IN ('Foto','DPI')");

        View view = tab(2);
        view.findViewById(R.id.btnService).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SummryMainActivityApp.class.getName(), intent.getComponent().getClassName());
        SummryMainActivityApp summary = Robolectric.buildActivity(SummryMainActivityApp.class, intent).setup().get();
        ExpandableListView list = summary.findViewById(R.id.lvExp);
        // The summary's adapter is attached later, so the test polls for it before reading groups.
        FlowHelper.waitUntil("the summary", () -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int patients = new Database_Helper(RuntimeEnvironment.getApplication()).GetCode("Select Count(*) From LabPatients");
        assertEquals(patients, adapter.getGroupCount());
        int maria = -1;
        int carlos = -1;
        // Groups are found by their id field rather than by position, because the order of
        // patients is not asserted.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            String id = ((JSONObject) adapter.getGroup(i)).getString("id");
            maria = id.equals("101") ? i : maria;
            carlos = id.equals("102") ? i : carlos;
        }
        assertEquals("MariaJose LopezGarcia", ((JSONObject) adapter.getGroup(maria)).getString("name"));
        assertEquals(2, adapter.getChildrenCount(maria));
        assertEquals("Foto", ((JSONObject) adapter.getChild(maria, 0)).getString("cname"));
        assertEquals("DPI", ((JSONObject) adapter.getChild(maria, 1)).getString("cname"));
        assertEquals(0, adapter.getChildrenCount(carlos));
        // The group with completed steps is expected to be shown expanded.
        assertTrue(list.isGroupExpanded(maria));
    }
}
