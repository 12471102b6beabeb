/*
 * Opens VisitePageApp for one visit and checks its three-row menu. Tapping each row's card must
 * start the scan, patient search or new-patient screen, and must pass the same Ftype extra on. The
 * PatientListAppFlow helpers count the rows, find a row by its title and let the main thread
 * settle after each tap.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.row;
import static com.mi.laboratorio.PatientListAppFlow.rows;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mi.laboratorio.Activities.VisitePageApp;
import com.tools.BarcodeScan;
import com.tools.CreatePatient;
import com.tools.PatientList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitPageAppTest {

    @Test
    public void theVisitPageOffersScanSearchAndNewPatient() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitePageApp.class);
        intent.putExtra("Ftype", PatientListAppFlow.NORTE);
        VisitePageApp page = Robolectric.buildActivity(VisitePageApp.class, intent).setup().get();
        assertEquals(3, rows(page.rvDataList));
        String[] titles = {"Escanear Etiqueta de Paciente", "Buscar Paciente en BDatos", "Ingresar Datos del Paciente"};
        Class<?>[] screens = {BarcodeScan.class, PatientList.class, CreatePatient.class};
        for (int i = 0; i < titles.length; i++) {
            // The tap goes to the card view inside the row that is found by its title.
            row(page.rvDataList, R.id.tvTitle, titles[i]).findViewById(R.id.cvTournamentList).performClick();
            settle();
            // getNextStartedActivity removes each intent it returns, so every pass of the loop
            // reads only the one its own tap started.
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(PatientListAppFlow.NORTE, started.getStringExtra("Ftype"));
        }
    }
}
