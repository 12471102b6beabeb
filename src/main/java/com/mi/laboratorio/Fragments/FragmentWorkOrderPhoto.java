/*
 * Takes a typed work order code, downloads the matching patient data into the local SQLite
 * database, then opens PatientInfoWOApp. The button click checks the connection and a non-blank
 * code, then downloadWorkOrder calls ResetWODatabase on the helper and fetches the order. It
 * writes one LabPatientsWo row, one LabWOPatients row and three pending step rows in
 * LabCustomerVisitStepsWo. On success it chains into loadCustomerDefinition, which queries the
 * PortalID column of LabPatientsWo, fetches that portal's customers, saves them and starts the
 * next activity. A single progress dialog spans both requests: downloadWorkOrder opens it and
 * whichever callback ends the chain closes it.
 */
package com.mi.laboratorio.Fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.database.Database_Helper;
import com.google.gson.JsonObject;
import com.mi.laboratorio.Activities.PatientInfoWOApp;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.ApiInterface;
import com.mi.laboratorio.Utils.Glob;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.UtilityClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentWorkOrderPhoto extends Fragment {

    public View view;
    public TextView emailInput;
    public Button loginButton;

    public Retrofit retrofit;
    public ApiInterface apiInterface;
    public UtilityClass utilityClass;
    /**
     * Helper for all work order tables. database holds the latest writable handle it returned and
     * is reassigned before each insert.
     */
    public Database_Helper databaseHelper;
    public SQLiteDatabase database;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.fragmetn_work_order_photo, viewGroup, false);
        initView();

        return view;
    }

    /**
     * Must run after onCreateView sets view, because it looks up the input field and the button
     * there.
     */
    private void initView() {

        utilityClass = new UtilityClass(getActivity());
        databaseHelper = new Database_Helper(getActivity());

        new PrefManager(getActivity());
        utilityClass = new UtilityClass(getActivity());
        emailInput = (TextView) view.findViewById(R.id.editemail);
        loginButton = (Button) view.findViewById(R.id.btnlogin);
        // Swallow the Enter key press so it does not trigger anything
        emailInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                }
                return false;
            }
        });


        // Checks run in this order: the connection first, with a toast if it is absent. A blank or
        // whitespace-only code then sets an error on the field. Only a non-blank code hides the
        // keyboard and starts the download.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilityClass.isNetworkAvailable()) {
                    if (emailInput.getText().toString().trim().isEmpty()) {
                        emailInput.setError("por favor ingresar Orden de Trabajo");
                        emailInput.requestFocus();
                    } else {
                        utilityClass.hideSoftKeyboard(emailInput);
                        downloadWorkOrder();
                    }

                } else {
                    utilityClass.showCustomToast("Please check the internet connection!!!");
                }
            }
        });
    }

    /**
     * Second step of the chain. Here it is called only from downloadWorkOrder after its inserts,
     * so it relies on the LabPatientsWo row written there and on the progress dialog still being
     * open.
     */
    public void loadCustomerDefinition() {

        retrofit = new Retrofit.Builder().baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        apiInterface = retrofit.create(ApiInterface.class);

        // Queried before the request and captured as final, so every customer row inserted below
        // is tagged with this value as SiteID.
        final String portalid = databaseHelper.GetVal("Select PortalID From LabPatientsWo");


        Call<JsonObject> call = apiInterface.getLabCustomerDefinition(portalid);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stopped before the try block, so the dialog closes on every response, including
                // non-200 codes and parse errors.
                utilityClass.stopProgressDialog();
                try {
                    // Any HTTP code other than 200 is reported as a wrong work order without
                    // reading the body.
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                        // Status is compared as the text "true"; any other value shows the
                        // server's Message instead.
                        if (jsonObject.getString("Status").equals("true")) {
                            //Succeed
                            JSONArray customers = new JSONArray(jsonObject.getString("Result"));
                            // An empty customer list inserts nothing, shows a toast and keeps the
                            // user on this screen.
                            if (customers.length() > 0) {
                                for (int i = 0; i < customers.length(); i++) {
                                    JSONObject obj = customers.getJSONObject(i);
                                    // One insert per customer, with ID and name taken from the
                                    // response and SiteID from the portal ID above. A
                                    // JSONException on any element stops the loop, and the rows
                                    // inserted before it remain.
                                    database = databaseHelper.getWritableDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("ID", obj.getString("ID"));
                                    values.put("SiteID", portalid);
                                    values.put("CustomerName", obj.getString("CustomerName"));
                                    database.insert("LabCustomerDefinition", null, values);
                                }
                                // The next screen opens only when at least one customer came back
                                // and the fragment is still attached. Its extras Ftype, Pcode and
                                // ConNum come from the WO, PatientID and ControlNumber columns of
                                // LabWOPatients.
                                if (!isAdded()) return;
                                Intent patientInfoIntent = new Intent(getActivity(), PatientInfoWOApp.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("Ftype", databaseHelper.GetVal("Select  WO From LabWOPatients"));
                                bundle.putString("Pcode", databaseHelper.GetVal("Select  PatientID From LabWOPatients"));
                                bundle.putString("ConNum", databaseHelper.GetVal("Select  ControlNumber From LabWOPatients"));
                                patientInfoIntent.putExtras(bundle);
                                startActivity(patientInfoIntent);
                            } else {
                                utilityClass.showCustomToast("No User Find");
                            }
                        } else {
                            utilityClass.showCustomToast(jsonObject.getString("Message"));
                        }

                    } else {
                        utilityClass.showCustomToast("Wrong Work Order");
                    }


                } catch (JSONException e) {
                    // Parse errors are only logged. The dialog was already stopped above, so the
                    // screen becomes usable again.
                    e.printStackTrace();

                    Log.d("userJson", "e.getMessage():- " + e.getMessage());

                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the dialog closes and the user sees no message.
                Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
                utilityClass.stopProgressDialog();


            }
        });
    }

    /**
     * Entry point of the download; the text typed in emailInput is sent as the work order code.
     */
    public void downloadWorkOrder() {
        // Called before the request, so it runs even when the download later fails.
        databaseHelper.ResetWODatabase();
        // This dialog stays open through a successful response, where loadCustomerDefinition's
        // callbacks stop it; the error branches here stop it directly.
        utilityClass.showProgressLockedDialog("Downloading", "Please wait...");
        retrofit = new Retrofit.Builder().baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        apiInterface = retrofit.create(ApiInterface.class);


        Call<JsonObject> call = apiInterface.getWorkOrder(emailInput.getText().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.code() == 200) {

                        JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));

                        if (jsonObject.getString("Status").equals("true")) {
                            // Result and its LabWOPatient and LabPatient entries are read as
                            // strings and parsed again with new JSONObject.
                            JSONObject result = new JSONObject(jsonObject.getString("Result"));

                            JSONObject woPatient = new JSONObject(result.getString("LabWOPatient"));
                            JSONObject patient = new JSONObject(result.getString("LabPatient"));

                            // The patient record goes to LabPatientsWo. Most optional fields use
                            // optString, which stores "" for a missing key, but the getString and
                            // getInt calls throw on a missing key and abort the whole save.
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("CustomerVisitName", patient.getString("CustomerVisitName"));
                            values.put("CustomerName", patient.getString("CustomerName"));
                            values.put("CustomerLocation", patient.getString("CustomerLocation"));
                            values.put("PortalID", patient.getInt("PortalID"));

                            // This bare getString throws JSONException when the ID key is absent,
                            // which sends control to the catch before anything has been inserted.
                            patient.getString("ID");

                            // A JSON null comes back from getString as the text "null", so the
                            // default "0" is kept. For example, an ID of null gives PatientID 0
                            // and an ID of "57" gives 57.
                            String patientId="0";

                            if (!patient.getString("ID").equals("null")){
                                 patientId=patient.getString("ID");
                            }

                            // An empty string also maps to 0 instead of being parsed.
                            values.put("PatientID", !patientId.equals("")?Integer.parseInt(patientId):0);

                            patient.getString("ControlNumber");
                            String controlNumber="0";

                            if (!patient.getString("ControlNumber").equals("null")){
                                controlNumber=patient.getString("ControlNumber");
                            }

                            // Stored as an integer in this table, but as the raw string in
                            // LabWOPatients and in the step rows below.
                            values.put("ControlNumber", Integer.parseInt(controlNumber));

                            values.put("FirstName1", patient.optString("FirstName1"));
                            values.put("FirstName2", patient.optString("FirstName2"));
                            values.put("LastName1", patient.optString("LastName1"));
                            values.put("LastName2", patient.optString("LastName2"));
                            values.put("SEX", patient.optString("Sex"));
                            values.put("ZONE", patient.optString("Zone"));
                            values.put("HomePhone", patient.optString("HomePhone"));
                            values.put("CellPhone", patient.optString("CellPhone"));
                            values.put("email1", patient.optString("Email1"));
                            values.put("DOB", patient.optString("DOB"));
                            values.put("PatientCompanyID", patient.optString("PatientCompanyID"));
                            values.put("PatientNationalID", patient.optString("PatientNationalID"));
                            // ServiceName comes from the work order record, not from the patient
                            // record.
                            values.put("ServiceName", woPatient.optString("CustomerName"));
                            values.put("PatientServiced", patient.optString("PatientServiced"));
                            values.put("MarriedLastName", patient.optString("MarriedLastName"));
                            values.put("PatientPhoto", patient.optString("PatientPhoto"));
                            values.put("PatientAttechment", patient.optString("PatientAttechment"));
                            // Unlike the fields above it, Signature is required: a missing key
                            // throws and skips this insert and everything after it.
                            values.put("Signature", patient.getString("Signature"));
                            database.insert("LabPatientsWo", null, values);
                            database = databaseHelper.getWritableDatabase();

                            // The work order copy goes to LabWOPatients with every field read by
                            // getString. Any missing key aborts the save after the LabPatientsWo
                            // row is already written.
                            ContentValues values2 = new ContentValues();
                            values2.put("CustomerVisitName", woPatient.getString("CustomerVisitName"));
                            values2.put("CustomerVisit", woPatient.getString("CustomerVisit"));
                            values2.put("CustomerName", woPatient.getString("CustomerName"));
                            // Uses the patient record's ID after the null check above, not the
                            // work order's own PatientID.
                            values2.put("PatientID", patientId);

                            // Throws when the work order has no PatientID key; the step rows below
                            // read the same key with getInt.
                            woPatient.getString("PatientID");
                            // ControlNumber defaults to "0" when null; the work order's control
                            // number is stored here and in the step rows below.
                            String woControlNumber = "0";

                            if (!woPatient.getString("ControlNumber").equals("null")){
                                woControlNumber=woPatient.getString("ControlNumber");
                            }

                            values2.put("ControlNumber", woControlNumber);
                            values2.put("FirstName1", woPatient.getString("FirstName1"));
                            values2.put("FirstName2", woPatient.getString("FirstName2"));
                            values2.put("LastName1", woPatient.getString("LastName1"));
                            values2.put("LastName2", woPatient.getString("LastName2"));
                            values2.put("SEX", woPatient.getString("Sex"));
                            values2.put("ZONE", woPatient.getString("Zone"));
                            values2.put("HomePhone", woPatient.getString("HomePhone"));
                            values2.put("CellPhone", woPatient.getString("CellPhone"));
                            values2.put("email1", woPatient.getString("Email1"));
                            values2.put("DOB", woPatient.getString("DOB"));
                            values2.put("PatientCompanyID", woPatient.getString("PatientCompanyID"));
                            values2.put("PatientNationalID", woPatient.getString("PatientNationalID"));
                            values2.put("MarriedLastName", woPatient.getString("MarriedLastName"));
                            values2.put("WO", woPatient.getString("WO"));


                            database.insert("LabWOPatients", null, values2);

                            // Three fixed steps follow: photo, document and signature, with IDs 1
                            // to 3, Sequence 1 and Status "Pending". Their visit fields are fixed
                            // literals, and ControlNumber comes from woControlNumber.
                            database = databaseHelper.getWritableDatabase();
                            ContentValues photoStep = new ContentValues();
                            photoStep.put("ID", 1);
                            photoStep.put("CustomerVisit","Visit-23");
                            photoStep.put("CustomerVisitName","Empleado llega a Lab");
                            // getInt throws when the work order's PatientID is null or not
                            // numeric, so such an order gets no step rows and never reaches
                            // loadCustomerDefinition.
                            photoStep.put("PatientID", woPatient.getInt("PatientID"));
                            photoStep.put("ControlNumber", woControlNumber);
                            photoStep.put("Sequence", 1);
                            photoStep.put("StepName", "Foto");
                            photoStep.put("StepDescription", "Foto");
                            photoStep.put("StepAction", "Take Picture");
                            photoStep.put("StepType","Photo Picture");
                            photoStep.put("Status","Pending");
                            // StepFlag carries the patient's stored photo value, or "" when that
                            // key is absent.
                            photoStep.put("StepFlag","" + patient.optString("PatientPhoto"));

                            database.insert("LabCustomerVisitStepsWo", null, photoStep);

                            database = databaseHelper.getWritableDatabase();
                            ContentValues documentStep = new ContentValues();
                            documentStep.put("ID", 2);
                            documentStep.put("CustomerVisit","Visit-23");
                            documentStep.put("CustomerVisitName","Empleado llega a Lab");
                            documentStep.put("PatientID", woPatient.getInt("PatientID"));
                            documentStep.put("ControlNumber", woControlNumber);
                            documentStep.put("Sequence", 1);
                            documentStep.put("StepName", "DPI");
                            documentStep.put("StepDescription", "DPI");
                            documentStep.put("StepAction", "Take Picture");
                            documentStep.put("StepType","Document Picture");
                            documentStep.put("Status","Pending");
                            // Same pattern, using the patient's attachment value.
                            documentStep.put("StepFlag", "" + patient.optString("PatientAttechment"));

                            database.insert("LabCustomerVisitStepsWo", null, documentStep);

                            database = databaseHelper.getWritableDatabase();
                            ContentValues signatureStep = new ContentValues();
                            signatureStep.put("ID", 3);
                            signatureStep.put("CustomerVisit","Visit-23");
                            signatureStep.put("CustomerVisitName","Empleado llega a Lab");
                            signatureStep.put("PatientID", woPatient.getInt("PatientID"));
                            signatureStep.put("ControlNumber", woControlNumber);
                            signatureStep.put("Sequence", 1);
                            signatureStep.put("StepName", "Signature");
                            signatureStep.put("StepDescription", "Signature");
                            signatureStep.put("StepAction", "Take Signature");
                            signatureStep.put("StepType","Signature Picture");
                            signatureStep.put("Status","Pending");
                            // Same pattern, using the patient's signature value.
                            signatureStep.put("StepFlag","" + patient.optString("Signature"));
                            database.insert("LabCustomerVisitStepsWo", null, signatureStep);

                            // The customer request starts only after all five rows are inserted,
                            // and the progress dialog is left open for it.
                            loadCustomerDefinition();

                        } else {

                            // The server rejected the order, so the dialog is closed and its
                            // Message is shown.
                            utilityClass.stopProgressDialog();
                            utilityClass.showCustomToast(jsonObject.getString("Message"));
                        }
                    } else {
                        utilityClass.stopProgressDialog();
                        utilityClass.showCustomToast("Wrong Work Order");
                    }


                } catch (JSONException e) {
                    // A parse or missing-key error stops the chain here, and any rows inserted
                    // before the error remain.
                    utilityClass.stopProgressDialog();
                    e.printStackTrace();

                    Log.d("userJson", "e.getMessage():- " + e.getMessage());

                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
                utilityClass.stopProgressDialog();
                // Only this failure path tells the user anything; a failed customer request stays
                // silent.
                utilityClass.showCustomToast("Work order not download");


            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dialog button handler that empties the work order field. fragment must be assigned before
     * the button is pressed, because onClick reads it directly.
     */
    public static class ClearInputDialogListener implements DialogInterface.OnClickListener {
        public FragmentWorkOrderPhoto fragment;

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int id) {
            this.fragment.emailInput.setText("");
        }
    }

    /**
     * Clears the field from a view click, then dismisses the dialog; both fields must be set
     * before the click.
     */
    public static class ClearInputDismissListener implements View.OnClickListener {
        public Dialog dialog;
        public FragmentWorkOrderPhoto fragment;

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            this.fragment.emailInput.setText("");
            this.dialog.dismiss();
        }
    }
}
