/*
 * Signs a user in with an asynchronous Retrofit call, stores that user in preferences and in a
 * one-row UserTable, and then rebuilds the lab tables from six server lists in a background task,
 * but only when no local rows still wait for upload. Control runs from the button click through
 * performLogin's callback to LoginUser. LoginUser either starts Downloaddata or shows a dialog
 * that closes the screen. The download steps share the activity's database field and the
 * bDownloadFail flag, which onPreExecute clears and onPostExecute reads to choose between a
 * failure toast and RESULT_OK. A separate chain of permission requests starts each time the screen
 * is created.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.database.Database_Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.ApiInterface;
import com.mi.laboratorio.Utils.Config;
import com.mi.laboratorio.Utils.Glob;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.RestClient;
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
 * Screen that signs a user in against the server and then replaces the phone's local lab data with
 * a fresh download. It returns RESULT_OK to its caller only after a download has run with no
 * failed step.
 */
public class DownloadLoginApp extends AppCompatActivity {
    /**
     * Shared handle that LoginUser, onPreExecute and every insert loop reassign from dbHelper
     * before use, so no step depends on the handle another step left behind.
     */
    public SQLiteDatabase database;

    /**
     * Typed as TextView although onCreate assigns EditText views; the click handler reads the text
     * and sets errors through this wider type.
     */
    public TextView emailInput;
    public TextView passwordInput;
    /**
     * Disabled while Downloaddata runs and enabled again in onPostExecute, so no second login or
     * download can start from a tap during a run.
     */
    public Button loginButton;

    /**
     * Created inside onCreate's try; it backs the network check, the toasts, the keyboard hiding
     * and the progress dialog that performLogin shows.
     */
    public UtilityClass utility;

    /**
     * Rebuilt on every performLogin call from Glob.BASE_URL with a Gson converter; it is used only
     * to create apiService.
     */
    public Retrofit retrofit;
    public ApiInterface apiService;
    public Toolbar toolbar;
    /**
     * Request codes that onRequestPermissionsResult matches to tell which permission prompt has
     * answered.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 103;

    /**
     * Created once in onCreate with the application context; every database step reaches its
     * tables through it, including the static callback classes.
     */
    public Database_Helper dbHelper;

    // Set by a download step whose request or answer failed, so the download is not reported done.
    public boolean bDownloadFail;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // All view wiring sits in one try, so a failure here goes to AppHelper.showError and the
        // screen stays up with whatever was set before the failure.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Bajar Info. al Celular");
            // The up arrow leads to onSupportNavigateUp, which goes through onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            utility = new UtilityClass(this);

            emailInput = (EditText) findViewById(R.id.editemail);
            passwordInput = (EditText) findViewById(R.id.editpwd);
            dbHelper = new Database_Helper(getApplicationContext());
            loginButton = (Button) findViewById(R.id.btnlogin);

            loginButton.setText("Bajar Info. al Celular");

