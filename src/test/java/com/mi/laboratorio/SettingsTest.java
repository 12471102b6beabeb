/*
 * Exercises the settings login reached from MainActivityApp's settings icon. login opens that
 * screen, fills the user and password fields and taps log in, leaving each test to check the
 * outcome. A good login finishes the screen and starts SettingActivateVisitApp, whose visit
 * spinner is filled later and then used to activate a visit. An empty user gets a field error, and
 * a wrong password gets a toast while the screen stays open.
 */
package com.mi.laboratorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.SettingActivateVisitApp;
import com.mi.laboratorio.Activities.SettingLoginApp;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingLoginApp login(String user, String password) {
        // A new host per call, so the intent read next is the one this click started.
        MainActivityApp host = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        host.findViewById(R.id.ivSetting).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        SettingLoginApp screen = Robolectric.buildActivity(SettingLoginApp.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editemail)).setText(user);
        ((EditText) screen.findViewById(R.id.editpwd)).setText(password);
        screen.findViewById(R.id.btnlogin).performClick();
        return screen;
    }

    @Test
    public void settingsLoginLeadsToActivatingAVisitOnTheServer() throws Exception {
        SettingLoginApp screen = login("ana", "ana123");
        FlowHelper.waitUntil("the login", screen::isFinishing);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        SettingActivateVisitApp activate = Robolectric.buildActivity(SettingActivateVisitApp.class, intent).setup().get();
        Spinner spinner = activate.findViewById(R.id.snrMainCategory);
        // The spinner's adapter is set only once the visit list has loaded, hence the wait before
        // counting its 3 entries.
        FlowHelper.waitUntil("the visit list", () -> spinner.getAdapter() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        // Visit 12 is active already: activating 13 would change what every later download in this JVM brings.
        int position = activate.visitNames.indexOf("Visita Oficinas Centro");
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        activate.findViewById(R.id.btnActivate).performClick();
        FlowHelper.waitUntil("the activation", () -> "Visit successfully activated".equals(ShadowToast.getTextOfLatestToast()));

        // Reads the records back after activation; only visit 12's record is asserted, and it must
        // still be active.
        JSONArray visits = FlowHelper.stubRecords("visits");
        for (int i = 0; i < visits.length(); i++) {
            if (visits.getJSONObject(i).getInt("LabCustomerVisitID") == 12) {
                assertEquals(true, visits.getJSONObject(i).getBoolean("Active"));
            }
        }
    }

    @Test
    public void emptyAndWrongSettingsLoginsStay() throws Exception {
        SettingLoginApp screen = login("", "x");
        // The empty user is rejected with an error on the field, which is readable straight after
        // the click without waiting.
        assertEquals("Please Enter UserID", ((EditText) screen.findViewById(R.id.editemail)).getError().toString());
        screen = login("ana", "bad");
        FlowHelper.waitUntil("the login answer", () -> "LogIn Fail".equals(ShadowToast.getTextOfLatestToast()));
        // The failed login starts no next screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
