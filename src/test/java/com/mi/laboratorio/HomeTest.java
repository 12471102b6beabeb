/*
 * Checks the Home menu. tapRow builds a new Home, clicks a row of its list, and returns the intent
 * that was started. Row 0 leads to the Tools screen with a non-empty list; row 1 leads to
 * MainActivityApp, whose six tabs are checked in order for the fragment each one shows.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Fragments.FragmentChooseVisit;
import com.mi.laboratorio.Fragments.FragmentLocalData;
import com.mi.laboratorio.Fragments.FragmentPayReport;
import com.mi.laboratorio.Fragments.FragmentStepReport;
import com.mi.laboratorio.Fragments.FragmentTransactions;
import com.mi.laboratorio.Fragments.FragmentWorkOrderPhoto;
import com.tools.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static Intent tapRow(int position) {
        // A new Home for each call, so getNextStartedActivity can only return the start caused by
        // this tap.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ListView list = home.findViewById(R.id.listSrvReportTool);
        shadowOf(list).performItemClick(position);
        // Idling runs the click handling posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void toolsRowOpensTheOldTools() {
        Intent intent = tapRow(0);
        assertEquals(Tools.class.getName(), intent.getComponent().getClassName());
        Tools tools = Robolectric.buildActivity(Tools.class, intent).setup().get();
        ListView list = tools.findViewById(R.id.listSrvReportTool);
        assertTrue(list.getAdapter().getCount() > 0);
    }

    @Test
    public void secondRowOpensTheHostWithItsSixFragments() {
        Intent intent = tapRow(1);
        assertEquals(MainActivityApp.class.getName(), intent.getComponent().getClassName());
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class, intent).setup().get();
        TabLayout tabs = host.findViewById(R.id.mainAppTabs);
        Class<?>[] expected = {FragmentChooseVisit.class, FragmentLocalData.class, FragmentPayReport.class,
                FragmentStepReport.class, FragmentWorkOrderPhoto.class, FragmentTransactions.class};
        assertEquals(expected.length, tabs.getTabCount());
        for (int i = 0; i < expected.length; i++) {
            tabs.getTabAt(i).select();
            // Idling commits the fragment switch, so the visible fragment is the one for the
            // selected tab.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = null;
            // The last visible fragment found wins. If none is visible, shown stays null and
            // getClass fails the test.
            for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    shown = fragment;
                }
            }
            assertEquals(expected[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
    }
}
