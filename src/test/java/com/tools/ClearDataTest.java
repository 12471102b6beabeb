/*
 * Drives the screen that clears phone data, which is opened from samplepickup's fourth row. Its
 * message depends on whether the stored rows still wait for upload, and its two buttons either
 * empty the eight visit tables or leave them as they are. Each test seeds rows first, then checks
 * the shown text, the row total over TABLES, the toast and the screen started next.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.laboratorio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearDataTest {

    /**
     * These are the tables whose rows rows() adds up, and the clear must empty every one of them
     * for the first test to see 0.
     */
    static final String[] TABLES = {"LabCustomerVisits", "LabCustomerVisitsToService", "LabCustomerServicesToCSSteps",
            "LabPatients", "LabCustomerVisitSteps", "PatientPhoto", "PatientDocumentIDPicture", "PatientPayments"};

    /**
     * Adds the Select Count(*) of each table into one figure, so a single assertion covers them
     * all; for example, one visit row plus one payment row gives 2.
     */
    static int rows() {
        int total = 0;
        for (String table : TABLES) {
            total += PickupFlow.count("Select Count(*) From " + table);
        }
        return total;
    }

    static CleareData openFromSamplepickup() {
        samplepickup pickup = Robolectric.buildActivity(samplepickup.class).setup().get();
        // Position 3 is the fourth row; idling the main looper lets the click handler run before
        // the started intent is read.
        shadowOf((ListView) pickup.findViewById(R.id.listSrvReportTool)).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(pickup).getNextStartedActivity();
        assertEquals(CleareData.class.getName(), intent.getComponent().getClassName());
        // Builds CleareData from the very intent samplepickup sent, so whatever extras it carries
        // reach the screen.
        return Robolectric.buildActivity(CleareData.class, intent).setup().get();
    }

    @Test
    public void clearingEmptiesEveryVisitTableAndReturnsToSamplepickup() {
        UploadTest.visitWithPatient(101, "MARIA");
        UploadTest.insert("PatientPayments", "ID", 1, "PatientID", 501, "Amount", "10", "ControlNumber", 101);
        UploadTest.insert("PatientPhoto", "PatientPhotoID", 1, "PatientID", 501, "PatientPhoto", "/x.jpg", "Uploaded", "True");
        CleareData screen = openFromSamplepickup();
        assertEquals("Limpiar Info. del Celular", ((TextView) screen.findViewById(R.id.data)).getText().toString());
        // The payment row here has no Uploaded value, and the screen shows PENDING_MESSAGE rather
        // than CLEAR_MESSAGE.
        assertEquals(CleareData.PENDING_MESSAGE, ((TextView) screen.findViewById(R.id.confirmMessage)).getText().toString());

        screen.findViewById(R.id.confirmButton).performClick();
        // The deletion, the toast and the screen change are only seen once the main looper is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows());
        assertEquals(CleareData.CLEARED_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals(samplepickup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeepsTheDataThatIsAllUploaded() {
        UploadTest.insert("LabCustomerVisits", "CustomerVisitName", "Visita Planta Norte");
        UploadTest.insert("PatientPayments", "ID", 1, "PatientID", 501, "Amount", "10", "Uploaded", "True");
        CleareData screen = openFromSamplepickup();
        // With the payment marked Uploaded and the only other row a visit, the screen shows
        // CLEAR_MESSAGE.
        assertEquals(CleareData.CLEAR_MESSAGE, ((TextView) screen.findViewById(R.id.confirmMessage)).getText().toString());

        screen.findViewById(R.id.button1).performClick();
        // button1 deletes nothing: the visit row and the payment row are still both counted.
        assertEquals(2, rows());
        assertEquals(samplepickup.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
