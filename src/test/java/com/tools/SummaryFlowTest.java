/*
 * Checks the two report screens against completed steps. Summary, reached from row 4 of
 * samplepickup's list, shows a total per step name. SummryMainActivity groups each patient's
 * completed steps under the control number. The data is the downloaded visits plus two blood
 * samples completed through StepBaecodesuccess.
 */
package com.tools;

import static com.tools.PickupFlow.NORTE;
import static com.tools.PickupFlow.click;
import static com.tools.PickupFlow.next;
import static com.tools.PickupFlow.started;
import static com.tools.PickupFlow.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.laboratorio.R;

import info.androidhive.expandablelistview.SummryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SummaryFlowTest {

    /** The blood sample of a downloaded patient, completed as StepBarcodeScan's manual button does it. */
    private static void completeBloodSample(String visit, String controlNumber) {
        // Opens the success screen directly with the extras a scan would pass, so Continue
        // completes the Muestra Sangre step for the given visit and control number.
        StepBaecodesuccess success = PickupFlow.open(StepBaecodesuccess.class, "Ftype", visit, "Fname", "X",
                "ControlNum", controlNumber, "Servicename", "Examen General", "Pcode", "0",
                "BtnType", "Muestra Sangre", "SelectedVisite", "");
        click(success, R.id.BtnContinue);
    }

    @Test
    public void summaryCountsCompletedStepsAndTheServicedListShowsEachPatientsSteps() throws Exception {
        PickupFlow.download();
        completeBloodSample(NORTE, "101");
        completeBloodSample("Visita Oficinas Centro", "201");

        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        // Each Summary row pairs a step name (pstep) with its completed total (ptotstep). Two
        // visits each completed one blood sample, so Muestra Sangre shows 2 and Foto 0, across
        // five step names.
        Summary summary = next(tapRow(pickup, R.id.listSrvReportTool, 4), Summary.class);
        ListView rows = summary.findViewById(R.id.listSummary);
        Map<String, String> totals = new HashMap<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            totals.put(((TextView) row.findViewById(R.id.pstep)).getText().toString(),
                    ((TextView) row.findViewById(R.id.ptotstep)).getText().toString());
        }
        assertEquals(5, totals.size());
        assertEquals("2", totals.get("Muestra Sangre"));
        assertEquals("0", totals.get("Foto"));

        SummryMainActivity serviced = Robolectric.buildActivity(SummryMainActivity.class).setup().get();
        ExpandableListAdapter groups = ((ExpandableListView) serviced.findViewById(R.id.lvExp)).getExpandableListAdapter();
        Map<String, Integer> children = new HashMap<>();
        // Groups are keyed by control number: 101 holds its one completed step as a child, 102
        // none, and three patients appear in all.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            children.put(groups.getGroup(g).toString(), groups.getChildrenCount(g));
        }
        assertEquals(3, children.size());
        assertEquals(Integer.valueOf(1), children.get("101"));
        assertEquals(Integer.valueOf(0), children.get("102"));
        // button1 leads back to the Summary screen.
        serviced.findViewById(R.id.button1).performClick();
        started(serviced, Summary.class);
    }
}
