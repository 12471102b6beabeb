/*
 * Shows the patients of one lab visit (the "Ftype" extra) in a searchable list, and opens a
 * patient from a scanned numeric code or starts a new one. Each time the activity resumes,
 * LoadPatientData rebuilds patientData from SQLite and setStepData turns each patient's joined
 * step names and statuses into flags. It then re-runs the adapter's filter. Every filter string is
 * a "1" or "0" for the showAll flag followed by the current search text, so the toggle label, the
 * search box and the reload must all build it the same way. A scan goes from onActivityResult
 * through GetPatientInfo to CreateMain.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mi.laboratorio.Adaptors.FragmentPatientListAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientListApp extends AppCompatActivity {

    /**
     * Visit name from the "Ftype" extra. It is the filter for every query here and the title of
     * the toolbar.
     */
    public String formType = "";
    public Toolbar toolbar;
    public  RecyclerView rvDataList;
    public IntentIntegrator qrScan;
    public Database_Helper databaseHelper;
    public SQLiteDatabase database;
    public UtilityClass utility;
    public FragmentPatientListAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    /**
     * The same list object is handed to the adapter in onCreate. LoadPatientData clears and
     * refills it in place rather than replacing it, so the adapter keeps seeing current rows.
     */
    public LinkedList<JSONObject> patientData = new LinkedList<>();
    public SearchView searchView;
    public TextView selectText,noDataText;
    /**
     * Selects which filter prefix is sent: "1" when true, "0" when false.
     */
    public boolean showAll = false;
    public String labVisitId = "";

    /**
     * Opens PatientInfoApp for a scanned patient. patientCode is the scanned patient code, which
     * is sent as "Pcode".
     */
    private void CreateMain(String patientCode)
    {
        // Looks up the control number for this visit and patient, then passes it on with the visit
        // name and visit ID.
        String controlNumberQuery;
        int controlNumber=0;
        // formType is escaped, but patientCode is appended as raw SQL, so it must be plain numeric
        // text. The only caller passes text that already parsed with Integer.valueOf.
        controlNumberQuery="Select ControlNumber From LabPatients Where CustomerVisitName="+DatabaseUtils.sqlEscapeString(formType)+" AND PatientID="+patientCode+"";
        controlNumber=databaseHelper.GetCode(controlNumberQuery);
        Intent i = new Intent(getApplicationContext(), PatientInfoApp.class);
        Bundle bundle1 = new Bundle();
        bundle1.putString("Ftype", formType);
        bundle1.putString("Pcode", patientCode);
        bundle1.putString("ControlNumber", String.valueOf(controlNumber));
        bundle1.putString("SelectedVisit", formType);
        bundle1.putString("LabCustomerVisitID", labVisitId);
        i.putExtras(bundle1);
        startActivity(i);

    }

    /**
     * Returns the PatientID as text if the patient belongs to the current visit, or "" if not, so
     * the caller can choose between opening the patient and showing the not-found dialog.
     */
    private String GetPatientInfo(int patientId)
    {
        String foundId = "";
        try {
            database =databaseHelper.getReadableDatabase();
            // patientId is an int, so adding it to the SQL can only add digits and a sign. The
            // visit name is bound through the ? argument.
            String str="select PatientID from LabPatients Where CustomerVisitName=? AND PatientID="+patientId;
            Cursor cur = database.rawQuery(str, new String[]{formType});
            if (cur.getCount()>0 && cur.moveToFirst()) {
                try {
                    do {

                        foundId= cur.getString(0).toString();

                    }
                    while (cur.moveToNext());
                    // A short alarm-stream tone is played only when at least one row matched, so
                    // the user hears that the scan found a patient.
                    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                }
                catch (Exception ex)
                {
                    utility.showCustomToast(ex.getMessage().toString());
                }
            }
            cur.close();
            // Each call opens its own readable handle and closes it here. The database field is
            // not kept open between calls.
            database.close();
        }
        catch (Exception ex)
        {
            AppHelper.showError(ex, utility);
        }
        return foundId;

    }

    /**
     * One row per control number. GROUP_CONCAT joins that patient's step names and statuses into
     * comma-separated text, and payment_count counts payment rows for the PatientID.
     */
    private void LoadPatientData()
    {
        JSONObject patientItem = null;
        database = databaseHelper.getReadableDatabase();
        patientData.clear();
        String strQuery="";
        strQuery=" SELECT  " +
                " l.PatientID,l.FirstName1,l.LastName1,l.ControlNumber,l.CustomerVisitName,l.FirstName2,l.LastName2," +
                " l.ServiceName,l.PatientPhoto,l.PatientAttechment,GROUP_CONCAT(ls.StepName),GROUP_CONCAT(ls.Status), " +
                " (Select Count(*) From LabCustomerMobileProductsPayment where PatientID=l.PatientID ) as payment_count " +
                " FROM LabPatients l " +
                " LEFT  JOIN  LabCustomerVisitSteps ls ON ls.ControlNumber = l.ControlNumber  " +
                " Where l.CustomerVisitName=?"+
                " GROUP BY l.ControlNumber Order By l.FirstName1,l.LastName1";

        Cursor cur = database.rawQuery(strQuery, new String[]{formType});

        try {
            if (cur.getCount() > 0)
            {
                int counter = 1;
                if (cur.moveToFirst()) {
                    do {
                        try
                        {
                            patientItem = new JSONObject();

                            patientItem.put("PatientID", cur.getString(0));
                            patientItem.put("FirstName1", cur.getString(1));
                            patientItem.put("LastName1", cur.getString(2));
                            patientItem.put("ControlNumber", cur.getInt(3));
                            // srNo is a 1-based display position in name order. For example, the
                            // third row read gets "3".
                            patientItem.put("srNo", String.valueOf(counter));
                            patientItem.put("CustomerVisitName", cur.getString(4));
                            patientItem.put("FirstName2", cur.getString(5));
                            patientItem.put("LastName2", cur.getString(6));
                            patientItem.put("ServiceName", cur.getString(7));
                            patientItem.put("PatientPhoto", cur.getString(8));
                            patientItem.put("PatientAttechment", cur.getString(9));
                            patientItem.put("StepName", cur.getString(10));
                            patientItem.put("Status", cur.getString(11));
                            // Foto and DPI start as "Pending". setStepData overwrites them when a
                            // matching step exists.
                            patientItem.put("Foto", "Pending");
                            patientItem.put("DPI", "Pending");
                            patientItem.put("LabCustomerVisitID", labVisitId);
                            // A payment count of "0" marks the patient as neither updated nor
                            // having extra products. Any other count sets both to "1". setStepData
                            // can still set isUpdated to "1" later.
                            if(cur.getString(12).equalsIgnoreCase("0"))
                            {
                                patientItem.put("isUpdated", "0");
                                patientItem.put("isAdditionalProduct", "0");
                            }
                            else
                            {
                                patientItem.put("isUpdated", "1");
                                patientItem.put("isAdditionalProduct", "1");
                            }
                            patientData.add(patientItem);
                            counter++;
                        }
                        catch (Exception ex)
                        {
                            utility.showCustomToast(ex.getMessage().toString());
                            // Returning here skips setStepData and the filter refresh, although
                            // the finally block still closes the cursor and the database.
                            return;
                        }
                    } while (cur.moveToNext());
                    // Runs only after the whole list is built, because it walks patientData and
                    // then refilters the adapter.
                    setStepData();
                }
            } else {
                utility.showCustomToast("No Data Found");
            }
        } catch (Exception ex) {
            utility.showCustomToast(ex.getMessage().toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    public void showNotFoundDialog()
    {
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(true);
            builder1.setTitle("Confirmar");
            builder1.setMessage("PATIENT NOT FOUND");
            builder1.setPositiveButton("Hecho",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder1.setIcon(R.mipmap.ic_launcher_round);
            AlertDialog alert = builder1.create();
            alert.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * FEATURE_CAMERA refers to a rear-facing camera, which matches the toast shown when it is
     * missing.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, so other
        // results fall through untouched.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            try
            {
                if(!scanningResult.getContents().equalsIgnoreCase(""))
                {
                    // A cancelled scan or non-numeric contents make this block throw. The empty
                    // catch swallows that, so nothing is shown.
                    String patientCode = GetPatientInfo(Integer.valueOf(scanningResult.getContents()));
                    if(!patientCode.equals(""))
                    {
                        CreateMain(scanningResult.getContents());
                    }
                    else
                    {
                        showNotFoundDialog();
                    }
                }
            }catch(Exception ex){}
        }
    }

    @Override
    public void onBackPressed() {
        // While the search field is expanded, the first Back only collapses it and the activity
        // stays open.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_list_app);

        try {
            utility = new UtilityClass(this);

            Bundle extras = getIntent().getExtras();
            // Both extras are read without a null check. If either is missing, the exception goes
            // to the catch and the rest of the setup is skipped.
            formType = extras.getString("Ftype").toString();

            labVisitId = extras.getString("LabCustomerVisitID").toString();

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle(formType);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            rvDataList = findViewById(R.id.rvDataList);
            selectText = findViewById(R.id.tvSelect);
            noDataText =  findViewById(R.id.tvNoData);


            // A grid with one column going down, which lays out as a plain vertical list.
            gridLayoutManager = new GridLayoutManager(getApplicationContext(),1,RecyclerView.VERTICAL,false);
            rvDataList.setLayoutManager( gridLayoutManager);
            adapter = new FragmentPatientListAdapter(this,patientData, rvDataList,noDataText);
            rvDataList.setAdapter(adapter);

            qrScan = new IntentIntegrator(this);
            qrScan.setOrientationLocked(false);

            databaseHelper = new Database_Helper(getApplicationContext());

            selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvDataList.stopScroll();
                    utility.hideSoftKeyboard(searchView);
                    // The label names the mode that the next tap switches to. When showing all, a
                    // tap sends "0" plus the query, and the label becomes "Show Serviced".
                    if(showAll){
                        selectText.setText("Show Serviced");
                        showAll = !showAll;
                        adapter.getFilter2().filter("0"+searchView.getQuery());
                    }
                    else{
                        selectText.setText("Show All");
                        showAll = !showAll;
                        adapter.getFilter2().filter("1"+searchView.getQuery());
                    }


                }
            });

        }
        catch(Exception ex)
        {
            AppHelper.showError(ex, utility);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The field is set here, after onCreate. That is why setStepData must handle searchView
        // being null when onResume loads data before the menu exists.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
        this.searchView = searchView;
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // filter recycler view when text is changed

                adapter.getFilter2().filter((showAll?"1":"0")+s);
                return false;

            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();

        if (id == R.id.action_search) {
            return true;
        }

        if (id == R.id.action_Scan) {

            try{
                if (isCameraAvailable())
                {
                    // The scan result comes back through onActivityResult.
                    qrScan.initiateScan();
                }
                else
                {
                    utility.showCustomToast("Rear Facing Camera Unavailable");
                }
            }
            catch (Exception ex)
            {
                AppHelper.showError(ex, utility);
            }
            return true;
        }

        if(id == R.id.action_add)
        {
            // Opens the new-patient screen with the same visit name and visit ID that this list
            // filters on.
            Intent i = new Intent(getApplicationContext(),
                    NewPatientInfoApp.class);
            Bundle bundle = new Bundle();
            bundle.putString("Ftype", formType);
            bundle.putString("LabCustomerVisitID", labVisitId);
            i.putExtras(bundle);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so an expanded search is collapsed before the activity is
        // left.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after returning from the patient screens
        // this activity opens.
        LoadPatientData();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        try {
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.search_menu));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pairs step names with statuses by index. For example, StepName "Foto,DPI" with Status
     * "Completed,Pending" gives Foto "Completed" and DPI "Pending". Because one step is
     * "Completed", isUpdated becomes "1". A patient with no joined steps has no StepName key, so
     * optString gives "", the lists hold one empty string, and nothing matches.
     */
    public void setStepData(){

        try {
            for (int i = 0; i < patientData.size(); i++) {
                List<String> stepsList = new ArrayList<String>(Arrays.asList(patientData.get(i).optString("StepName").split(",")));
                List<String> statusList = new ArrayList<String>(Arrays.asList(patientData.get(i).optString("Status").split(",")));
                for(int j=0;j<stepsList.size();j++)
                {
                    if(stepsList.get(j).equalsIgnoreCase("Foto"))
                    {
                        patientData.get(i).put("Foto", statusList.get(j));
                    }
                    else if(stepsList.get(j).equalsIgnoreCase("DPI"))
                    {
                        patientData.get(i).put("DPI", statusList.get(j));
                    }
                    if(statusList.get(j).equalsIgnoreCase("Completed"))
                    {
                        patientData.get(i).put("isUpdated", "1");
                    }
                }
            }

            // Before the menu is built there is no query text, so the filter string is only the
            // showAll prefix.
            if(searchView == null)
            {
                if(showAll)
                    adapter.getFilter2().filter("1");
                else
                    adapter.getFilter2().filter("0");
            }
            else
            {
                if(showAll)
                    adapter.getFilter2().filter("1"+this.searchView.getQuery());
                else
                    adapter.getFilter2().filter("0"+this.searchView.getQuery());
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
