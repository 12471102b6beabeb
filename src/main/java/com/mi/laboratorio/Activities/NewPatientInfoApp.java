/*
 * Collects a new patient's details for one customer visit and saves them as a LabPatients row
 * under the next control number for that visit. It then copies the chosen service's step list into
 * LabCustomerVisitSteps and opens the visit data screen. onCreate reads the visit name and ID from
 * the intent, computes the control number, wires the fields, sex spinner and date picker, then
 * starts Loaddataintable, whose background step runs PatientGetInfo to add upper-casing watchers
 * and fill the service spinner. Both the save path and the loader use the shared dbHelper and
 * database fields, which onCreate sets first.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class NewPatientInfoApp extends AppCompatActivity {
    /**
     * Created in onCreate before the loader or the save button can use it; every lookup, insert
     * and update below goes through this helper.
     */
    public Database_Helper dbHelper;
    /**
     * Reassigned several times (writable for the patient insert, readable for the step queries and
     * inserts, writable again for the update), so it holds whichever handle was fetched last.
     */
    public SQLiteDatabase database;

    public EditText firstName1Field, firstName2Field, lastName1Field, lastName2Field;
    public EditText zoneField, homePhoneField, cellPhoneField, emailField, dobField, companyIdField, nationalIdField, marriedLastNameField;

    public DatePickerDialog datePickerDialog;
    public Spinner sexSpinner, serviceSpinner;

    public UtilityClass utility;
    public Button saveButton;
    /**
     * Next control number for this visit, computed once in onCreate as MAX(ControlNumber)+1. It
     * stays -1 if that lookup throws. The same value goes into the label, the patient row, every
     * generated step, each barcode and the extras for the next screen.
     */
    public int controlNumber = -1;
    public TextView label;
    public Toolbar toolbar;

    /**
     * Filled in onCreate with a blank first entry followed by the two sex labels.
     */
    public ArrayList<String> sexItems = new ArrayList<String>();

    /**
     * Filled by PatientGetInfo from LabCustomerVisitsToService; unlike sexItems it gets no blank
     * first entry.
     */
    public ArrayList<String> serviceItems = new ArrayList<String>();

    /**
     * customerVisitName comes from the "Ftype" extra and keys every visit lookup;
     * labCustomerVisitId is only passed on unchanged to the next activity.
     */
    public String customerVisitName = "", labCustomerVisitId = "";

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_patient_info_app_design);
        // Both extras must be present: a missing bundle or key makes the getString(...).toString()
        // calls throw before the layout is wired.
        final Bundle bundle = getIntent().getExtras();
        customerVisitName = bundle.getString("Ftype").toString();

        labCustomerVisitId = bundle.getString("LabCustomerVisitID").toString();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is the visit name itself.
        getSupportActionBar().setTitle(customerVisitName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        utility = new UtilityClass(NewPatientInfoApp.this);

        try {
            dbHelper = new Database_Helper(getApplicationContext());
            // Control numbers are counted per visit name. If the visit's highest is 41, this
            // yields 41 and the increment below makes 42. The name is quoted and escaped by
            // sqlEscapeString because it is concatenated into the SQL.
            controlNumber = dbHelper.GetCode("Select MAX(ControlNumber) From LabPatients Where CustomerVisitName=" + DatabaseUtils.sqlEscapeString(customerVisitName));
            controlNumber++;
        } catch (Exception e) {
            // On failure controlNumber keeps its default of -1, and the screen still opens with
            // that value.
            AppHelper.showError(e, utility);
        }

        label = (TextView) findViewById(R.id.tvLabel);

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
        companyIdField = (EditText) findViewById(R.id.editpid);
        nationalIdField = (EditText) findViewById(R.id.editdid);
        marriedLastNameField = (EditText) findViewById(R.id.editmarried);
        dobField = (EditText) findViewById(R.id.editdob);
        saveButton = (Button) findViewById(R.id.savebtn);

        sexItems.clear();

        try {
            // Shows the control number this patient will get, before anything is saved.
            label.setText("Nuevo Paciente ControlNum : " + controlNumber);

            // The blank first entry is the initial selection, and it is what the save check
            // compares against with selectionEquals(sexSpinner, "").
            sexItems.add("");
            sexItems.add("Femenino");
            sexItems.add("Masculino");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewPatientInfoApp.this, android.R.layout.simple_spinner_item, sexItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sexSpinner.setAdapter(adapter);

            CharSequence s = DateFormat.format("dd/MM/yyyy", new Date().getTime());
            StringBuilder myDateTime = new StringBuilder(s.length()).append(s);

            // The picker opens on today's year, month and day.
            Calendar newCalendar = Calendar.getInstance();
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                // monthOfYear is zero-based as in Calendar, so passing it straight to Calendar.set
                // keeps the month right; the result is written as "dd/MM/yyyy".
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    CharSequence s = DateFormat.format("dd/MM/yyyy", newDate.getTime());
                    StringBuilder myDateTime = new StringBuilder(s.length()).append(s);
                    dobField.setText(myDateTime.toString());
                    // Clears any "Enter Fnac" error left by a failed save once a date is picked.
                    dobField.setError(null);
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

            // Date of birth is set only through the picker; tapping the field opens it.
            dobField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePickerDialog.show();
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // An empty email skips the format check. A non-empty one needs a local part,
                    // an "@", a first domain label and at least one more dot-separated label, so a
                    // host without a dot fails. Failure only changes the field background and
                    // stops the save, with no message.
                    if (emailField.getText().length() > 0 && !emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                        emailField.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
                        return;
                    } else if (firstName1Field.getText().toString().length() > 0 && zoneField.getText().toString().length() > 0 &&
                            lastName1Field.getText().toString().length() > 0 && dobField.getText().toString().length() > 0 &&
                            !AppHelper.selectionEquals(sexSpinner, "") && !AppHelper.selectionEquals(serviceSpinner, "")) {
                        // Runs only when first name, zone, first last name, date of birth, sex and
                        // service are all filled in.
                        try {
                            database = dbHelper.getWritableDatabase();


                            // Visit-level values (portal, location, customer name) are looked up
                            // by visit name and copied onto the patient row below.
                            int portalID = dbHelper.GetCode("Select PortalID From LabCustomerVisits Where CustomerVisitName=" + DatabaseUtils.sqlEscapeString(customerVisitName));


                            String customerLocation = dbHelper.GetVal("Select CustomerLocation From LabCustomerVisits Where CustomerVisitName=" + DatabaseUtils.sqlEscapeString(customerVisitName));

                            String customerName = dbHelper.GetVal("Select CustomerName From LabCustomerVisits Where CustomerVisitName=" + DatabaseUtils.sqlEscapeString(customerVisitName));

                            // The service ID is looked up by service name alone, without the visit
                            // name, and is later stored on every generated step.
                            String serviceID = dbHelper.GetVal("Select ServiceID from LabCustomerVisitsToService Where ServiceName=" +
                                    DatabaseUtils.sqlEscapeString(serviceSpinner.getSelectedItem().toString()));


                            ContentValues values = new ContentValues();
                            values.put("FirstName1", firstName1Field.getText().toString());
                            values.put("FirstName2", firstName2Field.getText().toString());
                            values.put("LastName1", lastName1Field.getText().toString());
                            values.put("LastName2", lastName2Field.getText().toString());
                            values.put("SEX", sexSpinner.getSelectedItem().toString());
                            values.put("ZONE", zoneField.getText().toString());
                            values.put("HomePhone", homePhoneField.getText().toString());
                            values.put("CellPhone", cellPhoneField.getText().toString());
                            values.put("email1", emailField.getText().toString());
                            values.put("DOB", dobField.getText().toString());
                            values.put("PatientCompanyID", companyIdField.getText().toString());
                            values.put("PatientNationalID", nationalIdField.getText().toString());
                            values.put("ServiceName", serviceSpinner.getSelectedItem().toString());
                            values.put("MarriedLastName", marriedLastNameField.getText().toString());

                            // Pairs the computed control number with the visit name; the update
                            // after the step loop finds this row by the same pair.
                            values.put("ControlNumber", controlNumber);
                            values.put("CustomerVisitName", customerVisitName);

                            // New patients start as not serviced, with PatientID 0 and empty photo
                            // and attachment columns.
                            values.put("PatientServiced", "No");
                            values.put("PortalID", portalID);
                            values.put("PatientID", 0);
                            values.put("CustomerName", customerName);
                            values.put("CustomerLocation", customerLocation);
                            values.put("PatientPhoto", "");
                            values.put("PatientAttechment", "");

                            database.insert("LabPatients", null, values);


                            // Loading Steps For Every Service
                            int labCustomerVisitStepID = dbHelper.GetCode("Select MAX(ID) From LabCustomerVisitSteps ");
                            // New step IDs continue from the table-wide maximum: if MAX(ID) is
                            // 100, the first step gets 101, the next 102, and so on.
                            labCustomerVisitStepID++;

                            String customerVisit = dbHelper.GetVal("Select CustomerVisit From LabCustomerVisits Where CustomerVisitName=" + DatabaseUtils.sqlEscapeString(customerVisitName));
                            database = dbHelper.getReadableDatabase();

                            // Reads the ordered step template for the selected service; column 1
                            // is Sequence and column 2 is the step name, used in the loop below.
                            Cursor cursor = database.rawQuery("select " +
                                            "CustomerServiceName,Sequence,CustomerServiceStep " +
                                            "from LabCustomerServicesToCSSteps Where CustomerServiceName=?"
                                    , new String[]{serviceSpinner.getSelectedItem().toString()});

                            // With no template rows the patient row is kept but no steps are made,
                            // and the flow still reports success and moves on.
                            if (cursor.getCount() > 0) {
                                if (cursor.moveToFirst()) {
                                    try {
                                        do {

                                            // Takes description, action and type for this step
                                            // from existing LabCustomerVisitSteps rows with the
                                            // same StepName and a PatientID that is neither null
                                            // nor empty.
                                            Cursor crsr = dbHelper.getReadableDatabase().rawQuery("Select " +
                                                            "Distinct StepDescription,StepAction,StepType,StepTypeSpanish " +
                                                            "From LabCustomerVisitSteps " +
                                                            "Where (NOT PatientID Is Null Or PatientID<>'') " +
                                                            "AND StepName=?"
                                                    , new String[]{String.valueOf(cursor.getString(2))});

                                            String stepDescription = "", stepAction = "", stepType = "", stepTypeSpanish = "";

                                            // If several distinct rows match, the last one read
                                            // wins. If none match, all four strings stay empty, so
                                            // the step is saved without details and with no
                                            // barcode.
                                            if (crsr.getCount() > 0) {
                                                if (crsr.moveToFirst()) {
                                                    do {
                                                        stepDescription = crsr.getString(0);
                                                        stepAction = crsr.getString(1);
                                                        stepType = crsr.getString(2);
                                                        stepTypeSpanish = crsr.getString(3);
                                                    } while (crsr.moveToNext());
                                                }
                                            }

                                            crsr.close();

                                            String barcodeToScan = "";

                                            if (stepType.equals("Barcode")) {
                                                // Barcode steps get "<controlNumber>.<Sequence>";
                                                // control number 42 and sequence 3 give "42.3".
                                                barcodeToScan = String.valueOf(controlNumber) + "." + String.valueOf(cursor.getInt(1));
                                            }

                                            ContentValues val = new ContentValues();
                                            val.put("ID", String.valueOf(labCustomerVisitStepID));
                                            val.put("CustomerVisit", customerVisit);
                                            val.put("CustomerVisitName", customerVisitName);
                                            val.put("ControlNumber", String.valueOf(controlNumber));
                                            val.put("ServiceName", serviceSpinner.getSelectedItem().toString());
                                            val.put("Sequence", cursor.getInt(1));
                                            val.put("StepName", cursor.getString(2));

                                            val.put("StepDescription", stepDescription);
                                            val.put("StepAction", stepAction);
                                            val.put("StepType", stepType);
                                            val.put("StepTypeSpanish", stepTypeSpanish);
                                            val.put("BarcodeToScan", barcodeToScan);

                                            // Every generated step starts as Pending.
                                            val.put("Status", "Pending");

                                            val.put("ServiceId", serviceID);
                                            database.insert("LabCustomerVisitSteps", null, val);
                                            // Advanced after each insert so steps for this patient
                                            // get consecutive IDs.
                                            labCustomerVisitStepID++;

                                        } while (cursor.moveToNext());

                                        // Reached only after the loop finishes without an
                                        // exception; the flag marks that this patient's steps were
                                        // generated.
                                        database = dbHelper.getWritableDatabase();
                                        ContentValues newVals = new ContentValues();
                                        newVals.put("CustomerVisitStepsGenerated", "True");
                                        // Control numbers are per visit, so the patient is
                                        // matched on both.
                                        database.update("LabPatients", newVals, "CustomerVisitName=? AND ControlNumber=" + controlNumber + " ", new String[]{customerVisitName});
                                    } catch (Exception ex) {
                                        // A failure inside the loop keeps the steps inserted so
                                        // far, skips the flag update, and still falls through to
                                        // the success message and navigation.
                                        utility.showCustomToast(ex.getMessage().toString());
                                    }
                                }
                            } else {
                                utility.showCustomToast("No Data Found");
                            }

                            utility.showCustomToast("Inserted Successfully...");

                            // The next screen gets the visit name, control number, service and a
                            // display name made of the first name and first last name; "Pcode" is
                            // always "0" here.
                            Intent intent = new Intent(getApplicationContext(), lbCustomerVisitDataApp.class);
                            Bundle b = new Bundle();
                            b.putString("Ftype", customerVisitName);
                            b.putString("Pcode", "0");
                            b.putString("Fname", firstName1Field.getText().toString() + " " + lastName1Field.getText().toString());
                            b.putString("ControlNumber", Integer.toString(controlNumber));
                            b.putString("ServiceName", serviceSpinner.getSelectedItem().toString());
                            b.putString("LabCustomerVisitID", labCustomerVisitId);
                            intent.putExtras(b);
                            startActivity(intent);

                            // Closes the form so going back from the next screen does not return
                            // to it.
                            finish();
                        } catch (Exception e) {
                            AppHelper.showError(e, utility);
                        }
                    } else {
                        // Finds the first missing field in the fixed order first name, first last
                        // name, zone, date of birth, sex, service, and reports only that one.
                        String msg = "";
                        EditText editText = null;
                        if (firstName1Field.getText().toString().length() == 0) {
                            msg = "Enter 1er Nombre";
                            editText = firstName1Field;
                        } else if (lastName1Field.getText().toString().length() == 0) {
                            msg = "Enter 1er Apellido";
                            editText = lastName1Field;
                        } else if (zoneField.getText().toString().length() == 0) {
                            msg = "Enter Zona";
                            editText = zoneField;
                        } else if (dobField.getText().toString().length() == 0) {
                            msg = "Enter Fnac";
                            editText = dobField;
                        } else if (AppHelper.selectionEquals(sexSpinner, "")) {
                            // Spinners cannot hold an error themselves, so the message is set on
                            // the view showing the current selection and the dropdown is opened.
                            View selectedView = sexSpinner.getSelectedView();

                            if (selectedView != null && selectedView instanceof TextView) {
                                sexSpinner.requestFocus();

                                TextView selectedTextView = (TextView) selectedView;
                                selectedTextView.setError("Select Sex");
                                selectedTextView.setTextColor(Color.RED); // text color in which you want your error message to be displayed
                                // Overwrites the shown text of the selected item with the red
                                // prompt, in place of the blank entry.
                                selectedTextView.setText("Select Sex"); // actual error message
                                sexSpinner.performClick();
                            }
                            // Returns here because editText is still null; the setError call at
                            // the end is only for the text-field cases.
                            return;

                        } else if (AppHelper.selectionEquals(serviceSpinner, "")) {
                            View selectedView = serviceSpinner.getSelectedView();

                            if (selectedView != null && selectedView instanceof TextView) {
                                serviceSpinner.requestFocus();

                                TextView selectedTextView = (TextView) selectedView;
                                selectedTextView.setError("Select Service");
                                selectedTextView.setTextColor(Color.RED); // text color in which you want your error message to be displayed
                                selectedTextView.setText("Select Service"); // actual error message
                                serviceSpinner.performClick();
                            }
                            return;
                        } else {
                            return;
                        }
                        // Reached only from the four text-field branches, which each set editText.
                        editText.setError(msg);
                    }
                }
            });
            new Loaddataintable().execute();
        } catch (Exception e) {
            AppHelper.showError(e, utility);
        }
    }

    /**
     * Makes the name fields upper-case and loads the services of this visit into the service spinner
     */
    private void PatientGetInfo() {
        // Called from Loaddataintable.doInBackground, so it runs off the UI thread.
        try {
            firstName1Field.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        // setText below fires this watcher again, but on that pass the text is
                        // already upper-case, so the check stops the loop.
                        if (!str.equals(str.toUpperCase())) {
                            str = str.toUpperCase();
                            firstName1Field.setText(str);
                            // setText moves the cursor to the start, so it is put back at the end
                            // to let typing continue.
                            firstName1Field.setSelection(firstName1Field.getText()
                                    .toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utility);
                    }

                }
            });

            firstName2Field.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        if (!str.equals(str.toUpperCase())) {
                            str = str.toUpperCase();
                            firstName2Field.setText(str);
                            firstName2Field.setSelection(firstName2Field.getText()
                                    .toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utility);
                    }

                }
            });

            lastName1Field.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        if (!str.equals(str.toUpperCase())) {
                            str = str.toUpperCase();
                            lastName1Field.setText(str);
                            lastName1Field.setSelection(lastName1Field.getText()
                                    .toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utility);
                    }
                }
            });

            lastName2Field.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        if (!str.equals(str.toUpperCase())) {
                            str = str.toUpperCase();
                            lastName2Field.setText(str);
                            lastName2Field.setSelection(lastName2Field.getText()
                                    .toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utility);
                    }
                }
            });

            marriedLastNameField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String str = s.toString();
                        if (!str.equals(str.toUpperCase())) {
                            str = str.toUpperCase();
                            marriedLastNameField.setText(str);
                            marriedLastNameField.setSelection(marriedLastNameField.getText()
                                    .toString().length());
                        }
                    } catch (Exception e) {
                        AppHelper.showError(e, utility);
                    }
                }
            });

            // Cleared before loading so the list holds only services for the current visit name.
            serviceItems.clear();
            database = dbHelper.getReadableDatabase();
            // Each service linked to this visit becomes one spinner entry, in the order the query
            // returns them.
            Cursor cursor = database.rawQuery("select ServiceName from LabCustomerVisitsToService Where CustomerVisitName=?"
                    , new String[]{customerVisitName});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    try {
                        do {
                            serviceItems.add(cursor.getString(0));
                        } while (cursor.moveToNext());
                    } catch (Exception ex) {
                        // A read error stops filling the list but keeps the entries already added,
                        // and the adapter below is still set.
                        Log.e("Downloaddata", ex.getMessage());
                    }
                }
            }

            // The adapter is built here, off the UI thread, and only attached inside
            // runOnUiThread.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewPatientInfoApp.this, android.R.layout.simple_spinner_item, serviceItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // This runs in doInBackground, and a view may only be changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serviceSpinner.setAdapter(adapter);
                }
            });
        } catch (Exception ex) {
            Log.e("Downloaddata", ex.getMessage());
        }
    }

    /**
     * Shows a blocking progress dialog while PatientGetInfo loads the service list, then removes
     * it; onCreate starts it once.
     */
    public class Loaddataintable extends AsyncTask<Void, Void, Void> {
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background step, so dbHelper must already exist
            // from onCreate.
            database = dbHelper.getReadableDatabase();
            pDialog = new ProgressDialog(NewPatientInfoApp.this);
            pDialog.setMessage("Loading data...");
            pDialog.setTitle("Patient Info");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it before the service list has loaded.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public Void doInBackground(Void... arg0) {
            try {
                // Exceptions are logged and swallowed, so onPostExecute still runs and dismisses
                // the dialog.
                PatientGetInfo();
            } catch (Exception ex) {
                Log.e("Downloaddata", ex.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed here on the UI thread after doInBackground returns, whether or not loading
            // succeeded.
            pDialog.dismiss();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like Back: onBackPressed finishes this activity before the superclass
        // handles the up event.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
