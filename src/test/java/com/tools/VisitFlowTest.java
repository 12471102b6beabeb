/*
 * Follows the way from samplepickup row 0 into a visit. ChooseVisit lists the stored visits,
 * Visitepage opens the three ways to find a patient, and BarcodeScan turns a typed or scanned
 * patient code into PatientInfo. Each screen passes the visit name on as Ftype. A code that
 * matches no patient of that visit shows a dialog and starts nothing.
 */
package com.tools;

import static com.tools.PickupFlow.NORTE;
import static com.tools.PickupFlow.click;
import static com.tools.PickupFlow.next;
import static com.tools.PickupFlow.started;
import static com.tools.PickupFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.laboratorio.FlowHelper;
import com.mi.laboratorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VisitFlowTest {

    @Test
    public void aDownloadedVisitOpensVisitepageWhoseRowsOpenTheFinders() throws Exception {
        PickupFlow.download();
        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        ChooseVisit choose = next(tapRow(pickup, R.id.listSrvReportTool, 0), ChooseVisit.class);
        ListView visits = choose.findViewById(R.id.listSrvReportTool);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < visits.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "a" entry holds the visit name; two visits are
            // expected after the download.
            names.add(((Map<?, ?>) visits.getAdapter().getItem(i)).get("a").toString());
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("Visita Oficinas Centro"));

        // NORTE is tapped by its index in the list, so the test does not depend on the list's
        // order.
        Visitepage page = next(tapRow(choose, R.id.listSrvReportTool, names.indexOf(NORTE)), Visitepage.class);
        assertEquals(NORTE, ((TextView) page.findViewById(R.id.data)).getText().toString());
        // Rows 0 to 2 of the visit page start BarcodeScan, PatientList and CreatePatient in that
        // order, each with the visit as Ftype.
        Class<?>[] finders = {BarcodeScan.class, PatientList.class, CreatePatient.class};
        for (int i = 0; i < finders.length; i++) {
            Intent intent = started(tapRow(page, R.id.listSrvReportvisitpage, i), finders[i]);
            assertEquals(NORTE, intent.getStringExtra("Ftype"));
        }
        page.onBackPressed();
        started(page, ChooseVisit.class);
    }

    @Test
    public void aVisitNameWithACommaAndAnEqualsSignIsPassedOnWhole() {
        // The name holds a comma and an equals sign, the characters a map's text form uses between
        // entries and keys. The intent must still carry it whole.
        PickupFlow.db().getWritableDatabase().execSQL("insert into LabCustomerVisits(CustomerVisitName) values('Planta 2, Turno=B')");
        ChooseVisit choose = Robolectric.buildActivity(ChooseVisit.class).setup().get();
        Intent intent = started(tapRow(choose, R.id.listSrvReportTool, 0), Visitepage.class);
        assertEquals("Planta 2, Turno=B", intent.getStringExtra("Ftype"));
    }

    @Test
    public void aTypedPatientIdOfTheVisitOpensThePatientOtherwiseNotFound() throws Exception {
        PickupFlow.download();
        BarcodeScan scan = PickupFlow.open(BarcodeScan.class, "Ftype", NORTE);
        EditText typed = scan.findViewById(R.id.editdatamanual);

        // 503 is a patient of the other visit.
        for (String unknown : new String[]{"999", "503"}) {
            typed.setText(unknown);
            click(scan, R.id.btnScanmanual);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNull(shadowOf(scan).getNextStartedActivity());
            dialog.findViewById(R.id.Cusbtnconfirm).performClick();
            assertFalse(dialog.isShowing());
        }

        // 501 belongs to this visit with control number 101, passed on as ConNum alongside Pcode
        // 501.
        typed.setText("501");
        click(scan, R.id.btnScanmanual);
        Intent intent = started(scan, PatientInfo.class);
        assertEquals(NORTE, intent.getStringExtra("Ftype"));
        assertEquals("501", intent.getStringExtra("Pcode"));
        assertEquals("101", intent.getStringExtra("ConNum"));
    }

    @Test
    public void aScannedPatientIdOfTheVisitOpensThePatientOtherwiseNotFound() throws Exception {
        PickupFlow.download();
        FlowHelper.camera();
        BarcodeScan scan = PickupFlow.open(BarcodeScan.class, "Ftype", NORTE);
        click(scan, R.id.btnscanBarcode);
        // Scanned codes go through the same lookup: 999 is unknown, while 502 resolves to control
        // number 102.
        FlowHelper.answerScan(scan, Activity.RESULT_OK, "999");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(scan).getNextStartedActivity());

        click(scan, R.id.btnscanBarcode);
        FlowHelper.answerScan(scan, Activity.RESULT_OK, "502");
        Intent intent = started(scan, PatientInfo.class);
        assertEquals("502", intent.getStringExtra("Pcode"));
        assertEquals("102", intent.getStringExtra("ConNum"));
    }

    @Test
    public void withNothingStoredTheVisitListAndThePatientFormSayNoDataFound() throws Exception {
        // Without a download, ChooseVisit toasts "No Data Found" and sets no adapter on its list.
        ChooseVisit choose = Robolectric.buildActivity(ChooseVisit.class).setup().get();
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) choose.findViewById(R.id.listSrvReportTool)).getAdapter());
        // The toast is reset so the next read can only see the toast raised by opening
        // PatientInfo, which must also be "No Data Found".
        ShadowToast.reset();
        PickupFlow.loadedOnceShown(() -> PickupFlow.open(PatientInfo.class, "Ftype", NORTE, "Pcode", "501", "ConNum", "101"));
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
    }
}
