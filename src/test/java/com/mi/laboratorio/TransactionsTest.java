/*
 * Checks the transactions tab of MainActivityApp. transactionsTab opens the host, selects tab 5
 * and returns the view of the fragment that is visible; the tests then read the rows of its list.
 * One test runs after a download by the seeded user, the other with no user signed in. The second
 * test also removes the active network to show that try-again then gives the page-error panel and
 * not the no-data panel.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Adaptors.FragmentTransactionsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /** The transactions tab's view (the visit list uses the same layout, so its ids repeat). */
    private static View transactionsTab() {
        // Only the visible fragment is the selected tab's, and the other fragments share its ids,
        // so a search across the whole host could land in the visit list.
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        host.tabLayout.getTabAt(5).select();
        // Idling lets the tab switch's fragment transaction run, so the fragment is visible before
        // it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView();
            }
        }
        // Gives null when no fragment is visible; the callers then fail on their first
        // findViewById.
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theSignedInUsersTransactionsAreListed() throws Exception {
        DownloadAppTest.downloadAsAna();

        View tab = transactionsTab();
        RecyclerView list = tab.findViewById(R.id.rvTournamentList);
        // The rows arrive after the fetch, so the test waits until three child views are laid out.
        FlowHelper.waitUntil("the transactions", () -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("Pago de visita Planta Norte", text(first, R.id.tvTitle));
        assertEquals("02/05/2024 09:15 AM", text(first, R.id.tvTime));
        // A time just after noon shows as PM.
        FragmentTransactionsAdapter rows = (FragmentTransactionsAdapter) list.getAdapter();
        // Rewrites the first item's CreatedTime in the adapter's own list and binds it into a
        // fresh holder, so the time format is checked without new server data; 12:30 is after
        // noon, so it must read 12:30 PM.
        rows.llTransactionsList.get(0).put("CreatedTime", "2024-05-02 12:30:00");
        RecyclerView.ViewHolder noon = rows.onCreateViewHolder(list, 0);
        rows.onBindViewHolder(noon, 0);
        assertEquals("02/05/2024 12:30 PM", text(noon.itemView, R.id.tvTime));
        // A credit shows with a plus sign, and a debit, as in the second row, with a minus sign.
        assertEquals("+₹450.00", text(first, R.id.tvAmt));
        assertEquals("CREDIT", text(first, R.id.tvTransType));
        assertEquals("-₹75.00", text(list.getChildAt(1), R.id.tvAmt));
        assertEquals("DEBIT", text(list.getChildAt(1), R.id.tvTransType));
        // Once rows are present, the no-data panel stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.linear_layout_no_data).getVisibility());
    }

    @Test
    public void noUserShowsTheNoDataPanelAndNoNetworkItsOwn() throws Exception {
        View tab = transactionsTab();
        View noData = tab.findViewById(R.id.linear_layout_no_data);
        // With no signed-in user, the fetch ends on the no-data panel, and the list is hidden.
        FlowHelper.waitUntil("the no-data panel", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals("Unknown user or token", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tab.findViewById(R.id.rvTournamentList).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline, so try-again shows the
        // page-error panel and hides the no-data one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tab.findViewById(R.id.btn_try_again).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
    }
}
