/*
 * Uploads a lab's locally stored field data to a remote service after the user signs in, then
 * closes the screen once every stage succeeds. Sign-in runs as a background request; on success it
 * stores the user and employee number, then checks that the core visit and patient tables all hold
 * rows before any upload starts. Patient rows go up first in one task, because the server's reply
 * rewrites the local PatientID in every related table. A second task then sends visit steps,
 * photo, document and signature metadata, image files and payments, and finally asks the server to
 * create work orders. Each stage reads rows whose Uploaded column is not 'True', posts them as a
 * JSON array and, for some tables, marks them 'True' on a "Success" result.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.database.FileUploader;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.Config;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.RestClient;
import com.mi.laboratorio.Utils.UtilityClass;
import static com.mi.laboratorio.Utils.UtilityClass.jsonText;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared between the UI thread and the AsyncTask background methods, and
 * several of them are set by one task and read by the next, so their order of use matters more
 * than their declarations suggest.
 */
public class UploadLoginApp extends AppCompatActivity {

    /**
     * The email field's text is sent as the UserName query parameter, and the password field's
     * text as Password, when the sign-in request is built.
     */
    public TextView emailField, passwordField;
    /**
     * Every database method reopens its handle through this helper instead of keeping one
     * connection, so the shared database field below is reassigned many times per upload.
     */
    public Database_Helper dbHelper;
    public UtilityClass utility;
    public SQLiteDatabase database;
    public int responseCode;
    public String response, message;
    /**
     * Set in loginUser.onPreExecute on the UI thread and executed in loginUser.doInBackground, so
     * a request must be built before the task's background step runs.
     */
    public RestClient restClient;
    /**
     * Created and shown by uploadPatientData.onPreExecute and dismissed either by that task on
     * failure or by Uploaddata.onPostExecute, so Uploaddata depends on uploadPatientData having
     * run first.
     */
    public ProgressDialog pDialog;
    /**
     * Disabled while an upload is running and re-enabled when the upload chain ends, which keeps a
     * second tap from starting overlapping uploads.
     */
    public Button loginButton;
    /**
     * Used only to build the full address for image file uploads; every other request passes just
     * a relative path to RestClient.
     */
    public String serverUrl = "https://api.clinic-sync.example/";
    /**
     * Each holds the raw server reply of one upload stage, or stays empty when that stage had no
     * rows or failed before a reply came back; Uploaddata.onPostExecute logs them all at the end.
     */
    public String patientResponse = "", visitStepsResponse = "", customerPhotoResponse = "", docIdResponse = "";
    public String patientPhotoResponse = "", visitPaymentsResponse = "", createWorkOrderResponse = "";
    public String createAddProductsWorkOrderResponse = "", addProductPaymentsResponse = "";
    public Toolbar toolbar;
    /**
     * Set from the signature metadata reply; it is not among the responses logged when Uploaddata
     * finishes.
     */
    public String signatureResponse = "";

    /**
     * Called only after a successful sign-in. It records the employee number locally, then either
     * starts the upload chain or, when any core table is empty, sends the user to download data
     * first.
     */
    private void LoginUser(String employeeNo) {

        this.database = dbHelper.getWritableDatabase();

        // Clearing the table before the insert leaves exactly one user row, the one just signed
        // in, so later reads of UserTable see only the current employee number.
        database.delete("UserTable", null, null);

        ContentValues localContentValues = new ContentValues();

        localContentValues.put("Userno", employeeNo);
        database.insert("UserTable", null, localContentValues);

        // CheckData returns true when something is missing, so the negation means upload only when
        // all five core tables hold at least one row.
        if(!CheckData()) {
            uploadPatientData mTask = new uploadPatientData();
            mTask.execute();
        }else{
            showDownloadFirstDialog();
        }
    }

    // Returns true when any of the required local tables is still empty
    private boolean CheckData() {
        // Tables are tested in a fixed order and the first empty one ends the check; for example
        // 12 visits, 30 visit-to-service rows, 40 service-step rows and 0 patients returns true at
        // the fourth query without reaching LabCustomerVisitSteps.
        int rowCount = 0;

        database = dbHelper.getReadableDatabase();

        // The row count comes from the first value of the count query, as returned by GetCode.
        rowCount = dbHelper
                .GetCode("Select Count(*) From LabCustomerVisits");

        if (rowCount == 0) {
            return true;
        }

        rowCount = dbHelper
                .GetCode("Select Count(*) From LabCustomerVisitsToService");

        if (rowCount == 0) {
            return true;
        }

        rowCount = dbHelper
                .GetCode("Select Count(*) From LabCustomerServicesToCSSteps");

        if (rowCount == 0) {
            return true;
        }

        rowCount = dbHelper
                .GetCode("Select Count(*) From LabPatients");

        if (rowCount == 0) {
            return true;
        }

        rowCount = dbHelper
                .GetCode("Select Count(*) From LabCustomerVisitSteps");

        if (rowCount == 0) {
            return true;
        }

        return false;
    }

