/*
 * Shows a summary screen of patients serviced. Each patient read from LabPatients becomes an
 * expandable group whose children are the visit steps that have Completed entries for that
 * patient, each with its count. onCreate builds the custom action bar and popup menu, then calls
 * prepareListData to fill headerList, srNoList and childMap before handing those same objects to
 * ExpandableListAdapter and expanding every group. The back button and the back key finish this
 * activity and start Summary, and the menu items handled in Option finish it and start their own
 * target screens.
 */
package info.androidhive.expandablelistview;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.tools.ChooseVisit;
import com.tools.CleareData;
import com.tools.Downloadlogin;
import com.tools.PatientList;
import com.tools.Summary;
import com.tools.Uploadlogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummryMainActivity extends Activity   implements ExpandableListAdapter.CardViewListner {

    public ExpandableListView expListView;
    public ExpandableListAdapter adapter;
    /**
     * Step lists keyed by control number; the adapter reads this same map.
     */
    public HashMap<String, List<explist>> childMap;
    public Button backButton;
    public SQLiteDatabase database;
    public Database_Helper dbHelper;
    /**
     * Group keys and their 1-based serial numbers, kept index-aligned for the adapter.
     */
    public List<String> headerList;
    public List<String> srNoList;
    public PopupMenu popupMenu;
    public TextView dateLabel;
    public SharedPreferences prefs;

    @SuppressLint("NewApi")
    private void Option() {

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu1:
                        try {
                            Intent i = new Intent(getApplicationContext(), Home.class);
                            finish();
                            startActivity(i);
                            // overridePendingTransition applies to the transition just requested,
                            // so it comes right after startActivity.
                            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        } catch (Exception e) {
                            // A failure to start the screen is reported to the user instead of
                            // leaving the menu callback as an exception.
                            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                        }
                        return true;
                    case R.id.menu2:
                        try {
                            Intent i = new Intent(getApplicationContext(), ChooseVisit.class);
                            finish();
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        } catch (Exception e) {
                            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                        }
                        return true;
                    case R.id.menu3:
                        try {
                            Intent i = new Intent(getApplicationContext(), Downloadlogin.class);
                            finish();
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        } catch (Exception e) {
                            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                        }
                        return true;
                    case R.id.menu4:
                        try {
                            Intent i = new Intent(getApplicationContext(), Uploadlogin.class);
                            finish();
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        } catch (Exception e) {
                            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                        }
                        return true;
                    case R.id.menu5:
                        try {
                            Intent i = new Intent(getApplicationContext(), CleareData.class);
                            finish();
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        } catch (Exception e) {
                            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                        }
                        return true;
                    case R.id.menu6:
                        // Unlike the other items, this one passes an Ftype extra of RESUMEN-CUADRE
                        // to PatientList and has no try block around it.
                        Intent i = new Intent(getApplicationContext(), PatientList.class);
                        finish();
                        Bundle extras=new Bundle();
                        extras.putString("Ftype", "RESUMEN-CUADRE");
                        i.putExtras(extras);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    // Unknown items are still reported as handled.
                    default:
                        return true;
                }
            }
        });
    }
    /**
     * Static entry point used by the back button's click handler; it only runs backevent on the
     * given activity.
     */
    public static void navigateBack(SummryMainActivity summaryActivity)
    {
        summaryActivity.backevent();
    }

    /**
     * Finishes this activity and starts Summary, using a left-to-right slide that mirrors the
     * forward menu transitions.
     */
    private void backevent() {
        Intent intent=new Intent(getApplicationContext(),Summary.class);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        // The collections are created before the try so the adapter built afterward gets empty,
        // non-null collections even if the queries fail.
        headerList = new ArrayList<String>();
        srNoList=new ArrayList<String>();
        childMap = new HashMap<String, List<explist>>();
        try {
            database =dbHelper.getReadableDatabase();
            // Returns one row per distinct name and control number pair, and column 1, the control
            // number, becomes the group key. A control number listed under two different names
            // yields two headers sharing one key, and the second step list replaces the first in
            // childMap.
            String patientQuery="SELECT distinct FirstName1 || FirstName2 || ' ' || LastName1 || LastName2 AS Name,ControlNumber from LabPatients  ";
            Cursor dataCursor = database.rawQuery(patientQuery, null);

            headerList = new ArrayList<String>();
            srNoList=new ArrayList<String>();
            int serialNumber = 0;
            if (dataCursor.getCount() > 0) {
                if (dataCursor.moveToFirst()) {
                    try {
                        do {
                            database =dbHelper.getReadableDatabase();
                            // Counts Completed rows per step for this control number, joins that
                            // count back to the step rows by name, and orders the result by
                            // Sequence. The inner join keeps only steps with at least one
                            // Completed row for this patient, so a patient with none still gets a
                            // header, with an empty list. For example, three Completed rows for
                            // one step give that step an Ab of 3.
                            String stepQuery="Select Distinct P.Stepname,Case When L.Tot Is Null Then 0 Else L.Tot End AS Ab From LabCustomerVisitSteps   AS P Inner Join (SELECT StepName,Count(Status) AS Tot ,ControlNumber FROM LabCustomerVisitSteps  Where Status='Completed' AND ControlNumber=? Group By StepName,ControlNumber ) AS L On P.StepName=L.StepName Order By P.Sequence";
                            Cursor stepCursor = database.rawQuery(stepQuery, new String[]{dataCursor.getString(1)});
                            ArrayList<explist> steps = new ArrayList<explist>();
                            if (stepCursor.getCount() > 0) {
                                if (stepCursor.moveToFirst()) {
                                    // set values

                                    do {
                                        explist step = new explist();
                                        step.setStepname(stepCursor.getString(0));
                                        // getString on the integer count returns its text, so ab
                                        // holds for example "3"; the adapter displays only the
                                        // step name.
                                        step.setAB(stepCursor.getString(1));
                                        // add the items in array
                                        steps.add(step);

                                    } while (stepCursor.moveToNext());
                                }
                            }
                            // adding header and childs to list; the header is added only with its
                            // child entry, so a failed step query leaves no header without children
                            childMap.put(dataCursor.getString(1), steps);
                            headerList.add(dataCursor.getString(1));
                            // Serials count from 1 in cursor order, so each one equals its
                            // header's index plus one.
                            serialNumber=serialNumber+1;
                            srNoList.add(String.valueOf(serialNumber));
                        } while (dataCursor.moveToNext());

                    } catch (Exception ex) {
                        // An error inside the loop stops reading further patients but keeps those
                        // already added, because the lists and the map are filled one patient at a
                        // time.
                        Log.e("Downloaddata", ex.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            // Failures outside the loop, such as opening the database or running the patient
            // query, are logged and shown to the user, and the screen then shows whatever the
            // lists already hold.
            Log.e("child", e.getMessage().toString());
            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
        }
    }
    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the back button.
        backevent();
    }
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exmain);
        // Get Shared Preferences
        prefs = getSharedPreferences("LB", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // get databse
        dbHelper = new Database_Helper(getApplicationContext());
        // Hides the title and home icon and shows the inflated header layout as the action bar's
        // custom view.
        ActionBar actionBar = getActionBar();
        LayoutInflater actionBarLayout = LayoutInflater.from(this);
        View customHeader = actionBarLayout.inflate(R.layout.header, null);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(customHeader);
        actionBar.setDisplayShowCustomEnabled(true);
        ImageButton optionbtn=(ImageButton) findViewById(R.id.imageButton);
        // The popup is anchored to the option button and filled from R.menu.main; the button click
        // only shows it, and item handling comes from Option.
        popupMenu = new PopupMenu(this, optionbtn);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.main, popupMenu.getMenu());
        dateLabel = (TextView) findViewById(R.id.data);
        dateLabel.setText("Patients Serviced");
        optionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        backButton = (Button)findViewById(R.id.button1);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                navigateBack(SummryMainActivity.this);
            }
        });
        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        // Removing the group indicator leaves the up and down arrows drawn by the adapter as the
        // only sign of expand state.
        expListView.setGroupIndicator(null);
        // preparing list data
        prepareListData();
        // The adapter keeps the collections that prepareListData has just built, so they must be
        // prepared before this line.
        adapter = new ExpandableListAdapter(SummryMainActivity.this,headerList,childMap,srNoList,this);
        // setting list adapter
        expListView.setAdapter(adapter);
        // expand every group
        int groupCount = adapter.getGroupCount();
        // Groups start expanded; with three patients this calls expandGroup for positions 0, 1 and
        // 2.
        for (int i = 0; i < groupCount; i++) {
            expListView.expandGroup(i);
        }
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the click to the list, which toggles the group open or
                // closed.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });
    }

    @Override
    public void onItemAddedListner(View v, explist step, String which) {

    }
}
