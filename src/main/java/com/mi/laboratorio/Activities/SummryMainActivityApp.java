/*
 * Shows each distinct patient name and control number from LabPatients as an expandable group.
 * Each group's children are visit steps with their count of Completed rows, and a search box
 * filters the list. On create, an AsyncTask shows a blocking progress dialog and clears
 * patientList. It then fills the list on a worker thread through prepareListData, and on the UI
 * thread sorts it, builds the adapter and expands all groups. The search view is created in
 * onCreateOptionsMenu and drives the adapter's filter, and both back and up first collapse an open
 * search.
 */
package com.mi.laboratorio.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.mi.laboratorio.Adaptors.ExpandableLinkedListAppAdapter;
import com.mi.laboratorio.Adaptors.ExpandableListAppAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import info.androidhive.expandablelistview.explist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummryMainActivityApp extends AppCompatActivity implements ExpandableListAppAdapter.CardViewListner {

    public SharedPreferences prefs;
    public Toolbar toolbar;
    public SearchView searchView;
    public ExpandableListView listView;
    public ExpandableLinkedListAppAdapter adapter;
    /**
     * Each entry has "name", "id" (the ControlNumber) and "child", which is an array of {cname,
     * ccnt} step objects.
     */
    public LinkedList<JSONObject> patientList = new LinkedList<>();
    public SQLiteDatabase database;
    public Database_Helper dbHelper;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        prefs = getSharedPreferences("LB", MODE_PRIVATE);
        prefs.edit();
        dbHelper = new Database_Helper(getApplicationContext());
        new UtilityClass(this);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Patients Serviced");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        listView = (ExpandableListView)findViewById(R.id.lvExp);

        // Hides the default expand arrow. The data load that follows is asynchronous, so the
        // adapter exists only after onPostExecute.
        listView.setGroupIndicator(null);
        // Load the list data in the background
        new loadUserData().execute();

        // Listview Group click listener

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list handle the click itself, which toggles the group
                // open or closed.
                return false;
            }
        });

        // Listview Group expanded listener
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {


            @Override
            public void onGroupCollapse(int groupPosition) {


            }
        });

        // Listview on child click listener
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling, so nothing
                // else happens.
                return false;
            }
        });

    }

    /*
     * Expanding the expandable list
     */
    private void expandAll() {
        // Repeats the expansion loop also run at the end of onPostExecute.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Static entry point the AsyncTask uses to run prepareListData on its worker thread.
     */
    public static void reloadListData(SummryMainActivityApp activity)
    {
        activity.prepareListData();
    }

    /*
     * Preparing the list data 
     */
    private void prepareListData() 
    {
        // Appends one JSON object per patient row to patientList; it does not clear the list
        // first, since onPreExecute already does that.
        Cursor aCursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            // SQLite's || yields NULL if any part is NULL. Otherwise parts join with one space
            // between the first-name and last-name pairs, so "A", "B", "C", "D" become "AB CD".
            String query = "SELECT distinct FirstName1 || FirstName2 || ' ' || LastName1 || LastName2 AS Name,ControlNumber from LabPatients";
            aCursor = database.rawQuery(query,null);
            if (aCursor.getCount() > 0) {
                while (aCursor.moveToNext()) {
                    JSONObject patient = new JSONObject();
                    JSONArray steps = new JSONArray();
                    patient.put("name", aCursor.getString(0));
                    patient.put("id", aCursor.getString(1));
                    // The subquery counts Completed rows per step for this control number. The
                    // inner join keeps only steps that have such rows, and results are ordered by
                    // the steps' Sequence.
                    String query2= "Select Distinct P.Stepname,Case When L.Tot Is Null Then 0 Else L.Tot End AS Ab From LabCustomerVisitSteps  "+
                            " AS P Inner Join (SELECT StepName,Count(Status) AS Tot ,ControlNumber FROM LabCustomerVisitSteps "+
                            " Where Status='Completed' AND ControlNumber=? Group By StepName,ControlNumber ) AS L On P.StepName=L.StepName Order By P.Sequence";
                    // Binds the query to the current patient's ControlNumber, read from the outer
                    // cursor's second column.
                    Cursor aCursor1 = database.rawQuery(query2,new String[]{aCursor.getString(1)});
                    List<explist> childSteps = new ArrayList<>();
                    try{
                        if (aCursor1.getCount() > 0) {
                            while (aCursor1.moveToNext()) {

                                explist step=new explist();

                                step.setStepname(aCursor1.getString(0));
                                step.setAB(aCursor1.getString(1));
                                childSteps.add(step);

                                JSONObject json = new JSONObject();
                                json.put("cname", aCursor1.getString(0));
                                json.put("ccnt", aCursor1.getString(1));
                                steps.put(json);

                            }
                        }
                    }
                    catch(Exception e){
                        // A failure while reading one patient's steps is logged, and that patient
                        // keeps only the steps read so far. The finally always closes the inner
                        // cursor.
                        Log.e("Downloaddata",e.getMessage());                        
                    }
                    finally
                    {
                        aCursor1.close();
                    }
                    // The patient is added even when it has no steps, with an empty child array.
                    patient.put("child",steps );
                    patientList.add(patient);


                }
            }
            database.close();
        } catch (Exception e) {
            Log.e("child",e.getMessage().toString());
            Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
        }
        finally {
            aCursor.close();
        }

    }

    @Override
    public void onBackPressed() {
        // While the search field is expanded, back only collapses it and stays on this screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_report, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Get the SearchView and set the searchable configuration
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Without a maximum width the search view would stop short of filling the toolbar when
        // expanded.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);

                // Returning false leaves SearchView's default submit handling in place after the
                // filter is applied.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering on each keystroke keeps the list in step with the typed text.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same path as back, including collapsing an open
        // search.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onItemAddedListner(View view, explist item, String msg) {

    }

    /**
     * Loads patientList off the UI thread. The list is cleared before the load and only shown,
     * through a new adapter, after the load finishes.
     */
    public class loadUserData extends AsyncTask<Void, Void, Void> {
        public ProgressDialog pDialog;


        @Override
        public void onPreExecute() {
            // Showing progress dialog
            pDialog = new ProgressDialog(SummryMainActivityApp.this);

            pDialog.setMessage("Please wait...");
            pDialog.setTitle("Loading");
            pDialog.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            // Clearing first keeps a repeated load from appending duplicate patients.
            patientList.clear();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                reloadListData(SummryMainActivityApp.this);
            } catch (Exception e) {
                // Any failure escaping the load is only logged, and onPostExecute still shows
                // whatever was collected.
                Log.e("Downloaddata",e.getMessage());     
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Sorts by id as strings, so "10" comes before "9". optString gives "" for a missing
            // id, which sorts first.
            Collections.sort(patientList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    return (lhs.optString("id").compareTo(rhs.optString("id")));
                }
            });
            // The adapter is built only now, after sorting, so the search filter works only once
            // this has run.
            adapter = new ExpandableLinkedListAppAdapter(SummryMainActivityApp.this, patientList);
            listView.setAdapter(adapter);
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                listView.expandGroup(i);
            }
        }
    }
}
