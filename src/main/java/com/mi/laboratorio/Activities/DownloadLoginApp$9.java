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
 * Callback that fills LabCustomerServicesToCSSteps. It is the only callback here that closes the
 * screen when it succeeds.
 */
public class DownloadLoginApp$9 implements Callback<JsonArray> {
    public DownloadLoginApp activity;

    @Override
    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
        // The dialog is stopped before any parsing, so it closes on every response, including
        // errors.
        this.activity.utility.stopProgressDialog();
        try {
            if (response.code() == 200) {
                JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                Log.i("getLabCustomerServicesToCSSteps : ", String.valueOf(jsonArray.toString()));
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        this.activity.database = this.activity.dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        // getInt throws if the step ID is not numeric, which ends the loop at that
                        // element.
                        values.put("LabCustomerServicesToCSStepID", Integer.valueOf(jsonobject.getInt("LabCustomerServicesToCSStepID")));
                        values.put("CustomerServiceName", jsonobject.getString("CustomerServiceName"));
                        values.put("Sequence", jsonobject.getString("Sequence"));
                        values.put("CustomerServiceStep", jsonobject.getString("CustomerServiceStep"));
                        this.activity.database.insert("LabCustomerServicesToCSSteps", null, values);
                    }
                }
                // The screen finishes only after status 200, even when the array was empty. Other
                // statuses and parse errors leave the activity open.
                this.activity.utility.showCustomToast("Data Downloaded Successfully");
                this.activity.finish();
                return;
            }
            this.activity.utility.showCustomToast("No Response");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("userJson", "e.getMessage():- " + e.getMessage());
            this.activity.utility.showCustomToast("Data Downloading Fail....");
        }
    }

    @Override
    public void onFailure(Call<JsonArray> call, Throwable e) {
        Log.d("userJson API CAll", "e.getMessage():- " + e.getMessage());
        this.activity.utility.stopProgressDialog();
    }
}
