/*
 * Tests the local-data tab. localDataTab builds a new host on tab 1, and background reads which
 * drawable each card was given. Card colours and a notice reflect whether the phone is empty,
 * holds downloaded visits, or has an unsent payment. With unsent data, the Download and Clear
 * cards first show a dialog, and its Continue button leads on to the chosen screen. The list rows
 * open the download, upload and clear screens with the row title as Ftype. Clearing removes every
 * listed table's rows and returns the cards to their empty-phone state.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.CleareDataApp;
import com.mi.laboratorio.Activities.DownloadLoginApp;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.UploadLoginApp;
import com.tools.CleareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private static MainActivityApp localDataTab() {
        // A new host reads the database as it stands when built, so the tests build another one
        // after changing the data.
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        host.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static int background(MainActivityApp host, int id) {
        // getCreatedFromResId gives the resource id the background drawable was inflated from, so
        // comparing ids checks which colour state a card shows.
        return shadowOf(host.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps a card, answers Continue if the pending-upload dialog comes up, and gives the screen started. */
    private static String tapCard(MainActivityApp host, int card, boolean expectDialog) {
        host.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (expectDialog) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(true, dialog.isShowing());
            // The positive button is Continue; idling lets the screen start afterwards.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The card's start is read from the for-result queue, and only its class name is returned.
        return shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void cardsShowWhatToDoNextAndPendingUploadLeadsOnToTheChosenScreen() throws Exception {
        MainActivityApp host = localDataTab();
        // On an empty phone, Download is green and Submit is white.
        assertEquals(R.drawable.btn_green, background(host, R.id.llDownload));
        assertEquals(R.drawable.btn_white_click, background(host, R.id.llSubmit));
        assertEquals(DownloadLoginApp.class.getName(), tapCard(host, R.id.cvDownload, false));

        // Downloaded visits plus one payment row make the upload pending.
        DownloadAppTest.downloadAsAna();
        ContentValues payment = new ContentValues();
        payment.put("PatientID", 501);
        payment.put("Amount", "10");
        new Database_Helper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("PatientPayments", null, payment);

        host = localDataTab();
        TextView notice = host.findViewById(R.id.tvNotification);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Upload is pending. Please process upload first before download/delete the data.", notice.getText().toString());
        assertEquals(R.drawable.btn_green, background(host, R.id.llSubmit));
        // With an upload pending, Submit turns green and Clear turns red.
        assertEquals(R.drawable.btn_red, background(host, R.id.llClear));
        assertEquals(DownloadLoginApp.class.getName(), tapCard(host, R.id.cvDownload, true));
        assertEquals(CleareDataApp.class.getName(), tapCard(host, R.id.cvClear, true));
    }

    @Test
    public void theListRowsOpenDownloadUploadAndClear() {
        MainActivityApp host = localDataTab();
        RecyclerView rows = host.findViewById(R.id.rvDataList);
        String[] screens = {DownloadLoginApp.class.getName(), UploadLoginApp.class.getName(), CleareDataApp.class.getName()};
        assertEquals(screens.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // Scrolling and idling bind the row, because findViewHolderForAdapterPosition gives
            // null for a position that is not bound.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            row.findViewById(R.id.cvTournamentList).performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
            // Each row sends its own title as the Ftype extra.
            assertEquals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString(), started.getStringExtra("Ftype"));
        }
    }

    @Test
    public void clearEmptiesThePhoneAfterSayingWhatIsUnsent() throws Exception {
        DownloadAppTest.downloadAsAna();
        Database_Helper db = new Database_Helper(RuntimeEnvironment.getApplication());
        ContentValues payment = new ContentValues();
        payment.put("PatientID", 501);
        payment.put("Amount", "10");
        db.getWritableDatabase().insert("PatientPayments", null, payment);

        CleareDataApp clear = Robolectric.buildActivity(CleareDataApp.class, new Intent()).setup().get();
        // The clear screen warns with CleareData.PENDING_MESSAGE because a payment row is unsent.
        assertEquals(CleareData.PENDING_MESSAGE, ((TextView) clear.findViewById(R.id.confirmMessage)).getText().toString());
        ((Button) clear.findViewById(R.id.confirmButton)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(clear).getResultCode());
        // Every table is checked by name, so a failure names the table that still has rows,
        // including the unsent payment.
        for (String table : new String[]{"LabCustomerVisits", "LabPatients", "LabCustomerVisitSteps", "PatientPayments",
                "LabCustomerMobileProducts"}) {
            assertEquals(table, 0, db.GetCode("Select Count(*) From " + table));
        }

        MainActivityApp host = localDataTab();
        // After clearing, the Download card is green again, as on a new phone.
        assertEquals(R.drawable.btn_green, background(host, R.id.llDownload));
    }
}
