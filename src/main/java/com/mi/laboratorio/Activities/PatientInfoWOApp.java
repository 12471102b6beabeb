/*
 * Shows an editable form for a patient record kept in local SQLite tables, fills it from the first
 * row of LabPatientsWo, and writes the edited values back on save. onCreate binds the views, fills
 * the sex spinner, and sets up the date picker and the save handler. It then calls PatientGetInfo,
 * which adds upper-casing watchers to the name fields, loads service names into the service
 * spinner and schedules scheduleDataLoad to copy stored values into the form. The shared field
 * controlNumber comes from the intent or from the loaded row, and it is the key for all three
 * updates made on save. After a save without an exception, the activity opens
 * lbCustomerVisitDataWOApp with the form type, patient code, name, control number, service and
 * visit, and finishes itself.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen state lives in public fields shared by the listeners, the delayed loader and the nested
 * AsyncTask, so each of them reads and writes the same views and the same database handle.
 */
public class PatientInfoWOApp extends AppCompatActivity {


    public DatePickerDialog datePickerDialog;
    public EditText dobField, firstName1Field, firstName2Field, lastName1Field,
            lastName2Field, zoneField, homePhoneField, cellPhoneField, emailField,
            patientCompanyIdField, nationalIdField, marriedLastNameField;
    public Button saveButton;
    /**
     * patientCode comes from the Pcode extra and is only forwarded on save. controlNumber starts
     * from the ConNum extra, or 0 when that extra is absent, and may be replaced by the
     * ControlNumber column of the loaded row; it selects the rows each save updates.
     */
    public int patientCode, controlNumber;
    /**
     * formType is used as the toolbar title and forwarded; selectedVisit stays empty unless the
     * SelectedVisite extra is present, and is forwarded as is.
     */
    public String formType = "", selectedVisit = "";

    public Toolbar toolbar;
    public Spinner sexSpinner;
    public Spinner serviceSpinner;
    public Database_Helper databaseHelper;
    public UtilityClass utilityClass;
    /**
     * Reassigned from databaseHelper before each read or write rather than opened once.
     */
    public SQLiteDatabase database;
    /**
     * sexOptions and serviceNames back the two spinners; the loader maps a stored text back to a
     * position with indexOf, so the stored value must match an entry exactly, including case.
     */
    public ArrayList<String> sexOptions = new ArrayList<>();
    public ArrayList<String> serviceNames = new ArrayList<>();

