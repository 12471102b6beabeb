/*
 * Launcher list with two rows, built from maps in a SimpleAdapter. The click handler reads the
 * row's "b" value to choose Tools or MainActivityApp, then finishes this screen and starts the
 * next with a slide. The header inflated into the action bar supplies the title text, a hidden
 * menu button, and button1, which only finishes Home.
 */
package com.mi.laboratorio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mi.laboratorio.Activities.MainActivityApp;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: two rows, the old tools menu and the newer screens hosted by MainActivityApp.
 * Built like Tools: the header in the action bar and the tools list with toollistsub rows.
 */
public class Home extends Activity {

    public ListView listView;
    public List<Map<String, String>> items;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools);

        // This is the framework action bar of Activity, not the AppCompat one; it is null if the
        // theme has none.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Inflated with no parent, so layout params from the header's root element are not
        // applied.
        @SuppressLint("InflateParams") View header = LayoutInflater.from(this).inflate(R.layout.header, null);
        actionBar.setCustomView(header);
        // setCustomView must run before the findViewById calls below, which reach the header's
        // views through the window.
        actionBar.setDisplayShowCustomEnabled(true);
        // Home is the top of the app: its header has no menu to offer, as in Wo1.
        findViewById(R.id.imageButton).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.data)).setText("Inicio");
        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen; nothing else is started.
                finish();
            }
        });

        // "a" is the label, "b" the row's selector, "c" the drawable id as a decimal string.
        items = new ArrayList<Map<String, String>>();
        Map<String, String> tools = new HashMap<String, String>();
        tools.put("a", "Herramientas");
        tools.put("b", "1");
        // The id is stored as text because SimpleAdapter fills an ImageView from a String by
        // reading it as a resource id.
        tools.put("c", Integer.toString(R.drawable.tools));
        items.add(tools);
        Map<String, String> app = new HashMap<String, String>();
        app.put("a", "Visitas y Reportes");
        app.put("b", "2");
        app.put("c", Integer.toString(R.drawable.sch1));
        items.add(app);

        listView = (ListView) findViewById(R.id.listSrvReportTool);
        // Only "a" and "c" are bound to views; "b" stays in the map for the click handler.
        listView.setAdapter(new SimpleAdapter(this, items, R.layout.toollistsub,
                new String[]{"a", "c"}, new int[]{R.id.Pt1, R.id.imageView1}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Any value other than "1" opens MainActivityApp, so a third row would need its
                // own branch here.
                if (items.get(position).get("b").equals("1")) {
                    intent = new Intent(getApplicationContext(), Tools.class);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivityApp.class);
                }
                // As in Tools: this screen closes, and the next one comes back here on Back.
                finish();
                startActivity(intent);
                // The right-to-left slide mirrors the left-to-right slide MainActivityApp uses
                // when it returns here.
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
            }
        });
    }
}
