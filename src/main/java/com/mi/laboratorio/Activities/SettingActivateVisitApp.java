/*
 * Lets a user pick one customer visit from a list supplied by the server and send an activation
 * request for it. Each time the screen resumes, loadVisitList fetches the list as a JSON array,
 * keeps the raw records in visitArray and their names in visitNames, and binds the names to the
 * spinner. Choosing a spinner entry looks its name back up in visitArray to set selectedVisitId.
 * The activate button needs that id to be non-empty before activateVisit sends it. Both network
 * calls run asynchronously through Retrofit and show a locked progress dialog until their callback
 * arrives.
 */
package com.mi.laboratorio.Activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.ApiInterface;
import com.mi.laboratorio.Utils.Glob;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingActivateVisitApp extends AppCompatActivity
{
    public Toolbar toolbar;
    public UtilityClass utilityHelper;
    public Button activateButton;
    public Spinner visitSpinner;
    public ArrayAdapter<String> spinnerAdapter;
    /**
     * Raw visit records from the last successful download; replaced on every load and searched by
     * name on every spinner selection.
     */
    public JSONArray visitArray = new JSONArray();
    /**
     * Names in the same order as visitArray; the same list instance is cleared and refilled on
     * each load, and the spinner adapter wraps it directly.
     */
    public ArrayList<String> visitNames = new ArrayList<String>();
    public ApiInterface apiService;
    public Retrofit retrofit;
    /**
     * Stays empty until a spinner selection matches a record; while empty, the activate button
     * does nothing.
     */
    public String selectedVisitId = "";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_activate_visit_app);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Activate Visit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new Database_Helper(getApplicationContext());
        utilityHelper = new UtilityClass(this);

        activateButton = (Button) findViewById(R.id.btnActivate);
        visitSpinner = (Spinner) findViewById(R.id.snrMainCategory);
        visitSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Matches by name rather than by position and ignores case; the loop never breaks,
                // so if two records share a name the later record's LabCustomerVisitID wins. If
                // nothing matches, the previous id is kept.
                for (int j = 0; j < visitArray.length(); j++)
                {
                    if (visitArray.optJSONObject(j).optString("CustomerVisitName").equalsIgnoreCase(visitNames.get(position)))
                    {
                        selectedVisitId = visitArray.optJSONObject(j).optString("LabCustomerVisitID");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        activateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stops activation before any visit has been chosen, for example before the list
                // has loaded or when it came back empty.
                if (!selectedVisitId.equalsIgnoreCase(""))
                {
                    activateVisit();
                }
            }
        });
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate refetches the list and rebuilds the spinner adapter
        // each time the screen returns to the foreground.
        loadVisitList();
    }

    public void loadVisitList()
    {
        utilityHelper.showProgressLockedDialog("Getting Visit", "Please wait...");
        // A new Retrofit client is built for each call, and the retrofit and apiService fields are
        // overwritten each time; activateVisit does the same.
        retrofit = new Retrofit.Builder()
                .baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiInterface.class);
        Call<JsonArray> call = apiService.getVisitList();
        call.enqueue(new Callback<JsonArray>()
        {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response)
            {
                // The dialog is stopped before parsing, so it closes even when the body cannot be
                // parsed.
                utilityHelper.stopProgressDialog();
                try
                {
                    if(response.code() == 200)
                    {
                        // The Gson body is turned back into text and reparsed as an org.json
                        // JSONArray, the type the rest of this activity reads.
                        visitArray = new JSONArray(String.valueOf(response.body()));
                        visitNames.clear();
                        if(visitArray.length() > 0)
                        {
                            for (int i = 0; i < visitArray.length(); i++)
                            {
                                visitNames.add(visitArray.getJSONObject(i).optString("CustomerVisitName"));
                            }
                            spinnerAdapter = new ArrayAdapter<String>(SettingActivateVisitApp.this, android.R.layout.simple_spinner_item, visitNames);
                            spinnerAdapter.setDropDownViewResource(R.layout.simple_textview);
                            visitSpinner.setAdapter(spinnerAdapter);
                        }
                        else
                        {
                            // An empty list shows an alert whose OK button closes this screen.
                            showAlert("Visit data not found.");
                        }
                    }
                    else
                    {
                        // Any status other than 200 only shows a toast and leaves the earlier
                        // list, spinner and selected id as they were.
                        Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.d("userJson", "e.getMessage():- "+e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t)
            {
                Log.d("userJson API CAll", "e.getMessage():- "+t.getMessage());
                utilityHelper.stopProgressDialog();
                showAlert("Visit can not download from server");
            }
        });
    }

    /**
     * Shows a cancelable alert; pressing OK finishes the activity, while cancelling it by back or
     * an outside tap leaves the screen open.
     */
    public void showAlert(String msg)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivateVisitApp.this);
            builder.setCancelable(true);
            builder.setTitle("Alert");
            builder.setMessage(msg);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SettingActivateVisitApp.this.finish();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher_round);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    public void activateVisit()
    {
        // Disabling the button blocks a second activation while one is in flight; both callbacks
        // enable it again.
        activateButton.setEnabled(false);
        utilityHelper.showProgressLockedDialog("Visit activating", "Please wait...");
        retrofit = new Retrofit.Builder()
                .baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiInterface.class);
        Call<JsonObject> call = apiService.setVisitActivation(selectedVisitId);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                utilityHelper.stopProgressDialog();
                activateButton.setEnabled(true);
                try
                {
                    if(response.code() == 200)
                    {
                        // The "Status" field is read as text, so a JSON boolean true and the
                        // string "true" in any case both count as success; any other value, or no
                        // field at all, reports not activated.
                        JSONObject activationJson = new JSONObject(String.valueOf(response.body()));
                        if(activationJson.optString("Status").equalsIgnoreCase("true"))
                        {
                            utilityHelper.showCustomToast("Visit successfully activated");
                        }
                        else
                        {
                            utilityHelper.showCustomToast("Visit not activated");
                        }

                    }
                    else
                    {
                        // Reached for any HTTP status other than 200, even when the body holds a
                        // Status field.
                        utilityHelper.showCustomToast("Visit not activated with Error");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Log.d("userJson", "e.getMessage():- "+e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                activateButton.setEnabled(true);
                Log.d("userJson API CAll", "e.getMessage():- "+t.getMessage());
                utilityHelper.stopProgressDialog();
                utilityHelper.showCustomToast("Visit not activated with Error");
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // Up navigation goes through onBackPressed, so the toolbar arrow and the back key take the
        // same path.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
