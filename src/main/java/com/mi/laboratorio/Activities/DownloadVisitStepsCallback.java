/*
 * Retrofit callback that copies the server's visit steps into LabCustomerVisitSteps, one insert
 * per JSON object. It works through the activity's dbHelper, database and utility fields, so the
 * activity must be assigned before the call is queued. A 200 answer fills the table, any other
 * status shows "No Response", and a parse error or network failure stops the progress dialog.
 */
package com.mi.laboratorio.Activities;


import android.content.ContentValues;
import android.util.Log;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback that fills LabCustomerVisitSteps. It uses the same key mapping as
 * GetLabCustomerVisitsSteps, with the server's LabCustomerVisitStepID stored in the local ID
 * column.
 */
public class DownloadVisitStepsCallback implements Callback<JsonArray> {
    /**
     * Set by the caller after construction; every callback path dereferences it.
     */
    public DownloadLoginApp activity;

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        try {
            if (response.code() == 200) {
                // A null body becomes the text "null", which JSONArray rejects, so it is handled
                // as a parse failure.
                JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                Log.i("getLabCustomerVisitSteps : ", jsonArray.toString());
                // This check only skips the loop for an empty array. An empty array still takes
                // the success return below.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // Each insert is separate, with no transaction. If getInt or getString
                        // throws midway, the rows already inserted stay and the rest of the array
                        // is dropped.
                        this.activity.database = this.activity.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("ID", jsonobject.getInt("LabCustomerVisitStepID"));
                        values.put("CustomerVisit", jsonobject.getString("CustomerVisit"));
                        values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
                        // PatientID and ControlNumber are read with getInt, which throws when the
                        // value cannot be read as a number. The remaining fields are stored as
                        // text.
                        values.put("PatientID", jsonobject.getInt("PatientID"));
                        values.put("ControlNumber", jsonobject.getInt("ControlNumber"));
                        values.put("ServiceName", jsonobject.getString("ServiceName"));
                        values.put("Sequence", jsonobject.getString("Sequence"));
                        values.put("StepName", jsonobject.getString("StepName"));
                        values.put("StepDescription", jsonobject.getString("StepDescription"));
                        values.put("StepAction", jsonobject.getString("StepAction"));
                        values.put("StepType", jsonobject.getString("StepType"));
                        values.put("StepTypeSpanish", jsonobject.getString("StepTypeSpanish"));
                        values.put("BarcodetoScan", jsonobject.getString("BarcodetoScan"));
                        values.put("Status", jsonobject.getString("Status"));
                        values.put("ServiceID", jsonobject.getString("ServiceID"));
                        // insert returns -1 for a row the table rejects, and the loop goes on with
                        // the next object.
                        this.activity.database.insert("LabCustomerVisitSteps", null, values);
                    }
                }
                // On a good response this callback leaves the progress dialog running; only
                // onFailure and a failed parse stop it.
                return;
            }
            // Any status other than 200, including other 2xx codes, shows this toast and does not
            // stop the progress dialog.
            this.activity.utility.showCustomToast("No Response");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("userJson", "e.getMessage():- " + e.getMessage());
            // Stopping the dialog here keeps a bad payload from leaving the screen blocked.
            this.activity.utility.stopProgressDialog();
            this.activity.utility.showCustomToast("Data Downloading Fail....");
        }
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable e) {
        Log.d("userJson API CAll", "e.getMessage():- " + e.getMessage());
        // A network or conversion failure stops the dialog with no toast; the table is left as it
        // was.
        this.activity.utility.stopProgressDialog();
    }
}
