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
 * Callback that fills LabCustomerVisits from a JsonArray response. It also stores
 * ControlNoToStartNoPatient, which GetLabCustomerVisite does not store, and it does not store
 * LabCustomerVisitID.
 */
public class DownloadLoginApp$5 implements Callback<JsonArray> {
    public DownloadLoginApp activity;

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        try {
            if (response.code() == 200) {
                // The Gson array is reparsed as org.json text. A body that is not valid array text
                // throws JSONException, which stops the dialog and tells the user.
                JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                Log.i("getLabCustomerVisit : ", String.valueOf(jsonArray.toString()));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        this.activity.database = this.activity.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("CustomerVisit", jsonobject.getString("CustomerVisit"));
                        values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
                        values.put("ControlNoToStartNoPatient", jsonobject.getString("ControlNoToStartNoPatient"));
                        values.put("PortalID", Integer.valueOf(jsonobject.getInt("PortalID")));
                        values.put("CustomerName", jsonobject.getString("CustomerName"));
                        values.put("CustomerLocation", jsonobject.getString("CustomerLocation"));
                        this.activity.database.insert("LabCustomerVisits", null, values);
                    }
                }
                // On status 200 the method returns here even when the array is empty. It leaves
                // the progress dialog running; only onFailure and a failed parse stop it.
                return;
            }
            // Any status other than 200 inserts nothing.
            this.activity.utility.showCustomToast("No Response ");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("userJson", "e.getMessage():- " + e.getMessage());
            this.activity.utility.stopProgressDialog();
            this.activity.utility.showCustomToast("Data Downloading Fail....");
        }
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable e) {
        Log.d("userJson API CAll", "e.getMessage():- " + e.getMessage());
        this.activity.utility.stopProgressDialog();
    }
}