    /**
     * Sends the typed credentials as a GET request off the main thread and, on the UI thread
     * afterwards, interprets the reply and hands a valid employee number to LoginUser.
     */
    public class loginUser extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            // The locked progress dialog stays up until onPostExecute stops it, so the user cannot
            // interact with the form while the request is in flight.
            utility.showProgressLockedDialog("Login", "Please wait...");
            // Both values are URL-encoded so characters such as '&' or spaces in a password become
            // part of the value rather than splitting the query; for example "a&b" is sent as
            // "a%26b".
            restClient = new RestClient("api/security/getauthenticate?UserName=" + Uri.encode(emailField.getText()
                    .toString()) + "&Password=" + Uri.encode(passwordField.getText()
                    .toString()));
        }

        @Override
        public String doInBackground(Void... params) {

            // Stays empty when the request throws, which onPostExecute treats as "No response"
            // rather than as a failed sign-in.
            String response = "";
            try {
                restClient.Execute(RestClient.RequestMethod.GET);
                response = restClient.getResponse();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(String mResponse) {
            super.onPostExecute(mResponse);
            utility.stopProgressDialog();

            try {

                String employeeNo = null;
                // An empty reply means the request failed or returned nothing, which is reported
                // differently from a rejected sign-in.
                if (!mResponse.equalsIgnoreCase("")) {
                    JSONObject json = new JSONObject(mResponse);

                    // getString throws JSONException when the reply has no "Result" key, which
                    // lands in the catch below and shows the parser's message as a toast.
                    employeeNo = json.getString("Result");

                    // A "Result" of "0" is treated as a rejected sign-in; any other value is taken
                    // as the employee number and stored.
                    if (!employeeNo.equals("0")) {
                        utility.showCustomToast("LogIn Success ");
                        // The signed-in user, as the transactions tab reads it.
                        new PrefManager(UploadLoginApp.this).putString(Config.KEY_USER, new JSONObject()
                                .put(Config.KEY_USER_ID, employeeNo).put(Config.KEY_TOKEN, json.optString("Token")).toString());
                        // Stored before LoginUser runs, so the saved user exists even when the
                        // upload is later refused because a table is empty; optString gives an
                        // empty token when the reply has none.
                        LoginUser(employeeNo);
                    } else {
                        utility.showCustomToast("LogIn Fail");

                    }
                } else {
                    utility.showCustomToast("No response");

                }
            } catch (JSONException e) {
                // Reached for malformed replies and also when storing the user JSON fails, since
                // both throw JSONException.
                utility.showCustomToast(e.getMessage().toString());
            }
        }
    }

    /**
     * Tells the user that local data must be downloaded before uploading, and from its only button
     * opens DownloadLoginApp in place of this screen.
     */
    public void showDownloadFirstDialog() {

        try {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            // Being cancelable means tapping outside or pressing back just closes the dialog and
            // leaves this upload screen open.
            ad.setCancelable(true);
            ad.setTitle("Confirmar");
            ad.setMessage("Please Frist Download Data...");
            ad.setPositiveButton("Continue",
                    (dialog, which) -> {
                                Intent i = new Intent(getApplicationContext(),
                                        DownloadLoginApp.class);
                                Bundle bundle = new Bundle();
                                // DownloadLoginApp receives the "Ftype" extra with the value
                                // "Download Data" through the Intent's bundle.
                                bundle.putString("Ftype", "Download Data");
                                i.putExtras(bundle);
                                startActivity(i);

                        // Finishing here removes the upload screen from the back stack, so going
                        // back from the download screen does not return to it.
                        finish();
                    }

            ).setIcon(R.mipmap.ic_launcher_round);

        AlertDialog  alert = ad.create();
        alert.show();

        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here; any other exception from building or
            // showing the dialog propagates to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Sets up the toolbar and form, wires the Enter-key focus behaviour and starts sign-in from
     * the button after checking the network and both fields.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadlogin_app);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Subir información");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // utility must be created before the listeners run, since every toast, keyboard and
            // network call in this class goes through it.
            utility = new UtilityClass(this);

            emailField = findViewById(R.id.editemail);
            passwordField = findViewById(R.id.editpwd);
            dbHelper = new Database_Helper(getApplicationContext());
            loginButton = findViewById(R.id.btnlogin);

            // Display Text
            loginButton.setText("Subir información");

            // Enter on the email field is consumed on key-down and moves focus to the password
            // field, so Enter never submits the form.
            emailField.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    emailField.clearFocus();
                    passwordField.requestFocus();
                    return true;
                }
                return false;
            });

            // Enter on the password field is consumed and does nothing else, so sign-in starts
            // only from the button.
            passwordField.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            });

            // The network check happens once at tap time; a connection lost afterwards surfaces as
            // an empty or failed reply in the background task.
            loginButton.setOnClickListener(v -> {
                if (utility.isNetworkAvailable()) {
                    // Blank or whitespace-only input fails here; the check trims, but the
                    // untrimmed text is what gets sent when it passes.
                    if (emailField.getText().toString().trim().isEmpty()) {
                        emailField.setError("Please Enter UserID");
                        emailField.requestFocus();

                    } else if (passwordField.getText().toString().trim()
                            .isEmpty()) {
                        passwordField.setError("Please Enter Password");
                        passwordField.requestFocus();

                    } else {
                        // Each tap creates a new task instance, as an AsyncTask can be executed
                        // only once.
                        try {
                            utility.hideSoftKeyboard(emailField);
                            utility.hideSoftKeyboard(passwordField);
                            loginUser mTask = new loginUser();
                            mTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    utility.showCustomToast("Please check the internet connection!!!");
                }
            });

        } catch (Exception e) {
            // Any failure during setup, including missing views, is reported through AppHelper
            // with the utility object.
            AppHelper.showError(e, utility);
        }
    }

    /**
     * Routes the toolbar's up arrow through onBackPressed so the keyboard is hidden the same way
     * as for the hardware back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Hides the soft keyboard for both fields before leaving so it does not stay open over the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        utility.hideSoftKeyboard(emailField);
        utility.hideSoftKeyboard(passwordField);
        super.onBackPressed();
    }

    /**
     * Sends all not-yet-uploaded additional product payments in one POST and, on a "Success"
     * result, marks those rows uploaded; it returns true also when there is nothing to send.
     */
    private boolean SetLabAdditionalProductPayments() {
        // Built by string concatenation as a JSON array; each row adds an object followed by a
        // comma, and the trailing comma is removed after the loop.
        String labAdditionalProductPaymentsJson = "[";
        try {

            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery(
                            "select "
                                    + "PatientID"
                                    + ",Price"
                                    + ",LabCustomerVisitID"
                                    + ",Addedby"
                                    + ",ProductName"
                                    + ",ControlNumber"
                                    + ",CustomerVisitName"
                                    + " from LabCustomerMobileProductsPayment Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            // With no pending rows nothing is posted and the method falls through to return true,
            // so an empty table counts as a successful stage.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        labAdditionalProductPaymentsJson += "{";
                        // PatientID is read as an int and sent as a quoted string; after
                        // SetLabPatient has run, this is the server-assigned id written back into
                        // this table.
                        labAdditionalProductPaymentsJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(0)) + "\",";
                        labAdditionalProductPaymentsJson += "\"Price\":\"" + cursor.getString(1) + "\",";
                        labAdditionalProductPaymentsJson += "\"LabCustomerVisitID\":\"" + cursor.getString(2) + "\",";
                        // The local Addedby column is sent under the key "UploadedBy"; other text
                        // values are inserted unescaped, so a NULL column is sent as the text
                        // "null".
                        labAdditionalProductPaymentsJson += "\"UploadedBy\":\"" + cursor.getString(3) + "\",";
                        labAdditionalProductPaymentsJson += "\"ProductName\":\"" + cursor.getString(4) + "\",";
                        labAdditionalProductPaymentsJson += "\"ControlNumber\":\"" + cursor.getString(5) + "\",";
                        labAdditionalProductPaymentsJson += "\"CustomerVisitName\":\"" + cursor.getString(6) + "\"";
                        labAdditionalProductPaymentsJson += "},";

                    } while (cursor.moveToNext());

                    // Drops the last character, which is the comma after the final object; for two
                    // rows "[{..},{..}," becomes "[{..},{..}" and then "]" is appended.
                    StringBuilder aStringBuilder = new StringBuilder(
                            labAdditionalProductPaymentsJson);
                    aStringBuilder.deleteCharAt(labAdditionalProductPaymentsJson
                            .length() - 1);
                    labAdditionalProductPaymentsJson = aStringBuilder.toString() + "]";
                    Log.d("result9 AddProPayment: ", labAdditionalProductPaymentsJson);
                    RestClient aClient = new RestClient(
                            "/api/upload/SetLabCustomerVisitAdditionalWOProduct");
                    String responseMessage = aClient
                            .POST(labAdditionalProductPaymentsJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    addProductPaymentsResponse = responseMessage;
                    Log.d("result9: ", addProductPaymentsResponse);

                    // Any "Result" other than "Success" leaves the rows unmarked so they are
                    // selected again on the next upload.
                    if (aJobject.getString("Result").equals(
                            "Success")) {
                        database = dbHelper.getWritableDatabase();

                        ContentValues aContentValues = new ContentValues();

                        aContentValues.put("Uploaded", "True");
                        // The update reuses the same filter as the select, so every row still
                        // pending at this moment is marked uploaded.
                        database.update("LabCustomerMobileProductsPayment", aContentValues,
                                "Uploaded<>'True' OR  Uploaded IS NULL", null);
                    } else {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            // Reached for database errors, network errors, a reply that is not JSON or one without
            // "Result"; the message is logged and shown on the UI thread because this runs in a
            // background task.
            Log.e("result7 Error: ", aException.getMessage().toString());

            final String msg = aException.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.showCustomToast(msg);
                }
            });
            return false;
        }
    }

    /**
     * Posts the metadata of pending document-ID pictures; it does not change the Uploaded column,
     * so the same rows are selected again until SetLabPatientPhoto marks them after sending the
     * image files.
     */
    private boolean SetLabCustomerDOCID() {
        String labCustomerDOCIDJson = "[";
        try {

            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery(
                            "select "
                                    + "PatientID"
                                    + ",DocumentoIDPicture"
                                    + ",CustomerVisitName"
                                    + ",ControlNumber"
                                    + ",Addedby"
                                    + " from PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        labCustomerDOCIDJson += "{";
                        labCustomerDOCIDJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(0)) + "\",";
                        // Only the file name is sent, not the device path; for
                        // "/sdcard/pics/doc_7.jpg" the value is "doc_7.jpg", which is also the
                        // name SetLabPatientPhoto gives the uploaded file.
                        labCustomerDOCIDJson += "\"DocumentoIDPicture\":\"" + getfilename(cursor.getString(1)) + "\",";
                        labCustomerDOCIDJson += "\"CustomerVisitName\":\"" + cursor.getString(2) + "\",";
                        labCustomerDOCIDJson += "\"ControlNumber\":\"" + cursor.getString(3) + "\",";
                        labCustomerDOCIDJson += "\"Addedby\":\"" + cursor.getString(4) + "\"";


                        labCustomerDOCIDJson += "},";

                    } while (cursor.moveToNext());

                    StringBuilder aStringBuilder = new StringBuilder(
                            labCustomerDOCIDJson);
                    aStringBuilder.deleteCharAt(labCustomerDOCIDJson
                            .length() - 1);
                    labCustomerDOCIDJson = aStringBuilder.toString() + "]";
                    Log.d("result4 DPI: ", labCustomerDOCIDJson);
                    RestClient aClient = new RestClient(
                            "api/upload/SetLabPatientDocumentPhoto");
                    String responseMessage = aClient
                            .POST(labCustomerDOCIDJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    docIdResponse = responseMessage;
                    Log.d("result4 DPI: ", docIdResponse);

                    // A failed result returns false, which makes Uploaddata skip the work order
                    // requests at the end.
                    if (!aJobject.getString("Result").equals(
                            "Success")) {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            Log.e("result4 Error: ", aException.getMessage().toString());

            final String msg = aException.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.showCustomToast(msg);
                }
            });
            return false;
        }
    }

    /**
     * Posts the metadata of pending patient photos without marking them; the Uploaded flag for
     * PatientPhoto rows is set only by SetLabPatientPhoto after each image file is sent.
     */
    private boolean SetLabCustomerPhoto() {
        String labCustomerPhotoJson = "[";
        try {

            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery(
                            "select "
                                    + "PatientID"
                                    + ",PatientPhoto"
                                    + ",CustomerVisitName"
                                    + ",ControlNumber"
                                    + ",Addedby"
                                    + " from PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        labCustomerPhotoJson += "{";
                        labCustomerPhotoJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(0)) + "\",";
                        // The stored path is reduced to its file name, matching the name used when
                        // the file itself is uploaded.
                        labCustomerPhotoJson += "\"PatientPhoto\":\"" + getfilename(cursor.getString(1)) + "\",";
                        labCustomerPhotoJson += "\"CustomerVisitName\":\"" + cursor.getString(2) + "\",";
                        labCustomerPhotoJson += "\"ControlNumber\":\"" + cursor.getString(3) + "\",";
                        labCustomerPhotoJson += "\"Addedby\":\"" + cursor.getString(4) + "\"";

                        labCustomerPhotoJson += "},";

                    } while (cursor.moveToNext());

                    StringBuilder aStringBuilder = new StringBuilder(
                            labCustomerPhotoJson);
                    aStringBuilder.deleteCharAt(labCustomerPhotoJson
                            .length() - 1);
                    labCustomerPhotoJson = aStringBuilder.toString() + "]";
                    Log.d("result3 CustPhoto: ", labCustomerPhotoJson);
                    RestClient aClient = new RestClient("api/upload/SetLabPatientPhoto");
                    String responseMessage = aClient
                            .POST(labCustomerPhotoJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    customerPhotoResponse = responseMessage;
                    Log.d("result3: ", customerPhotoResponse);

                    if (!aJobject.getString("Result").equals(
                            "Success")) {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            Log.e("result3 Error: ", aException.getMessage().toString());

            final String msg = aException.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.showCustomToast(msg);
                }
            });
            return false;
        }
    }

    /**
     * Posts the metadata of pending signature pictures, using the same build, trim and post steps
     * as the photo and document methods, and leaves the rows unmarked for SetLabPatientPhoto.
     */
    private boolean SetLabCustomerSignature() {
        String labCustomerSignatureJson = "[";
        try {

            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery(
                            "select "
                                    + "PatientID"
                                    + ",SignaturePicture"
                                    + ",CustomerVisitName"
                                    + ",ControlNumber"
                                    + ",Addedby"
                                    + " from PatientSignaturePicture Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        labCustomerSignatureJson += "{";
                        labCustomerSignatureJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(0)) + "\",";
                        // The SignaturePicture column is sent under the key "Signature", as a file
                        // name only.
                        labCustomerSignatureJson += "\"Signature\":\"" + getfilename(cursor.getString(1)) + "\",";
                        labCustomerSignatureJson += "\"CustomerVisitName\":\"" + cursor.getString(2) + "\",";
                        labCustomerSignatureJson += "\"ControlNumber\":\"" + cursor.getString(3) + "\",";
                        labCustomerSignatureJson += "\"Addedby\":\"" + cursor.getString(4) + "\"";

                        labCustomerSignatureJson += "},";

                    } while (cursor.moveToNext());

                    StringBuilder aStringBuilder = new StringBuilder(
                            labCustomerSignatureJson);
                    aStringBuilder.deleteCharAt(labCustomerSignatureJson
                            .length() - 1);
                    labCustomerSignatureJson = aStringBuilder.toString() + "]";
                    Log.d("result10 Signature: ", labCustomerSignatureJson);
                    RestClient aClient = new RestClient("api/upload/SetLabPatientSignature");
                    String responseMessage = aClient
                            .POST(labCustomerSignatureJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    signatureResponse = responseMessage;
                    Log.d("result10 Signature: ", signatureResponse);

                    if (!aJobject.getString("Result").equals(
                            "Success")) {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            Log.e("result10 Error: ", aException.getMessage().toString());

            final String msg = aException.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.showCustomToast(msg);
                }
            });
            return false;
        }
    }

    /**
     * Sends pending visit payments in one POST and marks them uploaded on "Success"; returns true
     * with nothing sent when none are pending.
     */
    private boolean SetLabCustomerVisitPayments() {
        String labCustomerVisitPaymentsJson = "[";
        try {

            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery(
                            "select "
                                    + "PatientID"
                                    + ",Amount"
                                    + ",PaymentType"
                                    + ",CustomerVisitName"
                                    + ",ControlNumber"
                                    + ",IsForAdditionalProduct"
                                    + ",Addedby"
                                    + " from PatientPayments Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        labCustomerVisitPaymentsJson += "{";
                        labCustomerVisitPaymentsJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(0)) + "\",";
                        // Amount is read as a float and formatted by String.valueOf, so a stored
                        // 12.5 is sent as "12.5" and a stored 20 as "20.0".
                        labCustomerVisitPaymentsJson += "\"Amount\":\"" + String.valueOf(cursor.getFloat(1)) + "\",";
                        labCustomerVisitPaymentsJson += "\"PaymentType\":\"" + cursor.getString(2) + "\",";
                        labCustomerVisitPaymentsJson += "\"CustomerVisitName\":\"" + cursor.getString(3) + "\",";
                        labCustomerVisitPaymentsJson += "\"ControlNumber\":\"" + cursor.getString(4) + "\",";
                        // IsForAdditionalProduct is passed through as stored text, so the server
                        // receives whatever flag value the local table holds.
                        labCustomerVisitPaymentsJson += "\"IsForAdditionalProduct\":\"" + cursor.getString(5) + "\",";
                        labCustomerVisitPaymentsJson += "\"Addedby\":\"" + cursor.getString(6) + "\"";

                        labCustomerVisitPaymentsJson += "},";

                    } while (cursor.moveToNext());

                    StringBuilder aStringBuilder = new StringBuilder(
                            labCustomerVisitPaymentsJson);
                    aStringBuilder.deleteCharAt(labCustomerVisitPaymentsJson
                            .length() - 1);
                    labCustomerVisitPaymentsJson = aStringBuilder.toString() + "]";
                    Log.d("result6 Payment: ", labCustomerVisitPaymentsJson);
                    RestClient aClient = new RestClient(
                            "api/upload/SetLabCustomerVisitPayments");
                    String responseMessage = aClient
                            .POST(labCustomerVisitPaymentsJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    visitPaymentsResponse = responseMessage;
                    Log.d("result6 : ", visitPaymentsResponse);

                    if (aJobject.getString("Result").equals(
                            "Success")) {
                        database = dbHelper.getWritableDatabase();

                        ContentValues aContentValues = new ContentValues();

                        aContentValues.put("Uploaded", "True");
                        database.update("PatientPayments", aContentValues,
                                "Uploaded<>'True' OR  Uploaded IS NULL", null);
                    } else {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            Log.e("result6 Error: ", aException.getMessage().toString());

            final String msg = aException.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.showCustomToast(msg);
                }
            });
            return false;
        }
    }

    /**
     * Sends only visit steps that are pending and have Status 'Completed'; steps still in progress
     * stay local and are picked up by a later upload once completed.
     */
    private boolean SetLabCustomerVisitSteps() {
        String labCustomerVisitStepsJson = "[";
        try {

            database = dbHelper.getReadableDatabase();
            Cursor cursor = database
                    .rawQuery(
                            "select "
                                    + "ID"
                                    + ",CustomerVisit"
                                    + ",CustomerVisitName"
                                    + ",PatientID"
                                    + ",ControlNumber"
                                    + ",ServiceName"
                                    + ",Sequence"
                                    + ",StepName"
                                    + ",StepDescription"
                                    + ",StepAction"
                                    + ",StepType"
                                    + ",StepTypeSpanish"
                                    + ",BarcodeToScan"
                                    + ",Status"
                                    + ",UploadedBy"
                                    + ",ServiceID"
                                    + " from LabCustomerVisitSteps Where (Uploaded<>'True' OR  Uploaded IS NULL) AND Status='Completed'",
                            null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {

                        labCustomerVisitStepsJson += "{";
                        // JSON fields are taken out of column order: PatientID is column 3 and is
                        // sent first, while the local ID in column 0 is selected but not sent.
                        labCustomerVisitStepsJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(3)) + "\",";
                        labCustomerVisitStepsJson += "\"CustomerVisit\":\"" + cursor.getString(1) + "\",";
                        labCustomerVisitStepsJson += "\"CustomerVisitName\":\"" + cursor.getString(2) + "\",";
                        labCustomerVisitStepsJson += "\"ControlNumber\":\"" + cursor.getString(4) + "\",";
                        labCustomerVisitStepsJson += "\"ServiceName\":\"" + cursor.getString(5) + "\",";
                        labCustomerVisitStepsJson += "\"Sequence\":\"" + cursor.getString(6) + "\",";
                        labCustomerVisitStepsJson += "\"StepName\":\"" + cursor.getString(7) + "\",";
                        labCustomerVisitStepsJson += "\"StepDescription\":\"" + cursor.getString(8) + "\",";
                        labCustomerVisitStepsJson += "\"StepAction\":\"" + cursor.getString(9) + "\",";
                        labCustomerVisitStepsJson += "\"StepType\":\"" + cursor.getString(10) + "\",";
                        labCustomerVisitStepsJson += "\"StepTypeSpanish\":\"" + cursor.getString(11) + "\",";
                        labCustomerVisitStepsJson += "\"BarcodeToScan\":\"" + cursor.getString(12) + "\",";
                        labCustomerVisitStepsJson += "\"Status\":\"" + cursor.getString(13) + "\",";
                        labCustomerVisitStepsJson += "\"UploadedBy\":\"" + cursor.getString(14) + "\",";
                        labCustomerVisitStepsJson += "\"ServiceID\":\"" + cursor.getString(15) + "\"";
                        labCustomerVisitStepsJson += "},";

                    } while (cursor.moveToNext());

                    StringBuilder aStringBuilder = new StringBuilder(
                            labCustomerVisitStepsJson);
                    aStringBuilder.deleteCharAt(labCustomerVisitStepsJson
                            .length() - 1);
                    labCustomerVisitStepsJson = aStringBuilder.toString() + "]";
                    Log.d("result2 VisitStep: ", labCustomerVisitStepsJson);
                    RestClient aClient = new RestClient(
                            "api/upload/SetLabCustomerVisitStep");
                    String responseMessage = aClient
                            .POST(labCustomerVisitStepsJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    visitStepsResponse = responseMessage;
                    Log.d("result2: ", visitStepsResponse);
                    // Taken once per call, so every row marked in this batch gets the same upload
                    // time.
                    Date date = new Date();

                    if (aJobject.getString("Result").equals(
                            "Success")) {
                        database = dbHelper.getWritableDatabase();

                        ContentValues aContentValues = new ContentValues();

                        aContentValues.put("Uploaded", "True");
                        // The time is stored as milliseconds since the epoch in the UplaodedDate
                        // column, alongside the Uploaded flag.
                        aContentValues.put("UplaodedDate", date.getTime());
                        // The update repeats both parts of the select filter, so steps not yet
                        // 'Completed' are never marked uploaded.
                        database.update("LabCustomerVisitSteps", aContentValues,
                                "(Uploaded<>'True' OR  Uploaded IS NULL) AND Status='Completed'", null);
                    } else {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            DisplayMsg(aException.getMessage().toString());
            Log.e("result2 Error: ", aException.getMessage().toString());
            return false;
        }
    }

    /**
     * Lets the background upload methods show a toast by posting it to the UI thread, since toasts
     * cannot be shown from doInBackground.
     */
    private void DisplayMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                utility.showCustomToast(msg);
            }
        });
    }

    /**
     * Sends all pending patients in one POST and, on "Success", marks them uploaded and copies the
     * server's patient ids into every table that stores PatientID, so later stages send server
     * ids.
     */
    private boolean SetLabPatient() {
        String aLabPatientJson = "[";
        try {
            database = dbHelper.getReadableDatabase();
            // DISTINCT collapses rows that are identical in all selected columns, so duplicated
            // local patient rows are sent once.
            Cursor cursor = database
                    .rawQuery(
                            "select Distinct L.CustomerVisitName,L.CustomerName,L.CustomerLocation,L.PortalID,L.PatientID"
                                    + ",L.ControlNumber,L.FirstName1,L.FirstName2,L.LastName1,L.LastName2,L.SEX"
                                    + ",L.ZONE,L.HomePhone,L.CellPhone,L.email1,L.DOB"
                                    + ",L.PatientCompanyID,L.PatientNationalID,L.CompanyLocation,L.ServiceName,L.CustomerVisitStepsGenerated,L.MarriedLastName,L.PatientServiced from LabPatients As L  "
                                    + " Where L.Uploaded<>'True' OR  L.Uploaded IS NULL",
                            null);


            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        aLabPatientJson += "{";
                        // Every text value in this method passes through jsonText before being
                        // placed between quotes; PatientID alone is sent from getInt.
                        aLabPatientJson += "\"CustomerVisitName\":\"" + jsonText(cursor.getString(0)) + "\",";
                        aLabPatientJson += "\"CustomerName\":\"" + jsonText(cursor.getString(1)) + "\",";
                        aLabPatientJson += "\"CustomerLocation\":\"" + jsonText(cursor.getString(2)) + "\",";
                        aLabPatientJson += "\"PortalID\":\"" + jsonText(cursor.getString(3)) + "\",";
                        aLabPatientJson += "\"PatientID\":\"" + String.valueOf(cursor.getInt(4)) + "\",";
                        aLabPatientJson += "\"ControlNumber\":\"" + jsonText(cursor.getString(5)) + "\",";
                        aLabPatientJson += "\"FirstName1\":\"" + jsonText(cursor.getString(6)) + "\",";
                        aLabPatientJson += "\"FirstName2\":\"" + jsonText(cursor.getString(7)) + "\",";
                        aLabPatientJson += "\"LastName1\":\"" + jsonText(cursor.getString(8)) + "\",";
                        aLabPatientJson += "\"LastName2\":\"" + jsonText(cursor.getString(9)) + "\",";
                        aLabPatientJson += "\"SEX\":\"" + jsonText(cursor.getString(10)) + "\",";
                        aLabPatientJson += "\"ZONE\":\"" + jsonText(cursor.getString(11)) + "\",";
                        aLabPatientJson += "\"HomePhone\":\"" + jsonText(cursor.getString(12)) + "\",";
                        aLabPatientJson += "\"CellPhone\":\"" + jsonText(cursor.getString(13)) + "\",";
                        aLabPatientJson += "\"email1\":\"" + jsonText(cursor.getString(14)) + "\",";
                        aLabPatientJson += "\"DOB\":\"" + jsonText(cursor.getString(15)) + "\",";
                        aLabPatientJson += "\"PatientCompanyID\":\"" + jsonText(cursor.getString(16)) + "\",";
                        aLabPatientJson += "\"PatientNationalID\":\"" + jsonText(cursor.getString(17)) + "\",";
                        aLabPatientJson += "\"CompanyLocation\":\"" + jsonText(cursor.getString(18)) + "\",";
                        aLabPatientJson += "\"ServiceName\":\"" + jsonText(cursor.getString(19)) + "\",";
                        aLabPatientJson += "\"CustomerVisitStepsGenerated\":\"" + jsonText(cursor.getString(20)) + "\",";
                        aLabPatientJson += "\"MarriedLastName\":\"" + jsonText(cursor.getString(21)) + "\",";
                        aLabPatientJson += "\"PatientServiced\":\"" + jsonText(cursor.getString(22)) + "\"";
                        aLabPatientJson += "},";

                    } while (cursor.moveToNext());

                    StringBuilder aStringBuilder = new StringBuilder(
                            aLabPatientJson);
                    aStringBuilder.deleteCharAt(aLabPatientJson
                            .length() - 1);
                    aLabPatientJson = aStringBuilder.toString() + "]";
                    Log.d("result1 SetLabPatient: ", aLabPatientJson);
                    RestClient aClient = new RestClient(
                            "api/upload/SetLabPatient");
                    String responseMessage = aClient
                            .POST(aLabPatientJson);
                    JSONObject aJobject = new JSONObject(responseMessage);
                    patientResponse = responseMessage;
                    Log.d("result1 : ", patientResponse);

                    // Only a "Success" result marks rows and rewrites ids; any other result
                    // returns false and uploadPatientData then stops the whole chain.
                    if (aJobject.getString("Result").equals(
                            "Success")) {
                        database = dbHelper.getWritableDatabase();

                        ContentValues aContentValues = new ContentValues();
                        aContentValues.put("Uploaded", "True");
                        database.update("LabPatients", aContentValues,
                                "Uploaded<>'True' OR  Uploaded IS NULL", null);

                        try {
                            // Each "Data" entry is expected to carry the server "ID" together with
                            // the ControlNumber and CustomerVisitName that identify the local
                            // patient.
                            JSONArray array = aJobject.optJSONArray("Data");

                            // Replace the local patient ids with the ids assigned by the server
                            for (int i = 0; i < array.length(); i++) {
                                ContentValues patientContentValues = new ContentValues();

                                // For an entry
                                // {"ID":"845","ControlNumber":"C-12","CustomerVisitName":"V1"},
                                // every row with that ControlNumber and CustomerVisitName gets
                                // PatientID 845 in the seven tables updated below.
                                patientContentValues.put("PatientID", Integer.parseInt(array.getJSONObject(i).optString("ID")));
                                String[] whereArgs = new String[]{array.getJSONObject(i).optString("ControlNumber"),
                                        array.getJSONObject(i).optString("CustomerVisitName")};
                                // ControlNumber and CustomerVisitName are bound as arguments
                                // rather than concatenated, so their text needs no quoting.
                                database.update("LabPatients", patientContentValues, "ControlNumber=? AND CustomerVisitName=?", whereArgs);

                                // The related tables are rewritten here, before Uploaddata posts
                                // them, because their uploads send PatientID and must carry the
                                // server's id.
                                database.update("LabCustomerMobileProductsPayment", patientContentValues, "ControlNumber=?" +
                                        " AND CustomerVisitName=?", whereArgs);

                                database.update("PatientPayments", patientContentValues, "ControlNumber=?" +
                                        " AND CustomerVisitName=?", whereArgs);

                                database.update("LabCustomerVisitSteps", patientContentValues, "ControlNumber=?" +
                                        " AND CustomerVisitName=?", whereArgs);

                                database.update("PatientPhoto", patientContentValues, "ControlNumber=?" +
                                        " AND CustomerVisitName=?", whereArgs);

                                database.update("PatientDocumentIDPicture", patientContentValues, "ControlNumber=?" +
                                        " AND CustomerVisitName=?", whereArgs);

                                database.update("PatientSignaturePicture", patientContentValues, "ControlNumber=?" +
                                        " AND CustomerVisitName=?", whereArgs);
                            }
                        } catch (JSONException e) {
                            // A JSONException from a malformed entry is only logged; the loop
                            // stops at that entry, and the method still returns true because the
                            // patients were accepted.
                            Log.e("result1 Res Error: ", e.getMessage().toString());
                        }

                    } else {
                        return false;
                    }

                }
            }

            return true;

        } catch (Exception aException) {
            DisplayMsg(aException.getMessage().toString());
            Log.e("result1 Error: ", aException.getMessage().toString());
            return false;
        }
    }

    /**
     * Uploads the image files behind pending photo, document-ID and signature rows, one file per
     * request, and marks each row uploaded on its own "Success"; it returns false when any
     * existing file failed.
     */
    private boolean SetLabPatientPhoto() {
        // Cleared when a row whose file exists is not sent.
        boolean allSent = true;
        try {

            database = dbHelper.getReadableDatabase();
            Cursor photoCursor = database
                    .rawQuery(
                            "Select PatientPhotoID,PatientID,PatientPhoto,CustomerVisitName,ControlNumber from PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (photoCursor.getCount() > 0) {
                if (photoCursor.moveToFirst()) {
                    do {
                        try {
                            // Column 2 holds the full device path; a missing file is skipped
                            // without clearing allSent, so its row stays pending and is tried
                            // again next time.
                            File imageFile = new File(photoCursor.getString(2));
                            Log.d("result5 PhotoPost: ", photoCursor.getString(2));
                            if (imageFile.exists()) {
                                FileInputStream imageStream = new FileInputStream(photoCursor.getString(2));
                                String url = serverUrl + "api/upload/PhotoPost";

                                // The file is sent under its bare name, the same name the metadata
                                // stages reported to the server.
                                FileUploader uploader = new FileUploader(url, getfilename(photoCursor.getString(2)), "");
                                String responseMessage = uploader.Send_Now(imageStream);

                                JSONObject aJobject = new JSONObject(responseMessage);
                                patientPhotoResponse = responseMessage;
                                Log.d("result5 PhotoPost: ", patientPhotoResponse);

                                if (aJobject.getString("Result").equals(
                                        "Success")) {
                                    SQLiteDatabase writableDb = dbHelper.getWritableDatabase();

                                    ContentValues aContentValues = new ContentValues();
                                    aContentValues.put(
                                            "Uploaded",
                                            "True");
                                    // Only the row just sent is marked, keyed by its
                                    // PatientPhotoID, so one failed file does not block the rows
                                    // after it.
                                    writableDb.update("PatientPhoto",
                                            aContentValues, "PatientPhotoID="
                                                    + photoCursor.getInt(0),
                                            null);
                                } else {
                                    allSent = false;
                                }
                            }
                        } catch (Exception e) {
                            // An error on one row is caught inside the loop, so the remaining rows
                            // and the later document and signature passes still run.
                            allSent = false;
                            DisplayMsg(e.getMessage().toString());
                        }
                    } while (photoCursor.moveToNext());
                }
            }
            // Each cursor is closed before the next pass opens a new one on the same table set.
            photoCursor.close();
            database = dbHelper.getReadableDatabase();

            // Same per-row upload as the photo pass, for document-ID pictures keyed by
            // PatientDocID.
            Cursor docIdCursor = database
                    .rawQuery(
                            "Select PatientDocID,PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber from PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (docIdCursor.getCount() > 0) {
                if (docIdCursor.moveToFirst()) {
                    do {
                        try {
                            File imageFile = new File(docIdCursor.getString(2));

                            if (imageFile.exists()) {
                                FileInputStream imageStream = new FileInputStream(docIdCursor.getString(2));
                                String url = serverUrl + "api/upload/PhotoPost";
                                FileUploader uploader = new FileUploader(url, getfilename(docIdCursor.getString(2)), "");
                                String responseMessage = uploader.Send_Now(imageStream);
                                JSONObject aJobject = new JSONObject(responseMessage);

                                if (aJobject.getString("Result").equals(
                                        "Success")) {
                                    SQLiteDatabase writableDb = dbHelper.getWritableDatabase();

                                    ContentValues bContentValues = new ContentValues();
                                    bContentValues.put(
                                            "Uploaded",
                                            "True");
                                    writableDb.update("PatientDocumentIDPicture",
                                            bContentValues, "PatientDocID="
                                                    + docIdCursor.getInt(0),
                                            null);
                                } else {
                                    allSent = false;
                                }
                            }
                        } catch (Exception e) {
                            allSent = false;
                            DisplayMsg(e.getMessage().toString());
                        }
                    } while (docIdCursor.moveToNext());
                }
            }
            docIdCursor.close();
            database = dbHelper.getReadableDatabase();

            // Same per-row upload again, for signature pictures keyed by PatientSignatureID.
            Cursor signatureCursor = database
                    .rawQuery(
                            "Select PatientSignatureID,PatientID,SignaturePicture,CustomerVisitName,ControlNumber from PatientSignaturePicture Where Uploaded<>'True' OR  Uploaded IS NULL",
                            null);

            if (signatureCursor.getCount() > 0) {
                if (signatureCursor.moveToFirst()) {
                    do {
                        try {
                            File imageFile = new File(signatureCursor.getString(2));

                            if (imageFile.exists()) {
                                FileInputStream imageStream = new FileInputStream(signatureCursor.getString(2));
                                String url = serverUrl + "api/upload/PhotoPost";
                                FileUploader uploader = new FileUploader(url, getfilename(signatureCursor.getString(2)), "");
                                String responseMessage = uploader.Send_Now(imageStream);
                                JSONObject cJobject = new JSONObject(responseMessage);

                                if (cJobject.getString("Result").equals(
                                        "Success")) {
                                    SQLiteDatabase writableDb = dbHelper.getWritableDatabase();

                                    ContentValues cContentValues = new ContentValues();
                                    cContentValues.put(
                                            "Uploaded",
                                            "True");
                                    writableDb.update("PatientSignaturePicture",
                                            cContentValues, "PatientSignatureID="
                                                    + signatureCursor.getInt(0),
                                            null);
                                } else {
                                    allSent = false;
                                }
                            }
                        } catch (Exception e) {
                            allSent = false;
                            DisplayMsg(e.getMessage().toString());
                        }
                    } while (signatureCursor.moveToNext());
                }
            }
            signatureCursor.close();


            // True only when every row whose file existed was sent with a "Success" reply; with no
            // pending rows in all three tables it is true.
            return allSent;

        } catch (Exception aException) {
            Log.e("result5 Error: ", aException.getMessage().toString());

            final String msg = aException.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utility.showCustomToast(msg);
                }
            });
            // Reached only for errors outside the per-row loops, such as a failed query.
            return false;
        }
    }

    /**
     * Returns the text after the last '/', for example "img_3.jpg" from "/storage/app/img_3.jpg";
     * a path with no '/' gives an empty string, and a path ending in '/' also gives an empty
     * string.
     */
    private String getfilename(String filePath) {
        int firstIndex = filePath.lastIndexOf("/");
        if (firstIndex != -1) {
            return filePath.substring(firstIndex + 1);
        } else {
            return "";
        }
    }

    /**
     * First stage of the upload chain: shows the progress dialog, uploads patients and, only when
     * that succeeds, starts Uploaddata; on failure it closes the dialog and re-enables the button
     * itself.
     */
    public class uploadPatientData extends AsyncTask<Void, Void, Void> {
        public Boolean failed = false;

        @Override
        public void onPreExecute() {
            database = dbHelper.getReadableDatabase();

            // The button stays disabled until either this task fails or Uploaddata finishes,
            // covering the whole chain.
            loginButton.setEnabled(false);

            pDialog = new ProgressDialog(UploadLoginApp.this);
            pDialog.setMessage("Uploading data...");
            pDialog.setTitle("Upload");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                // Patients are uploaded alone first because the server ids written back by
                // SetLabPatient are needed by every later stage.
                Boolean resultPatient = SetLabPatient();

                if (!resultPatient) {
                    failed = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading Patients Info Data Fail..");
                        }
                    });
                }
            } catch (Exception e) {
                failed = true;
                Log.e("Upload", e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("SetLabPatient", patientResponse);
            // Runs on the UI thread after the background step, which is where the next AsyncTask
            // can be started.
            if (failed == false) {
                Uploaddata mTask = new Uploaddata();
                mTask.execute();
            } else {
                utility.showCustomToast("Uploading Patients Info Data Fail..");
                pDialog.dismiss();
                loginButton.setEnabled(true);
            }
        }

    }


    /**
     * Second stage of the upload chain: runs every remaining upload in a fixed order, shows a
     * toast for each failed stage, requests work order creation when the visit and picture stages
     * succeed, and closes the screen only when nothing failed.
     */
    public class Uploaddata extends AsyncTask<Void, Void, Void> {
        public Boolean failed = false;

        @Override
        public void onPreExecute() {
            database = dbHelper.getReadableDatabase();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                Boolean visitStepsState = false;
                Boolean photoState = false;
                Boolean signatureState = false;
                Boolean docidState = false;
                Boolean patientPhotoState = false;
                Boolean paymentState = false;
                Boolean addProductPaymentState = false;

                // Each stage runs regardless of earlier failures, so for example a failed
                // signature stage still lets payments upload in the same run.
                visitStepsState = SetLabCustomerVisitSteps();
                if (!visitStepsState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading CustomerVisitSteps Info Data Fail..");
                        }
                    });
                }

                photoState = SetLabCustomerPhoto();
                if (!photoState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading Photo Info Data Fail..");
                        }
                    });
                }

                docidState = SetLabCustomerDOCID();
                if (!docidState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading DOCID Info Data Fail..");
                        }
                    });
                }

                signatureState = SetLabCustomerSignature();
                if (!signatureState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading Signature Info Data Fail..");
                        }
                    });
                }

                // The file uploads run after the three metadata stages, so the server has received
                // each file name before the file itself arrives.
                patientPhotoState = SetLabPatientPhoto();
                if (!patientPhotoState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading Photo,DOCID,Signature Image Info Data Fail..");
                        }
                    });
                }

                paymentState = SetLabCustomerVisitPayments();
                if (!paymentState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading Payment Data Fail");
                        }
                    });
                }

                addProductPaymentState = SetLabAdditionalProductPayments();
                if (!addProductPaymentState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utility.showCustomToast("Uploading Additional Product Payment Data Fail");
                        }
                    });
                }
                // failed covers all seven stages; for example payments failing while the rest
                // succeed leaves failed true, so the screen stays open, yet the work order
                // requests below are still sent.
                failed = !(visitStepsState && photoState && docidState && signatureState && patientPhotoState
                        && paymentState && addProductPaymentState);

                // Work order creation depends on the first five stages only, not on the two
                // payment stages.
                if (visitStepsState && photoState && docidState && signatureState && patientPhotoState) {
                    RestClient aClient = new RestClient(
                            "api/upload/CreateWO");
                    try {
                        // The body is a fixed "[{}]" carrying no data; only an exception marks
                        // failure, and the reply text is stored and logged without checking its
                        // "Result".
                        String responseMessage = aClient
                                .POST("[{}]");
                        createWorkOrderResponse = responseMessage;
                        Log.d("result7 CreateWO: ", createWorkOrderResponse);
                    } catch (Exception aException) {
                        failed = true;
                        utility.showCustomToast(aException.getMessage().toString());
                        Log.e("result7 CreateWO: ", aException.getMessage().toString());
                    }
                }

                // Sent under the same condition as the work order request above, after it, and
                // even if that request threw.
                if (visitStepsState && photoState && docidState && signatureState && patientPhotoState) {
                    RestClient aClient = new RestClient(
                            "api/upload/CreateAdditionalProductsWO");
                    try {
                        String responseMessage = aClient
                                .POST("[{}]");
                        createAddProductsWorkOrderResponse = responseMessage;
                        Log.d("result8 CreateAddProWO:", createAddProductsWorkOrderResponse);
                    } catch (Exception aException) {
                        failed = true;
                        utility.showCustomToast(aException.getMessage().toString());
                        Log.e("result8 CreateAddProWO:", aException.getMessage().toString());
                    }
                }
            } catch (Exception e) {
                failed = true;
                Log.e("Upload", e.getMessage());
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismisses the dialog created by uploadPatientData, which only exists because that
            // task ran first.
            pDialog.dismiss();
            loginButton.setEnabled(true);
            Log.e("..CustomerVisitSteps", visitStepsResponse);
            Log.e("SetLabCustomerPhoto", customerPhotoResponse);
            Log.e("SetLabCustomerDOCID", docIdResponse);
            Log.e("SetLabPatientPhoto", patientPhotoResponse);
            Log.e("..CustomerVisitPayments", visitPaymentsResponse);
            Log.e("..AddProPayments", addProductPaymentsResponse);
            Log.e("CreateWO", createWorkOrderResponse);
            Log.e("CreateAddProductsWO", createAddProductsWorkOrderResponse);
            // On any failure the activity stays open with the button enabled, so the user can
            // retry; rows already marked uploaded are not sent again.
            if (failed == false) {
                utility.showCustomToast("Data Uploading Successfully....");
                finish();
            }

        }

    }

}
