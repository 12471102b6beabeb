/*
 * Shows a screen whose toolbar title comes from the "Ftype" intent extra, above a single-column
 * vertical RecyclerView listing fixed menu entries stored as JSONObjects. onCreate sets up the
 * toolbar, then creates the adapter over the menuItems list, then calls Createmenu. Createmenu
 * appends entries to that same list, so adding to it is how rows appear once the adapter is
 * notified. Any exception thrown after the layout is set is passed to AppHelper.reportError, and
 * the setup steps after it are skipped.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Adaptors.FragmentVisitPageAdapter;
import com.mi.laboratorio.R;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitePageApp extends AppCompatActivity {

    public Toolbar toolbar;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView rvDataList;
    public LinkedList<JSONObject> menuItems = new LinkedList<>();
    public FragmentVisitPageAdapter adapter;

    /**
     * Holds a single drawable id, and every menu entry reuses index 0 of it.
     */
    public static int prgmImages [] = {
            R.drawable.p1};




    /**
     * Each entry stores its label under "a", a type code as a string under "b", and a drawable
     * resource id as a decimal string under "c". This method must run after onCreate has created
     * adapter, because it calls notifyDataSetChanged on it.
     */
    private void Createmenu() {
        try {

            JSONObject item = new JSONObject();
            item.put("a", "Escanear Etiqueta de Paciente");
            item.put("b", "1");
            item.put("c", Integer.toString(prgmImages[0]));
            menuItems.add(item);

            item = new JSONObject();
            item.put("a", "Buscar Paciente en BDatos");
            item.put("b", "2");
            item.put("c", Integer.toString(prgmImages[0]));
            menuItems.add(item);

            item = new JSONObject();
            item.put("a", "Ingresar Datos del Paciente");
            item.put("b", "3");
            item.put("c", Integer.toString(prgmImages[0]));
            menuItems.add(item);

            // Runs once, after all three adds, because the adapter shares this list and redraws
            // everything from it on notification.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitpage_app);
        try{
            Bundle extras = getIntent().getExtras();

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Both the extras bundle and its "Ftype" string must be present. Otherwise the
            // exception jumps to the catch block, and the list below is never set up.
            getSupportActionBar().setTitle(extras.getString("Ftype").toString());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            rvDataList = (RecyclerView) findViewById(R.id.rvDataList);
            // A span count of 1 makes the grid act as a plain vertical single-column list.
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
            rvDataList.setLayoutManager(gridLayoutManager);

            adapter = new FragmentVisitPageAdapter(VisitePageApp.this,menuItems);
            rvDataList.setAdapter(adapter);
            // Each call appends three more entries to menuItems, and onCreate calls it once for
            // each creation of the activity.
            Createmenu();

        }catch (Exception ex){
            AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the normal back behaviour first, then still returns the superclass result for the
        // up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