            // Enter on the user field moves focus to the password field. Only the key-down event
            // is consumed, so key-up and other keys fall through to the default handling.
            emailInput.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                emailInput.clearFocus();
                                passwordInput.requestFocus();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            // Enter on the password field is consumed and does nothing, so the login starts only
            // from the button.
            passwordInput.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:

                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });

            loginButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The checks run in order: network, then a blank user id, then a blank
                    // password, and the first failing check ends the click. Example: a user id of
                    // three spaces trims to empty, so the error appears on that field and no
                    // request is sent.
                    if (utility.isNetworkAvailable()) {
                        if (emailInput.getText().toString().trim().isEmpty()) {
                            emailInput.setError("Please Enter UserID");
                            emailInput.requestFocus();
                        } else if (passwordInput.getText().toString().trim().isEmpty()) {
                            passwordInput.setError("Please Enter Password");
                            passwordInput.requestFocus();
                        } else {
                            utility.hideSoftKeyboard(emailInput);
                            utility.hideSoftKeyboard(passwordInput);
                            performLogin();
                        }
                    } else {
                        utility.showCustomToast("Please check the internet connection!!!");
                    }
                }
            });
        } catch (Exception eSt) {
            AppHelper.showError(eSt, utility);
        }
        // Runs after the try even when the setup above failed, so the permission chain starts on
        // every creation of the screen.
        requestRead();

    }

    /**
     * Replaces UserTable with a single row holding the signed-in id. It then counts local rows not
     * yet marked Uploaded='True' in five tables; for visit steps, only Completed rows count. Any
     * nonzero count blocks the download and shows the dialog that closes the screen. Example: one
     * PatientPayments row with Uploaded NULL gives a count of 1, so Downloaddata never starts.
     */
    private void LoginUser(String sEmployeeNo) {
        database = dbHelper.getReadableDatabase();
        // A delete with a null where clause clears every row, so UserTable holds only the id
        // inserted next, even across repeated logins.
        database.delete("UserTable", null, null);
        ContentValues values = new ContentValues();
        values.put("Userno", sEmployeeNo);
        database.insert("UserTable", null, values);

        // Each query can only set the flag and none clears it, so one table with pending rows is
        // enough to block the download.
        Boolean hasUnsentRows = false;
        try {
            if (dbHelper.GetCode("Select Count(PatientID) From PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) {
                hasUnsentRows = true;
            }
            if (dbHelper.GetCode("Select Count(PatientID) From PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) {
                hasUnsentRows = true;
            }
            if (dbHelper.GetCode("Select Count(PatientID) From PatientPayments Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) {
                hasUnsentRows = true;
            }
            // Unsent steps whose Status is anything other than Completed do not block the
            // download.
            if (dbHelper.GetCode("Select Count(PatientID) From LabCustomerVisitSteps Where (Uploaded<>'True' OR  Uploaded IS NULL) AND Status='Completed'") != 0) {
                hasUnsentRows = true;
            }
            if (dbHelper.GetCode("Select Count(PatientID) From LabPatients Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) {
                hasUnsentRows = true;
            }
            if (!hasUnsentRows) {
                // Started from the login callback, which Retrofit delivers on the main thread on
                // Android, where AsyncTask's execute must be called.
                new Downloaddata().execute();
            } else {
                showDownloadFailDialog();
            }
        } catch (Exception eSt) {
            DisplayMsg(eSt.getMessage().toString());
        }
    }

    /**
     * Shows a progress dialog, then sends the user id and password in an asynchronous call; both
     * callbacks stop the dialog, so LoginUser and its dialogs start with it closed. Example
     * outcomes: status 200 with Result "0" shows LogIn Fail, any other status shows Wrong login
     * details, and a network failure only logs.
     */
    public void performLogin() {

        utility.showProgressLockedDialog("LogIn" , "Please wait...");
        retrofit = new Retrofit.Builder()
                .baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        apiService = retrofit.create(ApiInterface.class);
        // The fields are read untrimmed, so spaces around the id or password are sent as typed,
        // even though the click check trimmed them to test for blanks.
        Call<JsonObject> call = apiService.loginApp(emailInput.getText().toString(), passwordInput.getText().toString());

        // enqueue returns at once; the answer arrives later in one of the two methods below.
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                utility.stopProgressDialog();
                try {
                    if (response.code() == 200) {
                        // The Gson body is turned back into text and reparsed with org.json. A
                        // body that is not an object throws JSONException, which is only logged.
                        // For example, a 200 with no body becomes the text "null", which also
                        // throws, and the user sees no message.
                        final JSONObject jsonObjectuser = new JSONObject(String.valueOf(response.body()));
                        // Any Result other than "0" counts as success and is passed on as the
                        // employee number.
                        if (!jsonObjectuser.optString("Result").equalsIgnoreCase("0")) {
                            // The signed-in user, as the transactions tab reads it.
                            new PrefManager(DownloadLoginApp.this).putString(Config.KEY_USER, new JSONObject()
                                    .put(Config.KEY_USER_ID, jsonObjectuser.optString("Result"))
                                    .put(Config.KEY_TOKEN, jsonObjectuser.optString("Token")).toString());
                            // The preference is written before LoginUser runs, so the user stays
                            // stored even when pending rows then block the download.
                            startLoginUser(DownloadLoginApp.this, jsonObjectuser.optString("Result"));

                        } else {
                            utility.showCustomToast("LogIn Fail");
                        }
                    } else {
                        utility.showCustomToast("Wrong login details");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("userJson", "e.getMessage():- " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                // A network failure shows no toast; the dialog closes and the user can tap again.
                Log.d("userJson API CAll", "e.getMessage():- " + e.getMessage());
                utility.stopProgressDialog();
            }
        });
    }


    /**
     * Runs the reset and the six downloads on a background thread, each step a blocking GET, while
     * onPreExecute and onPostExecute run on the main thread around it. Each step reports trouble
     * by setting bDownloadFail instead of throwing, so the later steps still run after one fails.
     */
    public class Downloaddata extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute; it is not cancelable, so it stays
         * over the screen for the whole run.
         */
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            // Opened on the main thread before the background work starts; each step fetches a
            // writable handle again before inserting.
            database = dbHelper.getReadableDatabase();
            // Cleared before any step runs, so a failure from an earlier run on this screen does
            // not carry into this one.
            bDownloadFail = false;
            loginButton.setEnabled(false);
            pDialog = new ProgressDialog(DownloadLoginApp.this);
            pDialog.setMessage("Downloading data...");
            pDialog.setTitle("Download");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            // A throw that escapes a reset or a step lands in the catch below and skips every step
            // after it, unlike a failure that a step catches itself.
            try {

                // Reset Database
                dbHelper.ResetDatabase();
                // Both resets run before any insert, and the downloads after them fill the tables
                // in the order written here.
                dbHelper.ResetDatabaseWithTrueValue();
                // Steps the upload does not send (not Completed) are replaced by the download too.
                dbHelper.getWritableDatabase().delete("LabCustomerVisitSteps", null, null);

                // Download Lab Customer Visits
                downloadCustomerVisits(DownloadLoginApp.this);

                downloadVisitSteps(DownloadLoginApp.this);


                downloadLabPatients(DownloadLoginApp.this);

                // Download Lab Customer Visits To Services
                downloadVisitsToService(DownloadLoginApp.this);

                // Download Lab Customer Services To CS Steps
                downloadServicesToCSSteps(DownloadLoginApp.this);

                // Download Lab Customer Mobile Products
                downloadMobileProducts(DownloadLoginApp.this);

            } catch (Exception eSt) {
                bDownloadFail = true;
                // showMessage posts the toast to the main thread, because this code runs in the
                // background.
                showMessage(DownloadLoginApp.this, eSt.getMessage().toString());
            }
            // onPostExecute decides from bDownloadFail, not from this value.
            return null;
        }

        /**
         * Runs after every step has returned, whatever each step's outcome was. After a failed step
         * the screen stays open, so the user can download again.
         */
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            loginButton.setEnabled(true);
            if (bDownloadFail) {
                utility.showCustomToast("Data Downloading Fail....");
                return;
            }
            utility.showCustomToast("Data Downloaded Successfully");

            // The caller receives the flag as the string "true" under isDownload, not as a boolean
            // extra.
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("isDownload", "true");
            returnIntent.putExtras(bundle);
            // RESULT_OK is set only on this path. Leaving through back, the up arrow or the
            // pending-rows dialog sets no result, so the caller sees RESULT_CANCELED.
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    /**
     * Forwards to the private step on the given activity; each static helper below does the same
     * for one step or for LoginUser and DisplayMsg.
     */
    public static void downloadCustomerVisits(DownloadLoginApp activity) {
        activity.GetLabCustomerVisite();
    }

    public static void startLoginUser(DownloadLoginApp activity, String sEmployeeNo) {
        activity.LoginUser(sEmployeeNo);
    }

    public static void downloadVisitSteps(DownloadLoginApp activity) {
        activity.GetLabCustomerVisitsSteps();
    }

    public static void showMessage(DownloadLoginApp activity, String sMessage) {
        activity.DisplayMsg(sMessage);
    }

    public static void downloadLabPatients(DownloadLoginApp activity) {
        activity.GetLabPatients();
    }

    public static void downloadVisitsToService(DownloadLoginApp activity) {
        activity.GetLabCustomerVisitsToService();
    }

    public static void downloadServicesToCSSteps(DownloadLoginApp activity) {
        activity.GetLabCustomerServicesToCSSteps();
    }

    public static void downloadMobileProducts(DownloadLoginApp activity) {
        activity.GetLabCustomerMobileProducts();
    }

    /**
     * Posts the toast to the main thread because the download steps that call it run on the task's
     * background thread. Called from the main thread, runOnUiThread runs it at once.
     */
    private void DisplayMsg(final String sMessage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                utility.showCustomToast(sMessage.toString());
            }
        });
    }

    /**
     * Fetches the product list with a blocking GET and inserts one row per array element, each
     * JSON key going to the column of the same name. An empty array "[]" inserts nothing and does
     * not count as a failure.
     */
    private void GetLabCustomerMobileProducts() {
        ContentValues values;
        JSONObject jsonobject;

        RestClient client = new RestClient("api/download/GetLabCustomerMobileProducts");
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            // A failed request is only printed here. Its response stays "", which is not an array,
            // so the check below marks the download failed.
            e.printStackTrace();
        }
        String response = "";
        try {
            response = client.getResponse();

            // Only a body that starts with "[" is parsed. An error text or a JSON object inserts
            // nothing and marks the download failed.
            if (response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    // Each insert stands alone, with no transaction. If a missing key makes
                    // getString or getInt throw partway through, the rows already inserted stay,
                    // the rest are dropped and the download is marked failed.
                    database = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    // getString also accepts numbers and returns them as text, so a numeric id
                    // from the server is stored as a string.
                    values.put("LabCustomerVisitID", jsonobject.getString("LabCustomerVisitID"));
                    values.put("ProductName", jsonobject.getString("ProductName"));
                    values.put("MobileAppGroup", jsonobject.getString("MobileAppGroup"));
                    values.put("Price", jsonobject.getString("Price"));
                    // Marked like the downloaded patients, so the next download replaces them.
                    values.put("Uploaded", "True");
                    database.insert("LabCustomerMobileProducts", null, values);
                }
            } else {
                bDownloadFail = true;
            }
        } catch (Exception eSt) {
            bDownloadFail = true;
            DisplayMsg(eSt.getMessage().toString());
        }
    }

    /**
     * Follows the same fetch-and-insert pattern as the products step. The step id is read with
     * getInt, which accepts numeric text such as "12" but throws on other text; that marks the
     * download failed and keeps the rows inserted before it.
     */
    private void GetLabCustomerServicesToCSSteps() {
        ContentValues values;
        JSONObject jsonobject;

        RestClient client = new RestClient("api/download/GetLabCustomerServicesToCSSteps");
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = "";
        try {
            response = client.getResponse();

            if (response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    database = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("LabCustomerServicesToCSStepID", jsonobject.getInt("LabCustomerServicesToCSStepID"));
                    values.put("CustomerServiceName", jsonobject.getString("CustomerServiceName"));
                    values.put("Sequence", jsonobject.getString("Sequence"));
                    values.put("CustomerServiceStep", jsonobject.getString("CustomerServiceStep"));
                    database.insert("LabCustomerServicesToCSSteps", null, values);
                }
            } else {
                bDownloadFail = true;
            }
        } catch (Exception eSt) {
            bDownloadFail = true;
            DisplayMsg(eSt.getMessage().toString());
        }
    }

    /**
     * Fills LabCustomerVisits, the first table filled after the reset. Keys match their columns by
     * name, and PortalID must be a number or numeric text for getInt.
     */
    private void GetLabCustomerVisite() {
        ContentValues values;
        JSONObject jsonobject;

        RestClient client = new RestClient("api/download/GetLabCustomerVisits");
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = "";
        try {
            response = client.getResponse();

            if (response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    database = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("CustomerVisit", jsonobject.getString("CustomerVisit"));
                    values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
                    values.put("PortalID", jsonobject.getInt("PortalID"));
                    values.put("CustomerName", jsonobject.getString("CustomerName"));
                    values.put("CustomerLocation", jsonobject.getString("CustomerLocation"));
                    values.put("LabCustomerVisitID", jsonobject.getString("LabCustomerVisitID"));
                    database.insert("LabCustomerVisits", null, values);
                }
            } else {
                bDownloadFail = true;
            }
        } catch (Exception eSt) {
            bDownloadFail = true;
            DisplayMsg(eSt.getMessage().toString());
        }
    }

    /**
     * Fills LabCustomerVisitSteps, which doInBackground emptied just before. The JSON key
     * LabCustomerVisitStepID is stored in column ID. PatientID and ControlNumber must be numeric,
     * so a row with other text there ends the loop and fails the download.
     */
    private void GetLabCustomerVisitsSteps() {
        ContentValues values;
        JSONObject jsonobject;

        RestClient client = new RestClient("api/download/GetLabCustomerVisitsSteps");
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = "";
        try {
            response = client.getResponse();

            if (response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    database = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("ID", jsonobject.getInt("LabCustomerVisitStepID"));
                    values.put("CustomerVisit", jsonobject.getString("CustomerVisit"));
                    values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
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
                    // Status is stored as the server sends it. LoginUser's pending-step check
                    // compares it with the text Completed exactly.
                    values.put("Status", jsonobject.getString("Status"));
                    values.put("ServiceID", jsonobject.getString("ServiceID"));
                    database.insert("LabCustomerVisitSteps", null, values);
                }
            } else {
                bDownloadFail = true;
            }
        } catch (Exception eSt) {
            bDownloadFail = true;
            DisplayMsg(eSt.getMessage().toString());
        }
    }

    /**
     * Links visits to services. Each server key carries a Link suffix naming its source table and
     * is stored under the short column name, for example CustomerVisitLinkLabCustomerVisit into
     * CustomerVisit.
     */
    private void GetLabCustomerVisitsToService() {
        ContentValues values;
        JSONObject jsonobject;

        RestClient client = new RestClient("api/download/GetLabCustomerVisitsToService");
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = "";
        try {
            response = client.getResponse();

            if (response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    database = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("CustomerVisit", jsonobject.getString("CustomerVisitLinkLabCustomerVisit"));
                    values.put("CustomerVisitName", jsonobject.getString("CustomerVisitNameLinkLabCustomerVisit"));
                    values.put("ServiceName", jsonobject.getString("ServiceNameLinkLabCustomerService"));
                    values.put("ServiceID", jsonobject.getString("ServiceIDLinkLabCustomerService"));
                    database.insert("LabCustomerVisitsToService", null, values);
                }
            } else {
                bDownloadFail = true;
            }
        } catch (Exception eSt) {
            bDownloadFail = true;
            DisplayMsg(eSt.getMessage().toString());
        }
    }


    /**
     * Fills LabPatients with one row per patient. Several keys differ from their columns: ID goes
     * to PatientID, Sex to SEX, Zone to ZONE and Email1 to email1. Every listed key must be
     * present, because getString throws on a missing one and fails the download.
     */
    private void GetLabPatients() {
        ContentValues values;
        JSONObject jsonobject;

        RestClient client = new RestClient("api/download/GetLabPatients");
        try {
            client.Execute(RestClient.RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = "";
        try {
            response = client.getResponse();

            if (response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    jsonobject = array.getJSONObject(i);
                    database = dbHelper.getWritableDatabase();
                    values = new ContentValues();
                    values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
                    values.put("CustomerName", jsonobject.getString("CustomerName"));
                    values.put("CustomerLocation", jsonobject.getString("CustomerLocation"));
                    values.put("PortalID", jsonobject.getInt("PortalID"));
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
                    values.put("PatientPhoto", jsonobject.getString("PatientPhoto"));
                    values.put("PatientAttechment", jsonobject.getString("PatientAttechment"));
                    values.put("Signature", jsonobject.getString("Signature"));

                    // Marking the rows True keeps LoginUser's pending-row count from including
                    // them, so rows that came from the server never block a later download.
                    values.put("Uploaded", "True");
                    database.insert("LabPatients", null, values);
                }
            } else {
                bDownloadFail = true;
            }
        } catch (Exception eSt) {
            bDownloadFail = true;
            DisplayMsg(eSt.getMessage().toString());
        }
    }

    /**
     * Shown when pending rows block the download. Continue closes the screen without a result.
     * Because the dialog is cancelable, back or a tap outside closes only the dialog and leaves
     * the screen open for another sign-in.
     */
    public void showDownloadFailDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            builder.setMessage(R.string.DownloadFail);
            builder.setPositiveButton("Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setIcon(
                    R.mipmap.ic_launcher_round);
            AlertDialog alert = builder.create();
            alert.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for both fields before the default back handling finishes the screen.
        utility.hideSoftKeyboard(emailInput);
        utility.hideSoftKeyboard(passwordInput);
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, so the keyboard is hidden the same way, and the
        // screen is already finishing when super runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void readFile() {

    }


    // request storage and camera permissions one at a time
    public void requestRead() {
        // Each granted storage result calls this again, so every call asks for whichever of the
        // three permissions is first still missing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                askCamera();
            }
        }

    }

    /**
     * A granted storage permission re-enters requestRead, so the chain moves on to the next missing
     * one. A denied storage permission (or an interrupted request, which has no results) is not
     * asked again; only the camera still is, if missing. A camera denial ends the chain until the
     * screen opens again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                askCamera();
            } else {
                requestRead();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                askCamera();
            } else {
                requestRead();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // The camera counts as granted only when a result exists and is a grant; an empty
            // array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readFile();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Request codes this screen did not send go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // The last of the chain, also reached after a storage denial: asks for the camera, or runs
    // readFile when it is already granted.
    private void askCamera() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            // all permissions already granted
            readFile();
        }
    }

    /**
     * Retrofit callback that writes a visits list into LabCustomerVisits. Its activity field must
     * be set before the call is enqueued, because every path goes through it. Unlike
     * GetLabCustomerVisite, it stores ControlNoToStartNoPatient and no LabCustomerVisitID.
     */
    public static class CustomerVisitsCallback implements Callback<JsonArray> {
        public DownloadLoginApp activity;

        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            try {
                if (response.code() == 200) {
                    // The Gson array is reparsed as org.json text. A body that is not valid array text
                    // throws JSONException, which stops the dialog and tells the user.
                    JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                    Log.i("getLabCustomerVisit : ", jsonArray.toString());
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            this.activity.database = this.activity.dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("CustomerVisit", jsonobject.getString("CustomerVisit"));
                            values.put("CustomerVisitName", jsonobject.getString("CustomerVisitName"));
                            values.put("ControlNoToStartNoPatient", jsonobject.getString("ControlNoToStartNoPatient"));
                            values.put("PortalID", jsonobject.getInt("PortalID"));
                            values.put("CustomerName", jsonobject.getString("CustomerName"));
                            values.put("CustomerLocation", jsonobject.getString("CustomerLocation"));
                            // Inserts run one at a time with no transaction. A missing key throws
                            // JSONException partway through, which keeps the earlier rows, stops
                            // the dialog and shows the failure toast.
                            this.activity.database.insert("LabCustomerVisits", null, values);
                        }
                    }
                    // On status 200 the method returns here even when the array is empty. It leaves
                    // the progress dialog running; only onFailure and a failed parse stop it.
                    return;
                }
                // Any status other than 200 shows this toast.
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

    /**
     * Retrofit callback that fills LabCustomerVisitsToService with the same key-to-column mapping
     * as GetLabCustomerVisitsToService; its activity field must be set before use.
     */
    public static class VisitsToServiceCallback implements Callback<JsonArray> {
        public DownloadLoginApp activity;

        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            try {
                if (response.code() == 200) {
                    JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                    Log.i("getLabCustomerVisitsToService : ", jsonArray.toString());
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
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

    /**
     * Retrofit callback that stops the progress dialog first and then fills
     * LabCustomerServicesToCSSteps. On status 200 it shows the success toast and finishes the
     * screen without setting a result, even for an empty array. A parse failure shows the failure
     * toast and leaves the screen open.
     */
    public static class ServicesToCSStepsCallback implements Callback<JsonArray> {
        public DownloadLoginApp activity;

        @Override
        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
            this.activity.utility.stopProgressDialog();
            try {
                if (response.code() == 200) {
                    JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
                    Log.i("getLabCustomerServicesToCSSteps : ", jsonArray.toString());
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            this.activity.database = this.activity.dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("LabCustomerServicesToCSStepID", jsonobject.getInt("LabCustomerServicesToCSStepID"));
                            values.put("CustomerServiceName", jsonobject.getString("CustomerServiceName"));
                            values.put("Sequence", jsonobject.getString("Sequence"));
                            values.put("CustomerServiceStep", jsonobject.getString("CustomerServiceStep"));
                            this.activity.database.insert("LabCustomerServicesToCSSteps", null, values);
                        }
                    }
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

    /**
     * Click handler that closes its dialog and then the screen. Both fields must be assigned
     * before a click, because each is dereferenced.
     */
    public static class DismissAndFinishClickListener implements View.OnClickListener {
        public DownloadLoginApp activity;
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
            this.activity.finish();
        }
    }
}
