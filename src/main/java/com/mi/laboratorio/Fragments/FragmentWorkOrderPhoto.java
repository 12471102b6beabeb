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

/**
 * The user enters a work order number. The work order is stored in local SQLite tables, customer
 * definitions are loaded next, and PatientInfoWOApp is opened.
 */
public class FragmentWorkOrderPhoto extends Fragment {

    public View view;
    public TextView emailInput;
    public Button loginButton;

    public Retrofit retrofit;
    public ApiInterface apiInterface;
    public UtilityClass utilityClass;
    public Database_Helper databaseHelper;
    public SQLiteDatabase database;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.fragmetn_work_order_photo, viewGroup, false);
        initView();

        return view;
    }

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


        // The network is checked before the input. The emptiness check trims the text, but
        // downloadWorkOrder sends the untrimmed text.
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
     * This is the second step, started only from downloadWorkOrder after its inserts. It reads
     * PortalID from the LabPatientsWo row written there, so it cannot run first. It closes the
     * locked progress dialog opened by downloadWorkOrder on every outcome.
     */
    public void loadCustomerDefinition() {

        retrofit = new Retrofit.Builder().baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        apiInterface = retrofit.create(ApiInterface.class);

        final String portalid = databaseHelper.GetVal("Select PortalID From LabPatientsWo");


        Call<JsonObject> call = apiInterface.getLabCustomerDefinition(portalid);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                utilityClass.stopProgressDialog();
                try {
                    // Only HTTP 200 is parsed; any other code is reported as a wrong work order.
                    // Status is compared as the text "true".
                    if (response.code() == 200) {
                        JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                        if (jsonObject.getString("Status").equals("true")) {
                            //Succeed
                            JSONArray jsonARRay = new JSONArray(jsonObject.getString("Result"));
                            if (jsonARRay.length() > 0) {
                                for (int i = 0; i < jsonARRay.length(); i++) {
                                    JSONObject obj = jsonARRay.getJSONObject(i);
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
                                Intent Patientactivity = new Intent(getActivity(), PatientInfoWOApp.class);

                                Bundle bundle = new Bundle();
                                bundle.putString("Ftype", databaseHelper.GetVal("Select  WO From LabWOPatients"));
                                bundle.putString("Pcode", databaseHelper.GetVal("Select  PatientID From LabWOPatients"));
                                bundle.putString("ConNum", databaseHelper.GetVal("Select  ControlNumber From LabWOPatients"));
                                Patientactivity.putExtras(bundle);
                                startActivity(Patientactivity);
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
                    e.printStackTrace();

                    Log.d("userJson", "e.getMessage():- " + e.getMessage());

                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
                utilityClass.stopProgressDialog();


            }
        });
    }

    /**
     * ResetWODatabase runs before the request is sent, whatever the outcome. On success this
     * writes one LabPatientsWo row, one LabWOPatients row and three LabCustomerVisitStepsWo rows,
     * then chains loadCustomerDefinition, which closes the dialog. Every other path closes the
     * dialog here.
     */
    public void downloadWorkOrder() {
        databaseHelper.ResetWODatabase();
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
                            // Result, LabWOPatient and LabPatient are read with getString and
                            // parsed again. Each may therefore arrive either as a JSON object or
                            // as JSON text.
                            JSONObject jsonArray = new JSONObject(jsonObject.getString("Result"));

                            JSONObject jsonArray1 = new JSONObject(jsonArray.getString("LabWOPatient"));
                            JSONObject jsonArray2 = new JSONObject(jsonArray.getString("LabPatient"));

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("CustomerVisitName", jsonArray2.getString("CustomerVisitName"));
                            values.put("CustomerName", jsonArray2.getString("CustomerName"));
                            values.put("CustomerLocation", jsonArray2.getString("CustomerLocation"));
                            values.put("PortalID", jsonArray2.getInt("PortalID"));

                            jsonArray2.getString("ID");

                            // PatientID defaults to 0. A JSON null reads as the text "null" and
                            // keeps the default, and an empty string is stored as 0.
                            String patientId="0";

                            if (!jsonArray2.getString("ID").toString().equals("null")){
                                 patientId=jsonArray2.getString("ID");
                            }

                            values.put("PatientID", !patientId.equals("")?Integer.parseInt(patientId):0);

                            jsonArray2.getString("ControlNumber");
                            // A JSON null ControlNumber becomes 0; any other value must be an
                            // integer string for parseInt.
                            String controlNumber="0";

                            if (!jsonArray2.getString("ControlNumber").toString().equals("null")){
                                controlNumber=jsonArray2.getString("ControlNumber");
                            }

                            values.put("ControlNumber", Integer.parseInt(controlNumber));

                            // Optional fields use optString, so missing ones are stored as empty
                            // strings. Signature uses getString, and a missing Signature aborts
                            // the whole download.
                            values.put("FirstName1", jsonArray2.optString("FirstName1"));
                            values.put("FirstName2", jsonArray2.optString("FirstName2"));
                            values.put("LastName1", jsonArray2.optString("LastName1"));
                            values.put("LastName2", jsonArray2.optString("LastName2"));
                            values.put("SEX", jsonArray2.optString("Sex"));
                            values.put("ZONE", jsonArray2.optString("Zone"));
                            values.put("HomePhone", jsonArray2.optString("HomePhone"));
                            values.put("CellPhone", jsonArray2.optString("CellPhone"));
                            values.put("email1", jsonArray2.optString("Email1"));
                            values.put("DOB", jsonArray2.optString("DOB"));
                            values.put("PatientCompanyID", jsonArray2.optString("PatientCompanyID"));
                            values.put("PatientNationalID", jsonArray2.optString("PatientNationalID"));
                            values.put("ServiceName", jsonArray1.optString("CustomerName"));
                            values.put("PatientServiced", jsonArray2.optString("PatientServiced"));
                            values.put("MarriedLastName", jsonArray2.optString("MarriedLastName"));
                            values.put("PatientPhoto", jsonArray2.optString("PatientPhoto"));
                            values.put("PatientAttechment", jsonArray2.optString("PatientAttechment"));
                            values.put("Signature", jsonArray2.getString("Signature"));
                            database.insert("LabPatientsWo", null, values);
                            database = databaseHelper.getWritableDatabase();

                            // Every field of LabWOPatient is read with getString, so a missing key
                            // aborts the download after LabPatientsWo was already inserted.
                            // PatientID is taken from the LabPatient ID resolved above.
                            ContentValues values2 = new ContentValues();
                            values2.put("CustomerVisitName", jsonArray1.getString("CustomerVisitName"));
                            values2.put("CustomerVisit", jsonArray1.getString("CustomerVisit"));
                            values2.put("CustomerName", jsonArray1.getString("CustomerName"));
                            values2.put("PatientID", patientId);

                            jsonArray1.getString("PatientID");
                            // ControlNumber defaults to "0" when null; the work order's control
                            // number is stored here and in the step rows below.
                            String con = "0";

                            if (!jsonArray1.getString("ControlNumber").toString().equals("null")){
                                con=jsonArray1.getString("ControlNumber");
                            }

                            values2.put("ControlNumber", con);
                            values2.put("FirstName1", jsonArray1.getString("FirstName1"));
                            values2.put("FirstName2", jsonArray1.getString("FirstName2"));
                            values2.put("LastName1", jsonArray1.getString("LastName1"));
                            values2.put("LastName2", jsonArray1.getString("LastName2"));
                            values2.put("SEX", jsonArray1.getString("Sex"));
                            values2.put("ZONE", jsonArray1.getString("Zone"));
                            values2.put("HomePhone", jsonArray1.getString("HomePhone"));
                            values2.put("CellPhone", jsonArray1.getString("CellPhone"));
                            values2.put("email1", jsonArray1.getString("Email1"));
                            values2.put("DOB", jsonArray1.getString("DOB"));
                            values2.put("PatientCompanyID", jsonArray1.getString("PatientCompanyID"));
                            values2.put("PatientNationalID", jsonArray1.getString("PatientNationalID"));
                            values2.put("MarriedLastName", jsonArray1.getString("MarriedLastName"));
                            values2.put("WO", jsonArray1.getString("WO"));


                            database.insert("LabWOPatients", null, values2);

                            // Three fixed steps are inserted: photo, document and signature. They
                            // have IDs 1 to 3, share one visit, have Sequence 1 and start Pending.
                            // StepFlag carries the matching LabPatient value, which is empty when
                            // absent. PatientID here comes from LabWOPatient via getInt, so it
                            // must be numeric.
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values5 = new ContentValues();
                            values5.put("ID", 1);
                            values5.put("CustomerVisit","Visit-23");
                            values5.put("CustomerVisitName","Empleado llega a Lab");
                            values5.put("PatientID", jsonArray1.getInt("PatientID"));
                            values5.put("ControlNumber", con);
                            values5.put("Sequence", 1);
                            values5.put("StepName", "Foto");
                            values5.put("StepDescription", "Foto");
                            values5.put("StepAction", "Take Picture");
                            values5.put("StepType","Photo Picture");
                            values5.put("Status","Pending");
                            values5.put("StepFlag","" + jsonArray2.optString("PatientPhoto"));

                            database.insert("LabCustomerVisitStepsWo", null, values5);

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values6 = new ContentValues();
                            values6.put("ID", 2);
                            values6.put("CustomerVisit","Visit-23");
                            values6.put("CustomerVisitName","Empleado llega a Lab");
                            values6.put("PatientID", jsonArray1.getInt("PatientID"));
                            values6.put("ControlNumber", con);
                            values6.put("Sequence", 1);
                            values6.put("StepName", "DPI");
                            values6.put("StepDescription", "DPI");
                            values6.put("StepAction", "Take Picture");
                            values6.put("StepType","Document Picture");
                            values6.put("Status","Pending");
                            values6.put("StepFlag", "" + jsonArray2.optString("PatientAttechment"));

                            database.insert("LabCustomerVisitStepsWo", null, values6);

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values7 = new ContentValues();
                            values7.put("ID", 3);
                            values7.put("CustomerVisit","Visit-23");
                            values7.put("CustomerVisitName","Empleado llega a Lab");
                            values7.put("PatientID", jsonArray1.getInt("PatientID"));
                            values7.put("ControlNumber", con);
                            values7.put("Sequence", 1);
                            values7.put("StepName", "Signature");
                            values7.put("StepDescription", "Signature");
                            values7.put("StepAction", "Take Signature");
                            values7.put("StepType","Signature Picture");
                            values7.put("Status","Pending");
                            values7.put("StepFlag","" + jsonArray2.optString("Signature"));
                            database.insert("LabCustomerVisitStepsWo", null, values7);

                            // The progress dialog is still open at this point;
                            // loadCustomerDefinition closes it.
                            loadCustomerDefinition();

                        } else {

                            utilityClass.stopProgressDialog();
                            utilityClass.showCustomToast(jsonObject.getString("Message"));
                        }
                    } else {
                        utilityClass.stopProgressDialog();
                        utilityClass.showCustomToast("Wrong Work Order");
                    }


                } catch (JSONException e) {
                    utilityClass.stopProgressDialog();
                    e.printStackTrace();

                    Log.d("userJson", "e.getMessage():- " + e.getMessage());

                }
            }


            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
                utilityClass.stopProgressDialog();
                utilityClass.showCustomToast("Work order not download");


            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dialog button handler that clears the work order input; fragment must be set before the click.
     */
    public static class ClearInputDialogListener implements DialogInterface.OnClickListener {
        public FragmentWorkOrderPhoto fragment;

        @Override // android.content.DialogInterface.OnClickListener
        public void onClick(DialogInterface dialog, int id) {
            this.fragment.emailInput.setText("");
        }
    }

    /**
     * Clears the work order input, then dismisses the dialog; both fields must be set before the
     * click.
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
