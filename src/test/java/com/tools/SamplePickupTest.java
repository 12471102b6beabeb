/*
 * Checks samplepickup's navigation: how it is reached from Home and Tools, which screen each of
 * its five rows and six popup menu items starts, where back and button1 go, and that the upload
 * row is refused while steps are only partly uploaded. Each check taps or clicks, drains the main
 * looper through PickupFlow, and compares the class name of the started intent.
 */
package com.tools;

import static com.tools.PickupFlow.count;
import static com.tools.PickupFlow.next;
import static com.tools.PickupFlow.started;
import static com.tools.PickupFlow.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SamplePickupTest {

    @Test
    public void homeToolsOpensSamplepickupWhoseFiveRowsOpenTheirScreens() {
        // Row 0 on Home opens Tools, and row 0 on Tools opens samplepickup.
        Home home = tapRow(Robolectric.buildActivity(Home.class).setup().get(), R.id.listSrvReportTool, 0);
        Tools tools = tapRow(next(home, Tools.class), R.id.listSrvReportTool, 0);
        samplepickup pickup = next(tools, samplepickup.class);
        assertEquals("Recoger Muestras", ((TextView) pickup.findViewById(R.id.data)).getText().toString());

        Class<?>[] targets = {ChooseVisit.class, Downloadlogin.class, Uploadlogin.class, CleareData.class, Summary.class};
        // The list has exactly as many rows as targets, so row i must open targets[i].
        assertEquals(targets.length, ((ListView) pickup.findViewById(R.id.listSrvReportTool)).getAdapter().getCount());
        for (int i = 0; i < targets.length; i++) {
            // started takes each intent off the queue, so the next tap's intent is read fresh.
            started(tapRow(pickup, R.id.listSrvReportTool, i), targets[i]);
        }
    }

    @Test
    public void popupMenuAndBackGoWhereTheCodeSays() {
        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        int[] items = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6};
        Class<?>[] targets = {Home.class, ChooseVisit.class, Downloadlogin.class, Uploadlogin.class,
                CleareData.class, PatientList.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the item's handler just as a tap on the menu would.
            pickup.menu.getMenu().performIdentifierAction(items[i], 0);
            Intent intent = started(pickup, targets[i]);
            // Only the sixth item, which opens PatientList, passes Ftype, with the value Recoger
            // Muestras.
            if (i == 5) {
                assertEquals("Recoger Muestras", intent.getStringExtra("Ftype"));
            }
        }
        // Back and button1 both return to Tools.
        pickup.onBackPressed();
        started(pickup, Tools.class);
        pickup.findViewById(R.id.button1).performClick();
        started(pickup, Tools.class);
    }

    /** Upload is refused while some steps are uploaded and others are not yet; the row is green then. */
    @Test
    public void uploadRowIsRefusedWhileUploadedAndUnsentStepsAreMixed() throws Exception {
        PickupFlow.download();
        // What a partial upload leaves: one step marked as sent, the others not.
        PickupFlow.db().getWritableDatabase().execSQL(
                "update LabCustomerVisitSteps set Uploaded='True' where ControlNumber=101 and StepName='Foto'");
        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        ListView list = pickup.findViewById(R.id.listSrvReportTool);
        // Draining lets the list lay out and colour its rows before child 2 is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2, the upload entry, takes the colour of R.drawable.green while uploaded and unsent
        // steps are mixed.
        assertEquals(pickup.getResources().getColor(R.drawable.green),
                ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        tapRow(pickup, R.id.listSrvReportTool, 2);
        // The tap is refused with this toast, spelled as the code spells it, and nothing is
        // started.
        assertEquals("Please Frist Clear Data", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pickup).getNextStartedActivity());

        // Once every step is sent, the upload opens again.
        PickupFlow.db().getWritableDatabase().execSQL("update LabCustomerVisitSteps set Uploaded='True'");
        // Once no step is left with Uploaded NULL, row 2 opens Uploadlogin again.
        assertEquals(0, count("Select Count(*) From LabCustomerVisitSteps Where Uploaded Is Null"));
        started(tapRow(pickup, R.id.listSrvReportTool, 2), Uploadlogin.class);
    }
}
