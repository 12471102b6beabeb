/*
 * Retrofit callback that turns the server's JSON array of patients into rows of the local
 * LabPatients table. It works through the activity's dbHelper, database and utility fields. On
 * status 200, each object is copied field by field into ContentValues and inserted. Other statuses
 * only show a toast. A JSON error or a network failure stops the progress dialog.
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
 * Callback that fills LabPatients. Unlike GetLabPatients, it does not store PatientPhoto,
 * PatientAttechment or Signature, so those columns get no value from this path.
 */
public class DownloadLabPatientsCallback implements Callback<JsonArray> {
    /**
     * Must be set before the call is queued, since every path reads it; if it is null, each
     * callback throws.
     */
    public DownloadLoginApp activity;

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        try {
            if (response.code() == 200) {
                // The Gson body is turned into text and parsed again with org.json. A null body
                // becomes the text "null", which makes JSONArray throw and lands in the catch.
                JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                Log.i("getLabPatients : ", jsonArray.toString());
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // The writable database is fetched again for every row and stored in the
                        // activity's field, which is what insert then uses.
                        this.activity.database = this.activity.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        // getString and getInt throw JSONException when a key is missing. One
                        // incomplete object therefore ends the loop, and the rows inserted before
                        // it stay.
                        values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
                        values.put("CustomerName", jsonobject.getString("CustomerName"));
                        values.put("CustomerLocation", jsonobject.getString("CustomerLocation"));
                        values.put("PortalID", jsonobject.getInt("PortalID"));
                        // The server's patient ID is stored as PatientID, and Sex, Zone and Email1
                        // go to SEX, ZONE and email1.
                        values.put("PatientID", jsonobject.getInt("ID"));
                        values.put("ControlNumber", jsonobject.getInt("ControlNumber"));
                        values.put("FirstName1", jsonobject.getString("FirstName1"));
                        values.put("FirstName2", jsonobject.getString("FirstName2"));
                        values.put("LastName1", jsonobject.getString("LastName1"));
                        values.put("LastName2", jsonobject.getString("LastName2"));
                        values.put("SEX", jsonobject.getString("Sex"));
                        values.put("ZONE", jsonobject.getString("Zone"));
                        values.put("HomePhone", jsonobject.getString("HomePhone"));
                        values.put("CellPhone", jsonobject.getString("CellPhone"));
                        values.put("email1", jsonobject.getString("Email1"));
                        values.put("DOB", jsonobject.getString("DOB"));
                        values.put("PatientCompanyID", jsonobject.getString("PatientCompanyID"));
                        values.put("PatientNationalID", jsonobject.getString("PatientNationalID"));
                        values.put("ServiceName", jsonobject.getString("ServiceName"));
                        values.put("PatientServiced", jsonobject.getString("PatientServiced"));
                        values.put("MarriedLastName", jsonobject.getString("MarriedLastName"));
                        // Rows are marked as already uploaded so they do not count as pending in
                        // the check before the next download.
                        values.put("Uploaded", "True");
                        // SQLiteDatabase.insert returns -1 on a constraint error rather than
                        // throwing. The return value is not checked, so such a row is left out
                        // without notice.
                        this.activity.database.insert("LabPatients", null, values);
                    }
                }
                // On a good response this callback leaves the progress dialog running; only
                // onFailure and a failed parse stop it.
                return;
            }
            // Any status other than 200 inserts nothing.
            this.activity.utility.showCustomToast("No Response");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("userJson", "e.getMessage():- " + e.getMessage());
            // The dialog is stopped here so a failed parse does not leave the screen blocked.
            this.activity.utility.stopProgressDialog();
            this.activity.utility.showCustomToast("Data Downloading Fail....");
        }
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable e) {
        // Retrofit ends here on a network error or a body it could not convert. The only effects
        // are a log line and the stopped dialog; no toast is shown.
        Log.d("userJson API CAll", "e.getMessage():- " + e.getMessage());
        this.activity.utility.stopProgressDialog();
    }
}
