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
 * Callback that fills LabCustomerVisitsToService, mapping the server's Link-suffixed keys onto the
 * plain local column names.
 */
public class DownloadLoginApp$8 implements Callback<JsonArray> {
    public DownloadLoginApp activity;

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        try {
            if (response.code() == 200) {
                JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                Log.i("getLabCustomerVisitsToService : ", String.valueOf(jsonArray.toString()));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // Each insert stands alone. A missing key throws JSONException, which ends
                        // the loop and keeps the rows already inserted.
                        this.activity.database = this.activity.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("CustomerVisit", jsonobject.getString("CustomerVisitLinkLabCustomerVisit"));
                        values.put("CustomerVisitName", jsonobject.getString("CustomerVisitNameLinkLabCustomerVisit"));
                        values.put("ServiceName", jsonobject.getString("ServiceNameLinkLabCustomerService"));
                        values.put("ServiceID", jsonobject.getString("ServiceIDLinkLabCustomerService"));
                        this.activity.database.insert("LabCustomerVisitsToService", null, values);
                    }
                }
                // On a good response this callback leaves the progress dialog running; only
                // onFailure and a failed parse stop it.
                return;
            }
            this.activity.utility.showCustomToast("No Response");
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