    /**
     * Adds the upper-casing watchers, loads every CustomerName of LabCustomerDefinition into the
     * service spinner, and then schedules the form fill; any exception is logged and the remaining
     * steps are skipped.
     */
    private void PatientGetInfo() {
        try {

            firstName1Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    try {

                        String tempStr = s.toString();

                        // Calling setText from inside afterTextChanged fires this watcher again;
                        // on that second pass the text is already upper case, so this test fails
                        // and the recursion stops after one extra call.
                        if (!tempStr.equals(tempStr.toUpperCase())) {
                            tempStr = tempStr.toUpperCase();

                            firstName1Field.setText(tempStr);
                            // setText puts the cursor back at the start, so it is moved to the end
                            // to let typing continue where it was.
                            firstName1Field.setSelection(firstName1Field.getText().toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utilityClass);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Same upper-casing rule as for the first given name: rewrite only when toUpperCase
            // changes the text, then move the cursor to the end.
            firstName2Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    try {

                        String tempStr = s.toString();

                        if (!tempStr.equals(tempStr.toUpperCase())) {
                            tempStr = tempStr.toUpperCase();

                            firstName2Field.setText(tempStr);
                            firstName2Field.setSelection(firstName2Field.getText().toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utilityClass);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });


            // Same upper-casing watcher for the first last name.
            lastName1Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    try {

                        String tempStr = s.toString();

                        if (!tempStr.equals(tempStr.toUpperCase())) {
                            tempStr = tempStr.toUpperCase();

                            lastName1Field.setText(tempStr);
                            lastName1Field.setSelection(lastName1Field.getText().toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utilityClass);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Same upper-casing watcher for the second last name.
            lastName2Field.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    try {

                        String tempStr = s.toString();

                        if (!tempStr.equals(tempStr.toUpperCase())) {
                            tempStr = tempStr.toUpperCase();

                            lastName2Field.setText(tempStr);
                            lastName2Field.setSelection(lastName2Field.getText().toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utilityClass);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Same upper-casing watcher for the married last name.
            marriedLastNameField.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    try {

                        String tempStr = s.toString();

                        if (!tempStr.equals(tempStr.toUpperCase())) {
                            tempStr = tempStr.toUpperCase();

                            marriedLastNameField.setText(tempStr);
                            marriedLastNameField.setSelection(marriedLastNameField.getText().toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utilityClass);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Cleared first so that a second call does not add the names twice.
            serviceNames.clear();
            database = databaseHelper.getReadableDatabase();
            Cursor serviceCursor = database.rawQuery("select CustomerName from LabCustomerDefinition", null);
            // With no rows the list stays empty and the spinner gets an empty adapter; an error
            // part way through keeps the names read so far.
            if (serviceCursor.getCount() > 0) {
                if (serviceCursor.moveToFirst()) {
                    try {
                        do {

                            serviceNames.add(serviceCursor.getString(0));


                        } while (serviceCursor.moveToNext());

                    } catch (Exception e) {

                        Log.e("Downloaddata", e.getMessage());
                    }
                }
            }

            // The adapter wraps serviceNames itself, and it is set before scheduleDataLoad looks
            // up positions by name.
            ArrayAdapter<String> serviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, serviceNames);
            serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            serviceSpinner.setAdapter(serviceAdapter);

            // Runs only after both spinners have adapters, since the sex spinner is set up in
            // onCreate before this method is called.
            scheduleDataLoad();
        } catch (Exception ex) {

            Log.e("Downloaddata", ex.getMessage());
        }
    }

    /**
     * Reads the first row of LabPatientsWo and copies each column into its view, 100 ms after the
     * call. The Handler is built without a Looper argument, so it posts to the calling thread's
     * looper, and the work then passes through runOnUiThread so the view updates happen on the
     * main thread.
     */
    public void scheduleDataLoad() {
        Handler handler = new Handler();
        long delay = 100;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        database = databaseHelper.getReadableDatabase();
                        // The query has no WHERE clause and uses limit 1, so the loop below runs
                        // at most once and takes whichever row SQLite returns first, not a row
                        // chosen by controlNumber or patientCode.
                        Cursor patientCursor = database.rawQuery("select  FirstName1," +
                                "FirstName2," +
                                "LastName1," +
                                "LastName2," +
                                "SEX," +
                                "ZONE," +
                                "HomePhone," +
                                "CellPhone," +
                                "email1," +
                                "ServiceName," +
                                "PatientCompanyID," +
                                "PatientNationalID," +
                                "MarriedLastName," +
                                "ControlNumber," +
                                "DOB from LabPatientsWo  limit 1", null);
                        if (patientCursor.getCount() > 0) {
                            if (patientCursor.moveToFirst()) {
                                try {
                                    do {

                                        // A column is copied only when its text is not the literal
                                        // word null; otherwise the view keeps what it had, such as
                                        // today's date in dobField.
                                        if (!patientCursor.getString(0).toString().equals("null")) {
                                            firstName1Field.setText(patientCursor.getString(0));
                                        }
                                        if (!patientCursor.getString(1).toString().equals("null")) {
                                            firstName2Field.setText(patientCursor.getString(1));
                                        }
                                        if (!patientCursor.getString(2).toString().equals("null")) {
                                            lastName1Field.setText(patientCursor.getString(2));
                                        }
                                        if (!patientCursor.getString(3).toString().equals("null")) {
                                            lastName2Field.setText(patientCursor.getString(3));
                                        }
                                        if (!patientCursor.getString(4).toString().equals("null")) {
                                            // Column 4 becomes a spinner position by its index in
                                            // sexOptions: Femenino gives 0 and Masculino gives 1.
                                            sexSpinner.setSelection(sexOptions.indexOf(patientCursor.getString(4)));
                                        }
                                        if (!patientCursor.getString(5).toString().equals("null")) {
                                            zoneField.setText(patientCursor.getString(5));
                                        }
                                        if (!patientCursor.getString(6).toString().equals("null")) {
                                            homePhoneField.setText(patientCursor.getString(6));
                                        }
                                        if (!patientCursor.getString(7).toString().equals("null")) {
                                            cellPhoneField.setText(patientCursor.getString(7));
                                        }
                                        if (!patientCursor.getString(8).toString().equals("null")) {
                                            emailField.setText(patientCursor.getString(8));
                                        }
                                        if (!patientCursor.getString(9).toString().equals("null")) {
                                            // Same lookup for the service, against the names just
                                            // loaded from LabCustomerDefinition.
                                            serviceSpinner.setSelection(serviceNames.indexOf(patientCursor.getString(9)));
                                        }
                                        if (!patientCursor.getString(10).toString().equals("null")) {
                                            patientCompanyIdField.setText(patientCursor.getString(10));
                                        }
                                        if (!patientCursor.getString(11).toString().equals("null")) {
                                            nationalIdField.setText(patientCursor.getString(11));
                                        }
                                        if (!patientCursor.getString(12).toString().equals("null")) {
                                            marriedLastNameField.setText(patientCursor.getString(12));
                                        }
                                        if (!patientCursor.getString(13).toString().equals("null")) {
                                            // This overwrites any control number that came in with
                                            // the ConNum extra, so the save targets rows for the
                                            // loaded record.
                                            controlNumber = patientCursor.getInt(13);
                                        }

                                        if (!patientCursor.getString(14).toString().equals("null")) {
                                            dobField.setText(patientCursor.getString(14));
                                        }

                                    } while (patientCursor.moveToNext());

                                } catch (Exception e) {

                                    // An error while copying stops the copy at that column; views
                                    // set before it keep their new values.
                                    Log.e("Downloaddata", e.getMessage());
                                }
                            }
                        } else {
                            Log.e("Downloaddata", "No Data Found");
                        }
                    }
                });
            }
        }, delay);
    }


    /**
     * Shows a modal progress dialog, runs PatientGetInfo in doInBackground and dismisses the
     * dialog in onPostExecute.
     */
    public class Loaddataintable extends AsyncTask<Void, String, Void> {
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            // Opens the readable database before the background step starts.
            database = databaseHelper.getReadableDatabase();

            pDialog = new ProgressDialog(PatientInfoWOApp.this);
            pDialog.setMessage("Loading data...");
            pDialog.setTitle("Patient Info");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        public Void doInBackground(Void... params) {
            try {

                PatientGetInfo();
            } catch (Exception ex) {
                Log.e("Downloaddata", ex.getMessage());
            }
            // Returns null because the task carries no result.
            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismissed after the background step returns, even when PatientGetInfo logged an
            // exception, because that exception is caught inside it.
            pDialog.dismiss();


        }

    }

    /**
     * Defers to the default back behavior; onSupportNavigateUp routes the toolbar up arrow here as
     * well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientinfowo_app_design);

        // Ftype and Pcode must be present and Pcode must parse as an int, since these reads sit
        // outside the try below and a missing or non-numeric value ends onCreate with an
        // exception.
        Bundle extras = getIntent().getExtras();

        formType = extras.getString("Ftype").toString();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(formType);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        patientCode = Integer.valueOf(extras.getString("Pcode").toString());
        // ConNum and SelectedVisite are optional; when absent, controlNumber keeps its default 0
        // and selectedVisit stays empty.
        if (extras.getString("ConNum") != null)
            controlNumber = Integer.valueOf(extras.getString("ConNum").toString());

        if (extras.getString("SelectedVisite") != null)
            selectedVisit = extras.getString("SelectedVisite").toString();


        // View lookups by layout id; each cast assumes the view type declared in
        // patientinfowo_app_design.
        firstName1Field = (EditText) findViewById(R.id.editname1);
        firstName2Field = (EditText) findViewById(R.id.editname2);
        lastName1Field = (EditText) findViewById(R.id.editlast1);
        lastName2Field = (EditText) findViewById(R.id.editlast2);
        sexSpinner = (Spinner) findViewById(R.id.editsex);
        zoneField = (EditText) findViewById(R.id.editzone);
        homePhoneField = (EditText) findViewById(R.id.edithphone);
        cellPhoneField = (EditText) findViewById(R.id.editcphone);
        emailField = (EditText) findViewById(R.id.editemail);
        serviceSpinner = (Spinner) findViewById(R.id.editservice);
        patientCompanyIdField = (EditText) findViewById(R.id.editpid);
        nationalIdField = (EditText) findViewById(R.id.editdid);
        marriedLastNameField = (EditText) findViewById(R.id.editmarried);
        dobField = (EditText) findViewById(R.id.editdob);

        saveButton = (Button) findViewById(R.id.savebtn);

        // Created before the try block so the error handler below can use utilityClass.
        databaseHelper = new Database_Helper(getApplicationContext());
        utilityClass = new UtilityClass(PatientInfoWOApp.this);

        // Cleared so the sex spinner holds exactly the two entries added next.
        sexOptions.clear();


        try {

            sexOptions.add("Femenino");
            sexOptions.add("Masculino");

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sexOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sexSpinner.setAdapter(adapter);


            // dobField starts with today's date in day/month/year form, and the picker opens on
            // today.
            final CharSequence strDate = DateFormat.format("dd/MM/yyyy", new Date());
            StringBuilder sb = new StringBuilder(strDate.length()).append(strDate);
            Calendar newCalendar = Calendar.getInstance();
            // The picker passes a zero-based month, so year Y, monthOfYear 2 and dayOfMonth 5 are
            // formatted as 05/03/Y, using the same dd/MM/yyyy pattern as the initial value.
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    final CharSequence strDate = DateFormat.format("dd/MM/yyyy", newDate.getTime());
                    StringBuilder sb = new StringBuilder(strDate.length()).append(strDate);

                    dobField.setText(sb.toString());
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            dobField.setText(sb.toString());

            // Tapping the field shows the picker; the field text only changes when a date is set.
            dobField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    datePickerDialog.show();
                }
            });


            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (emailField.getText().length() > 0 && !emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                        emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
                        return;
                    }
                    // A missing required value or an empty spinner selection blocks the save. The
                    // chain below reports only the first gap in its own order: first name, first
                    // last name, zone, birth date, sex, national ID, service. It covers every test
                    // in this condition, so one branch runs.
                    if (!(firstName1Field.getText().toString().length() > 0) || !(zoneField.getText().toString().length() > 0) || !(nationalIdField.getText().toString().length() > 0) || !(lastName1Field.getText().toString().length() > 0) || !(dobField.getText().toString().length() > 0) || AppHelper.selectionEquals(sexSpinner, "") || AppHelper.selectionEquals(serviceSpinner, "")) {
                        if (firstName1Field.getText().toString().length() == 0)
                            firstName1Field.setError("Enter 1er Nombre");
                        else if (lastName1Field.getText().toString().length() == 0)
                            lastName1Field.setError("Enter 1er Apellido");
                        else if (zoneField.getText().toString().length() == 0)
                            zoneField.setError("Enter Zona");
                        else if (dobField.getText().toString().length() == 0)
                            dobField.setError("Enter Fnac");
                        else if (AppHelper.selectionEquals(sexSpinner, "")) {
                            // The error goes on the spinner's selected row view, whose text is
                            // replaced with a red prompt, and the drop-down is opened so a value
                            // can be picked; if that view is missing or is not a TextView, nothing
                            // is shown.
                            View selectedView = sexSpinner.getSelectedView();
                            if (selectedView != null && selectedView instanceof TextView) {

                                sexSpinner.requestFocus();
                                TextView selectedTextView = (TextView) selectedView;

                                selectedTextView.setError("Select Sex");

                                selectedTextView.setTextColor(Color.RED);

                                selectedTextView.setText("Select Sex");

                                sexSpinner.performClick();
                            }
                        } else if (nationalIdField.getText().toString().length() == 0) {

                            // The national ID gets both the highlighted background used for the
                            // email and an error message.
                            nationalIdField.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
                            nationalIdField.setError("Enter DPI");
                        } else if (AppHelper.selectionEquals(serviceSpinner, "")) {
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
                        // Stops here so nothing is written while any required value is missing.
                        return;
                    }
                    try {


                        // Every write below is keyed on controlNumber, so three tables are updated
                        // for the same control number.
                        database = databaseHelper.getWritableDatabase();

                        // Quotes are doubled so the name stays a single SQL literal
                        String serviceID = databaseHelper.GetVal("Select ID from LabCustomerDefinition Where CustomerName='" + serviceSpinner.getSelectedItem().toString().replace("'", "''") + "'");

                        // Patient row in LabPatientsWo; besides the form values it sets
                        // CustomerVisitName to a fixed text.
                        ContentValues newValues = new ContentValues();
                        newValues.put("FirstName1", firstName1Field.getText().toString());
                        // Assign values for each column.
                        newValues.put("FirstName2", firstName2Field.getText().toString());
                        newValues.put("LastName1", lastName1Field.getText().toString());
                        newValues.put("LastName2", lastName2Field.getText().toString());
                        newValues.put("SEX", sexSpinner.getSelectedItem().toString());
                        newValues.put("ZONE", zoneField.getText().toString());
                        newValues.put("HomePhone", homePhoneField.getText().toString());
                        newValues.put("CellPhone", cellPhoneField.getText().toString());
                        newValues.put("email1", emailField.getText().toString());
                        newValues.put("DOB", dobField.getText().toString());
                        newValues.put("PatientCompanyID", patientCompanyIdField.getText().toString());
                        newValues.put("PatientNationalID", nationalIdField.getText().toString());
                        newValues.put("ServiceName", serviceSpinner.getSelectedItem().toString());
                        newValues.put("MarriedLastName", marriedLastNameField.getText().toString());
                        newValues.put("CustomerVisitName", "Empleado llega a Lab");
                        newValues.put("MarriedLastName", marriedLastNameField.getText().toString());

                        // update returns how many rows changed; the count is not read, so zero
                        // matching rows still reaches the success toast.
                        database.update("LabPatientsWo", newValues, "ControlNumber" + "=" + controlNumber + " ", null);


                        database = databaseHelper.getWritableDatabase();

                        // The visit-steps row gets the service name and the ID looked up for it
                        // above.
                        ContentValues newValues1 = new ContentValues();

                        newValues1.put("ServiceName", serviceSpinner.getSelectedItem().toString());
                        newValues1.put("ServiceID", serviceID);

                        database.update("LabCustomerVisitStepsWo", newValues1, "ControlNumber" + "=" + controlNumber + " ", null);


                        database = databaseHelper.getWritableDatabase();

                        ContentValues newValues2 = new ContentValues();

                        // LabWOPatients gets the same patient values plus fixed visit fields, and
                        // here the service name goes into CustomerName.
                        newValues2.put("CustomerVisitName", "Empleado llega a Lab");
                        newValues2.put("CustomerVisit", "Visit-23");
                        newValues2.put("FirstName1", firstName1Field.getText().toString());
                        newValues2.put("FirstName2", firstName2Field.getText().toString());
                        newValues2.put("LastName1", lastName1Field.getText().toString());
                        newValues2.put("LastName2", lastName2Field.getText().toString());
                        newValues2.put("SEX", sexSpinner.getSelectedItem().toString());
                        newValues2.put("ZONE", zoneField.getText().toString());
                        newValues2.put("HomePhone", homePhoneField.getText().toString());
                        newValues2.put("CellPhone", cellPhoneField.getText().toString());
                        newValues2.put("email1", emailField.getText().toString());
                        newValues2.put("DOB", dobField.getText().toString());
                        newValues2.put("PatientCompanyID", patientCompanyIdField.getText().toString());
                        newValues2.put("PatientNationalID", nationalIdField.getText().toString());
                        newValues2.put("MarriedLastName", marriedLastNameField.getText().toString());
                        newValues2.put("CustomerName", serviceSpinner.getSelectedItem().toString());


                        database.update("LabWOPatients", newValues2, "ControlNumber" + "=" + controlNumber + " ", null);


                        // Reached only when the ID lookup and all three updates ran without an
                        // exception.
                        utilityClass.showCustomToast("Update Successfully...");


                    } catch (Exception ex) {
                        // On any exception the error is shown and the method returns, so the next
                        // screen does not open; updates made before the failure stay in place.
                        AppHelper.showError(ex, utilityClass);
                        return;
                    }


                    //Here Moving to Next Screen
                    Intent intent = new Intent(getApplicationContext(), lbCustomerVisitDataWOApp.class);

                    // The next screen takes the same keys this screen reads, with the control
                    // number now under ControlNum and the joined first name and first last name
                    // under Fname.
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", formType);
                    bundle.putString("Pcode", Integer.toString(patientCode));
                    bundle.putString("Fname", firstName1Field.getText().toString() + " " + lastName1Field.getText().toString());
                    bundle.putString("ControlNum", Integer.toString(controlNumber));
                    bundle.putString("Servicename", serviceSpinner.getSelectedItem().toString());
                    bundle.putString("SelectedVisite", selectedVisit);

                    intent.putExtras(bundle);

                    startActivity(intent);
                    // finish ends this activity, so back from the next screen does not return to
                    // this form.
                    finish();
                }
            });

            // Runs once the views, adapters and listeners are in place; the service spinner and
            // the stored values are filled from here.
            PatientGetInfo();
        } catch (Exception ex) {
            AppHelper.showError(ex, utilityClass);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed runs first and, with its default behavior, finishes the activity; the
        // superclass result is then returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
