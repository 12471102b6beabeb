/*
 * Shows and edits one lab patient's details for a visit, keyed by the visit name and control
 * number from the launching intent's extras. onCreate wires the widgets, the date picker and the
 * save handler, then starts the Loaddataintable task. That task attaches upper-case watchers to
 * the name fields and fills the service list off the main thread, and when it finishes
 * loadPatientData copies the stored LabPatients row into the form. Saving writes the form back to
 * LabPatients and LabCustomerVisitSteps and opens lbCustomerVisitDataApp, and the menu's delete
 * action removes both rows after confirmation.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientInfoApp extends AppCompatActivity {
    public AppCompatEditText firstName1,firstName2,lastName1,lastName2,zone,homePhone,cellPhone,email;
    public AppCompatEditText birthDate;
    /**
     * Visit name; it first holds the Ftype extra and is replaced by SelectedVisit when that extra
     * exists. It is the CustomerVisitName key in every query, update and delete.
     */
    public String visitType = "";
    /**
     * Holds the two fixed sex labels; loadPatientData finds the spinner position of a stored SEX
     * value by its index in this list, so the order here must match the adapter's.
     */
    public ArrayList<String> sexOptions = new ArrayList<>();
    /**
     * Filled in PatientGetInfo from LabCustomerVisitsToService, and used by loadPatientData to
     * find the position of the stored service name.
     */
    public ArrayList<String> serviceOptions = new ArrayList<>();
    public AppCompatEditText patientCompanyId,patientNationalId,marriedName;
    public SQLiteDatabase database;
    public Database_Helper dbHelper;
    public Spinner sexSpinner,serviceSpinner;
    public DatePickerDialog datePicker;
    public Button saveButton;
    /**
     * Parsed from the Pcode extra; a nonzero value hides the delete menu item, and it is passed on
     * unchanged when saving.
     */
    public int patientCode;
    public Toolbar toolbar;
    /**
     * Passed through from the LabCustomerVisitID extra to the next activity; this class does not
     * use it in any query.
     */
    public String labVisitId = "";
    /**
     * Second half of the row key, together with visitType. Being an int, it is concatenated
     * straight into SQL where clauses, while the visit name is bound as an argument or escaped.
     */
    public int controlNumber;
    public UtilityClass utility;

    /**
     * Reads the extras, builds the form and its listeners, then starts the background load. The
     * extras Ftype, Pcode, ControlNumber and LabCustomerVisitID are required: a missing one makes
     * getString return null and the toString call throw before any view is set up.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientinfo_app_design);

        Bundle extras = getIntent().getExtras();
        visitType = extras.getString("Ftype").toString();


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title shows the Ftype value, even if SelectedVisit later replaces visitType.
        getSupportActionBar().setTitle(visitType);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Integer.valueOf throws NumberFormatException for non-numeric text, and these two lines
        // sit outside the try block below, so such extras end onCreate here.
        patientCode = Integer.valueOf(extras.getString("Pcode").toString());
        controlNumber = Integer.valueOf(extras.getString("ControlNumber").toString());
        labVisitId = extras.getString("LabCustomerVisitID").toString();
        if (extras.getString("SelectedVisit") != null)
            visitType = extras.getString("SelectedVisit").toString();
        firstName1 = (AppCompatEditText) findViewById(R.id.editname1);
        firstName2 = (AppCompatEditText) findViewById(R.id.editname2);
        lastName1 = (AppCompatEditText) findViewById(R.id.editlast1);
        lastName2 = (AppCompatEditText) findViewById(R.id.editlast2);

        sexSpinner = (Spinner) findViewById(R.id.editsex);
        zone = (AppCompatEditText) findViewById(R.id.editzone);
        homePhone = (AppCompatEditText) findViewById(R.id.edithphone);
        cellPhone = (AppCompatEditText) findViewById(R.id.editcphone);
        email = (AppCompatEditText) findViewById(R.id.editemail);
        serviceSpinner = (Spinner) findViewById(R.id.editservice);

        patientCompanyId = (AppCompatEditText) findViewById(R.id.editpid);
        patientNationalId = (AppCompatEditText) findViewById(R.id.editdid);
        marriedName = (AppCompatEditText) findViewById(R.id.editmarried);
        birthDate = (AppCompatEditText) findViewById(R.id.editdob);

        saveButton = (Button) findViewById(R.id.savebtn);
        dbHelper = new Database_Helper(getApplicationContext());
        utility = new UtilityClass(this);

        // Clearing first keeps the list at exactly two entries if onCreate runs again on the same
        // instance.
        sexOptions.clear();
        try{
            sexOptions.add("Femenino");
            sexOptions.add("Masculino");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, sexOptions);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sexSpinner.setAdapter(dataAdapter);
            // The birth date starts as today's date in dd/MM/yyyy. loadPatientData replaces it
            // when the stored row has a DOB.
            CharSequence presetCurrentDay = DateFormat.format("dd/MM/yyyy", new Date());
            StringBuilder currentDate = new StringBuilder(presetCurrentDay.length()).append(presetCurrentDay);
            Calendar newCalendar = Calendar.getInstance();
             // The picker opens on today. The listener rebuilds the chosen date in the same
             // dd/MM/yyyy pattern, so saved values keep one format.
             datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // DatePicker months and Calendar.set months are both zero-based, so no
                    // adjustment is needed; picking 5 March 2001 gives monthOfYear 2 and the text
                    // 05/03/2001.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    CharSequence presetCurrentDay = DateFormat.format("dd/MM/yyyy", newDate.getTime());
                    StringBuilder currentDate = new StringBuilder(presetCurrentDay.length()).append(presetCurrentDay);
                    birthDate.setText(currentDate.toString());
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // Set after the dialog is built, so the field is never empty before the user touches
            // it.
            birthDate.setText(currentDate.toString());

            birthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    datePicker.show();
                }
            });


            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(email.getText().length()>0 && !email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                        email.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
                    }else if (!firstName1.getText().toString().equals("") && !zone.getText().toString().equals("") && !lastName1.getText().toString().equals("") && !birthDate.getText().toString().equals("") && !AppHelper.selectionEquals(sexSpinner, "")&& !AppHelper.selectionEquals(serviceSpinner, "")) {
                        try {
                            database = dbHelper.getWritableDatabase();
                            // The service ID is looked up by the selected service name, escaped as
                            // an SQL literal. It is written to the steps table below.
                            String serviceId = dbHelper.GetVal("Select ServiceID from LabCustomerVisitsToService Where ServiceName="+DatabaseUtils.sqlEscapeString(serviceSpinner.getSelectedItem().toString()));

                            ContentValues patient = new ContentValues();
                            patient.put("FirstName1", firstName1.getText().toString());
                            patient.put("FirstName2", firstName2.getText().toString());
                            patient.put("LastName1", lastName1.getText().toString());
                            patient.put("LastName2", lastName2.getText().toString());
                            patient.put("SEX", sexSpinner.getSelectedItem().toString());
                            patient.put("ZONE", zone.getText().toString());
                            patient.put("HomePhone", homePhone.getText().toString());
                            patient.put("CellPhone", cellPhone.getText().toString());
                            patient.put("email1", email.getText().toString());
                            patient.put("DOB", birthDate.getText().toString());
                            patient.put("PatientCompanyID", patientCompanyId.getText().toString());
                            patient.put("PatientNationalID", patientNationalId.getText().toString());
                            patient.put("ServiceName", serviceSpinner.getSelectedItem().toString());
                            patient.put("MarriedLastName", marriedName.getText().toString());
                            // Every save sets Uploaded back to the string false, whatever it was
                            // before.
                            patient.put("Uploaded", "false");

                            // Only rows that already exist are changed; update inserts nothing, so
                            // a visit and control number with no LabPatients row is left without
                            // one.
                            database.update("LabPatients",
                                    patient,
                                    "CustomerVisitName=? AND ControlNumber="+controlNumber+" ",
                                    new String[]{visitType});
                            // The same writable database is requested again before the second
                            // update.
                            database = dbHelper.getWritableDatabase();
                            ContentValues step = new ContentValues();
                            step.put("ServiceName", serviceSpinner.getSelectedItem().toString());
                            step.put("ServiceID", serviceId);
                            // Control numbers are per visit, so the steps are matched on both.
                            database.update("LabCustomerVisitSteps", step,
                                    "CustomerVisitName=? AND ControlNumber=" + controlNumber + " ",
                                    new String[]{visitType});
                            // Any exception in the lookup or the two updates is logged and the
                            // handler returns, so the user stays on this screen with no toast and
                            // no navigation.
                            utility.showCustomToast(
                                    "Update Successfully...");
                        }
                        catch (Exception ex){
                            Log.e("Save", ex.getMessage());
                            return;
                        }
                        // Reached only after both updates succeed. It hands the same visit,
                        // patient and control keys to the next screen and finishes this one, so
                        // Back does not return to the form.
                        Intent intent = new Intent(getApplicationContext(), lbCustomerVisitDataApp.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("Ftype", visitType);
                        bundle.putString("Pcode", Integer.toString(patientCode));
                        // Display name built from the first name and first surname only, for
                        // example ANA PEREZ.
                        bundle.putString("Fname", firstName1.getText().toString()+" "+lastName1.getText().toString());
                        bundle.putString("ControlNumber", Integer.toString(controlNumber));
                        bundle.putString("ServiceName", serviceSpinner.getSelectedItem().toString());
                        bundle.putString("SelectedVisit", visitType);
                        bundle.putString("LabCustomerVisitID", labVisitId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // Only the first missing field, in this order, gets an error mark per tap;
                        // the user fixes them one at a time.
                        if (firstName1.getText().toString().equals(""))
                            firstName1.setError("Enter 1er Nombre");
                        else if (lastName1.getText().toString().equals(""))
                            lastName1.setError("Enter 1er Apellido");
                        else if(zone.getText().toString().equals(""))
                            zone.setError("Enter Zona");
                        else if(birthDate.getText().toString().equals(""))
                            birthDate.setError("Enter Fnac");
                        else if (AppHelper.selectionEquals(sexSpinner, "")) {
                            // A spinner has no setError of its own, so the error goes on the
                            // TextView that shows the current selection. Its text is replaced with
                            // the prompt in red, and performClick opens the drop-down.
                            View selectedView = sexSpinner.getSelectedView();
                            if (selectedView != null && selectedView instanceof TextView) {
                                sexSpinner.requestFocus();
                                TextView selectedTextView = (TextView) selectedView;
                                selectedTextView.setError("Select Sex");
                                selectedTextView.setTextColor(Color.RED);
                                selectedTextView.setText("Select Sex");
                                sexSpinner.performClick();
                            }
                        }else if (AppHelper.selectionEquals(serviceSpinner, "")) {
                            View selectedView = serviceSpinner.getSelectedView();
                            if (selectedView != null && selectedView instanceof TextView) {
                                serviceSpinner.requestFocus();
                                TextView selectedTextView = (TextView) selectedView;
                                selectedTextView.setError("Select Service");
                                selectedTextView.setTextColor(Color.RED);
                                selectedTextView.setText("Select Service");
                                serviceSpinner.performClick();
                            }
                        }
                    }
                }
            });

            // The task is started only when every step above it succeeded, because any exception
            // jumps past it to the catch.
            new Loaddataintable().execute();
        } catch (Exception ex) {
            Log.e("Save Data", ex.getMessage());
        }

    }

    /**
     * Loads the form data in the order the form needs it: onPreExecute shows a dialog that cannot
     * be cancelled, doInBackground fills the service options, and onPostExecute closes the dialog
     * and then fills the fields. Because onPostExecute runs only after doInBackground returns,
     * serviceOptions is already filled when loadPatientData looks up the stored service.
     */
    public class Loaddataintable extends AsyncTask<Void, Void, Void> {
        public ProgressDialog pDialog;


        @Override
        public void onPreExecute() {
            // Opened on the main thread before the background work starts; PatientGetInfo and
            // loadPatientData each request the database again.
            database = dbHelper.getReadableDatabase();
            pDialog = new ProgressDialog(PatientInfoApp.this);
            pDialog.setMessage("Loading data...");
            pDialog.setTitle("Patient Info");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            return downloadData();

        }

        /**
         * Any exception from initPatientInfo is logged and swallowed, and null is returned either
         * way, so onPostExecute always runs and the stored data is still loaded.
         */
        public Void downloadData() {
            {
                try {
                    initPatientInfo(PatientInfoApp.this);
                } catch (Exception ex) {
                    Log.e("Downloaddata", ex.getMessage());
                }
                return null;
            }

        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Called after the dialog is dismissed; loadPatientData posts its work again to the
            // main thread rather than running it here.
            loadPatientData();
        }
    }
    /**
     * Runs on the background thread from doInBackground. It attaches the upper-case watchers to
     * the five name fields, reads the service names for the current visit, and hands the spinner
     * adapter to the main thread.
     */
    private void PatientGetInfo(){
        try {
            firstName1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String string = s.toString();
                        // Setting the text from inside afterTextChanged calls this watcher again;
                        // the second time the text is already upper case, so the check stops the
                        // loop. Typing ana becomes ANA after one extra pass.
                        if (!string.equals(string.toUpperCase())) {
                            string = string.toUpperCase();
                            firstName1.setText(string);
                            // setText puts the cursor back at the start, so it is moved to the end
                            // for typing to continue in order.
                            firstName1.setSelection(firstName1.getText().toString().length());
                        }
                    } catch (Exception ex) {
                        Log.e("Change",ex.getMessage());
                    }
                }
            });

            firstName2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String string = s.toString();
                        if (!string.equals(string.toUpperCase())) {
                            string = string.toUpperCase();
                            firstName2.setText(string);
                            firstName2.setSelection(firstName2.getText().toString().length());
                        }
                    } catch (Exception ex) {
                        Log.e("Chage",ex.getMessage());
                    }
                }
            });

            lastName1.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {

                    try {
                        String string = s.toString();
                        if (!string.equals(string.toUpperCase())) {
                            string = string.toUpperCase();
                            lastName1.setText(string);
                            lastName1.setSelection(lastName1.getText().toString().length());
                        }
                    } catch (Exception ex) {
                        Log.e("Patient Info Data", ex.getMessage());
                    }

                }
            });

            lastName2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String string = s.toString();
                        if (!string.equals(string.toUpperCase())) {
                            string = string.toUpperCase();
                            lastName2.setText(string);
                            lastName2.setSelection(lastName2.getText().toString().length());
                        }
                    } catch (Exception ex) {
                        Log.e("Patient Info Data", ex.getMessage());
                    }

                }
            });


            marriedName.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String string = s.toString();
                        if (!string.equals(string.toUpperCase())) {
                            string = string.toUpperCase();
                            marriedName.setText(string);
                            marriedName.setSelection(marriedName.getText().toString().length());
                        }
                    } catch (Exception ex) {
                        Log.e("Patient Info Data", ex.getMessage());
                    }
                }
            });
            // Cleared before reloading so the list holds only this visit's services.
            serviceOptions.clear();
            database = dbHelper.getReadableDatabase();
            String query = "select ServiceName from LabCustomerVisitsToService Where CustomerVisitName=?";
            Cursor dbcursor = database.rawQuery(query, new String[]{this.visitType});
            // With no rows for the visit, the spinner gets an empty adapter, and the save check
            // then stops at the service spinner.
            int rowcount = dbcursor.getCount();
            if (rowcount > 0) {
                if (dbcursor.moveToFirst()) {
                    try {
                        do {
                                // Each row adds its ServiceName in cursor order; duplicate names
                                // are kept, and indexOf in loadPatientData finds the first one.
                                serviceOptions.add(dbcursor.getString(0));
                        } while (dbcursor.moveToNext());
                    } catch (Exception ex) {
                        Log.e("Downloaddata",ex.getMessage());
                    }
                }
            }
            // The adapter is built on the background thread; only the setAdapter call is posted to
            // the main thread.
            final ArrayAdapter<String> adapterService = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, serviceOptions);
            adapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // This runs in doInBackground, and a view may only be changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serviceSpinner.setAdapter(adapterService);
                }
            });

        }catch (Exception ex) {
            Log.e("Downloaddata",ex.getMessage());
        }
    }

    /**
     * Static entry point used by the task's downloadData to run PatientGetInfo on the given
     * activity.
     */
    public static void initPatientInfo(final PatientInfoApp patientInfo) {
        patientInfo.PatientGetInfo();
    }


    /**
     * Asks for confirmation before removing this visit's patient row and its step rows. Cancel
     * does nothing, and the dialog can also be dismissed by tapping outside because it is
     * cancelable.
     */
    public void confirmDelete(){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            builder.setMessage(R.string.deletePatientInfo);
            builder.setPositiveButton("Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both deletes use the same key: the visit name escaped as an SQL
                            // literal and the int control number. The patient row goes first, then
                            // the step rows.
                            database.delete("LabPatients",
                                    "CustomerVisitName=" + DatabaseUtils.sqlEscapeString(visitType) + " AND ControlNumber=" + controlNumber,
                                    null);
                            database.delete("LabCustomerVisitSteps",
                                    "CustomerVisitName=" + DatabaseUtils.sqlEscapeString(visitType) + " AND ControlNumber=" + controlNumber,
                                    null);
                            // The activity closes right after the deletes without a message,
                            // returning to whatever screen started it.
                            finish();
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setIcon(R.mipmap.ic_launcher_round);
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the form from the LabPatients row that matches visitType and controlNumber. The 100 ms
     * delay and runOnUiThread make the view updates run on the main thread after the task has
     * finished.
     */
    public void loadPatientData(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        database = dbHelper.getReadableDatabase();
                        String query = "select FirstName1,FirstName2,LastName1,LastName2,SEX,ZONE,HomePhone,CellPhone,email1,ServiceName,PatientCompanyID,PatientNationalID,MarriedLastName,ControlNumber,DOB from LabPatients Where CustomerVisitName=?" + " AND ControlNumber=" + controlNumber + " ";
                        Cursor dbcursor = database.rawQuery(query, new String[]{visitType});
                        // If several rows match, each is applied in turn, so the values of the
                        // last row are the ones left on screen.
                        int rowcount = dbcursor.getCount();

                        if (rowcount > 0) {
                            if (dbcursor.moveToFirst()) {
                                do {
                                    try {
                                        // Cursor.getString returns Java null for a SQL NULL,
                                        // which String.valueOf turns into "null", so a SQL NULL
                                        // and the literal text null both leave their field as it
                                        // is.
                                        if (!String.valueOf(dbcursor.getString(0)).equals("null"))
                                            firstName1.setText(dbcursor.getString(0));
                                        if (!String.valueOf(dbcursor.getString(1)).equals("null"))
                                            firstName2.setText(dbcursor.getString(1));
                                        if (!String.valueOf(dbcursor.getString(2)).equals("null"))
                                            lastName1.setText(dbcursor.getString(2));
                                        if (!String.valueOf(dbcursor.getString(3)).equals("null"))
                                            lastName2.setText(dbcursor.getString(3));
                                        // indexOf gives -1 when the stored sex text is neither of
                                        // the two labels in sexOptions.
                                        if (!String.valueOf(dbcursor.getString(4)).equals("null"))
                                            sexSpinner.setSelection(sexOptions.indexOf(dbcursor.getString(4)));
                                        if (!String.valueOf(dbcursor.getString(5)).equals("null"))
                                            zone.setText(dbcursor.getString(5));
                                        if (!String.valueOf(dbcursor.getString(6)).equals("null"))
                                            homePhone.setText(dbcursor.getString(6));
                                        if (!String.valueOf(dbcursor.getString(7)).equals("null"))
                                            cellPhone.setText(dbcursor.getString(7));
                                        if (!String.valueOf(dbcursor.getString(8)).equals("null"))
                                            email.setText(dbcursor.getString(8));
                                        // The same lookup against the service names loaded for
                                        // this visit; a service not in that list gives -1.
                                        if (!String.valueOf(dbcursor.getString(9)).equals("null"))
                                            serviceSpinner.setSelection(serviceOptions.indexOf(dbcursor.getString(9)));
                                        if (!String.valueOf(dbcursor.getString(10)).equals("null"))
                                            patientCompanyId.setText(dbcursor.getString(10));
                                        if (!String.valueOf(dbcursor.getString(11)).equals("null"))
                                            patientNationalId.setText(dbcursor.getString(11));
                                        if (!String.valueOf(dbcursor.getString(12)).equals("null"))
                                            marriedName.setText(dbcursor.getString(12));
                                        // The query already filtered on controlNumber, so a
                                        // matching row sets it to the same value.
                                        if (!String.valueOf(dbcursor.getString(13)).equals("null"))
                                            controlNumber = dbcursor.getInt(13);
                                        if (!String.valueOf(dbcursor.getString(14)).equals("null"))
                                            birthDate.setText(dbcursor.getString(14));
                                    } catch (Exception ex) {
                                        Log.e("Downloaddata", ex.getMessage());
                                        // An exception on one row logs and returns, so later rows
                                        // are skipped and fields already set keep their new
                                        // values.
                                        return;
                                    }

                                } while (dbcursor.moveToNext());
                            }
                        } else {
                            // With no stored row, the form keeps its defaults: empty text fields,
                            // today's birth date and the first entries of both spinners.
                            utility.showCustomToast("No Data Found");
                        }
                    }
                });
            }
        }, 100);
    }
    /**
     * Adds no behaviour of its own; it calls the default back handling, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The menu holds the delete action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_info_delete, menu);
        return true;
    }
    /**
     * Only the delete item is handled here; other items, including the toolbar's home button, go
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            confirmDelete();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The delete item stays visible only when Pcode was 0. An exception, such as the item not
     * being found in the menu, is printed and the menu is still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (patientCode!=0)
            menu.findItem(R.id.action_delete).setVisible(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Up navigation in the toolbar behaves like Back, so it finishes this activity before the
     * default up handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
