/*
 * Shows the steps of a work-order visit stored in a local SQLite database, lets the user open
 * TakePhotoWOApp for a step's photo, gallery image or signature, and uploads the stored patient,
 * work-order and image data to a server. onCreate reads the intent extras, binds the views, builds
 * the step list through loadSteps and starts a permission chain, and onResume rebuilds the list so
 * changes made on the photo screen appear. The upload button only starts the Uploaddata task when
 * the 'Foto' and 'DPI' steps are both "Completed". The task then calls six upload methods in a
 * fixed order on a background thread through static wrappers. The shared database field and the
 * response strings are written by those methods and read back on the UI thread once the task ends,
 * when the work-order tables are reset and the screen closes only if every step succeeded.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.database.Database_Helper;
import com.database.FileUploader;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.RestClient;
import com.mi.laboratorio.Utils.UtilityClass;
import static com.mi.laboratorio.Utils.UtilityClass.jsonText;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tools.Visitepage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class lbCustomerVisitDataWOApp extends AppCompatActivity
{
    /**
     * Filled from the "Fname", "ControlNum" and "Servicename" extras in onCreate, then read back
     * when building the bundle for TakePhotoWOApp, so the next screen gets the same values.
     */
    public TextView nameView,serviceView,controlNumberView;
    /**
     * Set from the "Pcode" extra in onCreate and forwarded as "Pcode" on every step click and in
     * GotoPage; a click before onCreate set it would throw on toString.
     */
    public String patientCode;
/**
 * One row of the step list, built in loadSteps from the StepName, Status, StepAction and StepFlag
 * columns in that order. isImage is the path the adapter shows, and an empty string means the step
 * has no image.
 */
public  class  Listclass{
    public String stepName,status;
    public String stepAction,isImage, oldImage;

    /**
     * The fourth argument fills both isImage and oldImage, so the two start equal. Only isImage is
     * changed later, by loadSteps, when it restores a saved path.
     */
    public Listclass(String stepName, String status,String stepAction,String path) {
        this.stepName=stepName;
        this.status = status;
         this.stepAction=stepAction;
         this.isImage=path;
        this.oldImage=path;
    }


    /**
     * The adapter and loadSteps call equalsIgnoreCase on this value, so a null path from the
     * database throws there; callers depend on the StepFlag column holding text.
     */
    public String getIsImage() {
        return isImage;
    }
    public String getOldImage() {
        return oldImage;
    }
    public String getStepaction() {
        return stepAction;
    }
    public String getStepName() {
        return stepName;
    }

    public String getStatus() {
        return status;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }
    public void setOldImage(String oldImage)
    {
this.oldImage=oldImage;
    }
    public void setStepaction(String stepAction) {
        this.stepAction = stepAction;
    }
    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
    /**
     * Image paths from the first loadSteps, held by list position. Later reloads look up the same
     * index, so they rely on the step query returning the same rows in the same order each time.
     */
    public LinkedList<String> savedImages;
    public UtilityClass utility;
    /**
     * Replaced with a new list on every loadSteps, and the new ListAdapter wraps that same list.
     */
    public ArrayList<Listclass> stepItems=null;
    /**
     * Stays null until loadSteps gets as far as creating the adapter; onResume uses that as its
     * sign that the first load worked.
     */
    public ListAdapter adapter =null;
    public Database_Helper dbHelper;
    /**
     * Reassigned by loadSteps, by Uploaddata and by each upload method, both on the UI thread and
     * on the task's background thread; each method reads it straight after setting it.
     */
    public SQLiteDatabase database;
    /**
     * Disabled by Uploaddata while an upload runs and enabled again when the task ends, whatever
     * the result.
     */
    public Button uploadButton;
    public ListView stepListView;
    public Toolbar toolbar;
    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * chooses its branch by them.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 103;
    /**
     * The raw server replies, stored by the upload methods on the background thread and logged by
     * onPostExecute. Each stays "" when its step sent no request.
     */
    public String patientResponse = "";
    public String woPatientResponse = "";
    public String photoResponse = "";
    public String woPhotoResponse = "";
    public String docResponse = "";

    /**
     * Optional "SelectedVisite" extra. GotoPage sends it as "Ftype" in place of formType when it
     * is not "".
     */
    public String selectedVisit = "";

    /**
     * Lets the upload methods, which run on the task's background thread, show a toast. The toast
     * has to be created on the UI thread, so it is posted through runOnUiThread. msg must not be
     * null because toString is called on it.
     */
    private  void  DisplayMsg(final  String msg)
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(lbCustomerVisitDataWOApp.this,msg.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Runs the six uploads in order: patients, work-order patients, image files, photo records,
     * document ID records, signature records. A step that fails shows its toast but does not stop
     * the steps after it. The task's result is the failed flag, which onPostExecute uses to decide
     * between resetting the data and leaving it in place.
     */
    public class Uploaddata extends AsyncTask<Void, String, Void> {

        public ProgressDialog pDialog;

        /**
         * Written at the end of doInBackground and read in onPostExecute, which runs after
         * doInBackground has returned, so the background write is always done before the read.
         */
        public Boolean failed=false;
        @Override
        public void onPreExecute() {

            // Runs on the UI thread before the background work starts. Disabling the button stops
            // a second tap from starting a parallel task over the same tables while this one runs.
            database = dbHelper.getReadableDatabase();
            uploadButton.setEnabled(false);
            pDialog=new ProgressDialog(lbCustomerVisitDataWOApp.this);
            pDialog.setMessage("Uploading data...");
            pDialog.setTitle("Upload");
            pDialog.setIndeterminate(false);
            // The dialog cannot be closed with back, so the screen stays blocked until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
                try{

                    // The wrappers are static and take the outer activity, which lets this inner
                    // task reach the activity's private upload methods through one public entry
                    // point each.
                    Boolean patientsOk = uploadPatients(lbCustomerVisitDataWOApp.this);
                    if (!patientsOk) {
                        // The toast is posted to the UI thread because doInBackground runs on a
                        // worker thread, where creating a Toast directly is not allowed.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(lbCustomerVisitDataWOApp.this, "Uploading Patients Info Data Fail..", Toast.LENGTH_SHORT).show();
                                Log.e("SetLabPatient","SetLabPatient");
                            }
                        });
                    }

                    Boolean woPatientsOk = uploadWoPatients(lbCustomerVisitDataWOApp.this);
                    if (!woPatientsOk) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(lbCustomerVisitDataWOApp.this, "Uploading Work order Info Data Fail..", Toast.LENGTH_SHORT).show();
                                Log.e("SetLabWOPatient","SetLabWOPatient");
                            }
                        });
                    }

                    Boolean photosOk = uploadPhotos(lbCustomerVisitDataWOApp.this);
                    if (!photosOk) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(lbCustomerVisitDataWOApp.this, "Uploading Photo Info Data Fail..", Toast.LENGTH_SHORT).show();
                                Log.e("SetLabCustomerPhoto","SetLabCustomerPhoto");
                            }
                        });
                    }

                    Boolean woPhotosOk = uploadWoPhotos(lbCustomerVisitDataWOApp.this);
                    if (!woPhotosOk) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(lbCustomerVisitDataWOApp.this, "Photo data upload fail", Toast.LENGTH_SHORT).show();
                                Log.e("SetLabCustomerWoPhoto","SetLabCustomerWoPhoto");
                            }
                        });
                    }

                    Boolean docIdsOk = uploadDocIds(lbCustomerVisitDataWOApp.this);
                    if (!docIdsOk) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(lbCustomerVisitDataWOApp.this, "DocId data upload fail", Toast.LENGTH_SHORT).show();
                                Log.e("SetLabCustomerWoDOCID","SetLabCustomerWoDOCID");
                            }
                        });
                    }

                    Boolean signaturesOk = uploadSignatures(lbCustomerVisitDataWOApp.this);
                    if (!signaturesOk) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(lbCustomerVisitDataWOApp.this, "Signature data upload fail", Toast.LENGTH_SHORT).show();
                                Log.e("SetWOSignature","SetLabCustomerWoSignature");
                            }
                        });
                    }

                    // failed is true when any upload step failed
                    failed = patientsOk && woPatientsOk && photosOk && woPhotosOk && docIdsOk && signaturesOk ? false : true;
                }
                catch (Exception e)
                {
                    // Any exception escaping an upload method ends the chain early. The steps
                    // after it are not run, and the upload counts as failed.
                    Log.e("Upload", e.getMessage());
                    failed = true;
                }

            return null;
        }
        /**
         * Runs on the UI thread after doInBackground. It dismisses the dialog and enables the
         * button in every outcome, so the user can press upload again after a failure.
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
             uploadButton.setEnabled(true);

            // Logs each stored reply. A step that sent nothing logs an empty string.
            Log.e("SetLabPatient",patientResponse);
            Log.e("SetLabWOPatient",woPatientResponse);
            Log.e("SetLabCustomerPhoto",photoResponse);
            Log.e("SetLabCustomerWoPhoto",woPhotoResponse);
            Log.e("SetLabCustomerWoDOCID",docResponse);

            // failed is false only when all six steps returned true and nothing threw.
            if(!failed) {
                // The local work-order data is cleared only after a full success. After a failure
                // it is kept, and a new press runs all six steps again, each reading every row of
                // its tables, including rows already marked Uploaded.
                dbHelper.ResetWODatabase();
                utility.showCustomToast("Data Uploading Successfully....");
                lbCustomerVisitDataWOApp.this.finish();
            }

        }

    }

    /**
     * Uploads the image files themselves, one request per file, from three tables in turn: patient
     * photos, document ID pictures and signature pictures. Each row whose path column names an
     * existing file is streamed to FileUploader under its bare file name, and the row is marked
     * Uploaded="True" when the reply's Result is "Success". Each row has its own catch, so one bad
     * row does not stop the others.
     */
    private boolean SetLabCustomerPhoto()
    {
        // Cleared when a row whose file exists is not sent, so the caller keeps the local data.
        boolean allSent = true;
        try
        {

            // Column 0 is the row id used in the update's where clause, and column 2 is the local
            // file path that gets sent.
            database = dbHelper.getReadableDatabase();
            Cursor cur=database.rawQuery("Select PatientPhotoID,PatientID,PatientPhoto,CustomerVisitName,ControlNumber from PatientPhotoWO",null);
            if(cur.getCount()>0)
            {
                if (cur.moveToFirst()){
                    do{
                        try
                        {
                            // A null path makes the File constructor throw. The per-row catch
                            // handles that, so the row counts as not sent.
                            File imageFile = new File(cur.getString(2));
                            if(imageFile.exists())
                            {
                                FileInputStream inputStream = new FileInputStream(cur.getString(2));
                                String uploadUrl = "https://api.sample-clinic.example//api/upload/PhotoPost";
                                // getfilename keeps only the text after the last '/', so
                                // "/storage/x/a.jpg" is sent as "a.jpg". The record uploads later
                                // send the same bare name, which ties each record to its file.
                                FileUploader uploader = new FileUploader(uploadUrl, getfilename(cur.getString(2)), "");
                                String response = uploader.Send_Now(inputStream);
                                // A reply that is not JSON, or one with no "Result" key, throws
                                // here. The per-row catch turns that into allSent = false.
                                JSONObject jroot= new JSONObject(response);
                                // Only replies from this first table are kept in photoResponse;
                                // the other two tables do not store theirs.
                                photoResponse=response;
                                // Only a reply with Result equal to "Success" marks the row. Any
                                // other reply leaves the row as it was and fails this method.
                                if (jroot.getString("Result").equals("Success"))
                                {
                                    // The where clause is built from the integer id of the current
                                    // row, so each update changes only the row whose file was just
                                    // accepted.
                                    SQLiteDatabase writableDb= dbHelper.getWritableDatabase();
                                    ContentValues values=new ContentValues();
                                    values.put("Uploaded","True");
                                    writableDb.update("PatientPhotoWO",values,"PatientPhotoID="+cur.getInt(0),null);
                                }
                                else
                                    allSent = false;

                            }
                        }
                        catch (Exception ex)
                        {
                            allSent = false;
                            DisplayMsg(ex.getMessage().toString());

                        }
                    }while (cur.moveToNext());

                }
            }
            // Each table gets its own cursor, and the one before is closed before the next query
            // runs.
            cur.close();
            database = dbHelper.getReadableDatabase();

            // Same flow as the photo table, for document ID pictures, with PatientDocID as the key
            // of the update.
            cur=database.rawQuery("Select PatientDocID,PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber from PatientDocumentIDPictureWo",null);
            if(cur.getCount()>0)
            {
                if (cur.moveToFirst()){
                    do{
                        try
                        {
                            File imageFile = new File(cur.getString(2));
                            if(imageFile.exists())
                            {
                                FileInputStream inputStream = new FileInputStream(cur.getString(2));
                                String uploadUrl = "https://api.sample-clinic.example//api/upload/PhotoPost";
                                FileUploader uploader = new FileUploader(uploadUrl, getfilename(cur.getString(2)), "");
                                String response = uploader.Send_Now(inputStream);
                                JSONObject jroot= new JSONObject(response);
                                if (jroot.getString("Result").equals("Success"))
                                {
                                    SQLiteDatabase writableDb= dbHelper.getWritableDatabase();
                                    ContentValues values=new ContentValues();
                                    values.put("Uploaded","True");
                                    writableDb.update("PatientDocumentIDPictureWo",values,"PatientDocID="+cur.getInt(0),null);
                                }
                                else
                                    allSent = false;

                            }
                        }
                        catch (Exception ex)
                        {
                            allSent = false;
                            DisplayMsg(ex.getMessage().toString());
                        }
                    }while (cur.moveToNext());

                }
            }
            cur.close();

            database = dbHelper.getReadableDatabase();
            // Same flow again for signature pictures, with PatientSignatureID as the key of the
            // update.
            cur=database.rawQuery("Select PatientSignatureID,PatientID,SignaturePicture,CustomerVisitName,ControlNumber from PatientSignaturePictureWO",null);
            if(cur.getCount()>0)
            {
                if (cur.moveToFirst()){
                    do{
                        try
                        {
                            File imageFile = new File(cur.getString(2));
                            if(imageFile.exists())
                            {
                                FileInputStream inputStream = new FileInputStream(cur.getString(2));
                                String uploadUrl = "https://api.sample-clinic.example//api/upload/PhotoPost";
                                FileUploader uploader = new FileUploader(uploadUrl, getfilename(cur.getString(2)), "");
                                String response = uploader.Send_Now(inputStream);
                                JSONObject jroot= new JSONObject(response);
                                if (jroot.getString("Result").equals("Success"))
                                {
                                    SQLiteDatabase writableDb= dbHelper.getWritableDatabase();
                                    ContentValues values=new ContentValues();
                                    values.put("Uploaded","True");
                                    writableDb.update("PatientSignaturePictureWO",values,"PatientSignatureID="+cur.getInt(0),null);
                                }
                                else
                                    allSent = false;

                            }
                        }
                        catch (Exception ex)
                        {
                            allSent = false;
                            DisplayMsg(ex.getMessage().toString());
                        }
                    }while (cur.moveToNext());

                }
            }
            cur.close();

            // Returns false when a row whose file exists was not sent. Rows without a file are
            // skipped.
            return allSent;
        }
        catch (Exception ex)
        {
            // Reached when a query or cursor call itself fails, outside the per-row catches. The
            // toast is posted to the UI thread because this runs on the task's background thread.
            final String error=ex.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(lbCustomerVisitDataWOApp.this,error, Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }


    }
    /**
     * Sends the document ID picture records, not the files, as one JSON array to
     * SetLabPatientDocumentPhoto. The JSON is built by string concatenation, with each picture
     * path reduced to its file name. An empty table sends nothing and returns true, so it never
     * fails the upload.
     */
    private  boolean SetLabCustomerWoDOCID()
    {
        try
        {
            // The array is built by appending "{...}," for each row, then deleting the trailing
            // comma and adding "]". For two rows this gives "[{...},{...}]". With zero rows the
            // branch is skipped, so the lone "[" is never sent.
            String result="[";

            database = dbHelper.getReadableDatabase();
            Cursor cur=database.rawQuery("select PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber,Addedby from PatientDocumentIDPictureWO",null);
            if(cur.getCount()>0)
            {
                if (cur.moveToFirst()){
                    do{
                        result +="{";
                        // PatientID is read as an integer and sent as a quoted string, for example
                        // 42 becomes "42".
                        result += "\"PatientID\":\""+ String.valueOf(cur.getInt(0))+"\",";
                        result += "\"DocumentoIDPicture\":\""+getfilename(cur.getString(1))+"\",";
                        result += "\"CustomerVisitName\":\""+cur.getString(2)+"\",";
                        result += "\"ControlNumber\":\""+cur.getString(3)+"\",";
                        result += "\"Addedby\":\""+cur.getString(4)+"\"";
                        result +="},";
                    }while (cur.moveToNext());
                    StringBuilder sb = new StringBuilder(result);
                    sb.deleteCharAt(sb.length() -1);
                    result = sb.toString();
                    result += "]";
                    String  newResult;
                    RestClient clt=new RestClient("/api/upload/SetLabPatientDocumentPhoto");
                    newResult = clt.POST(result);
                    // Only a Result of "Success" counts. Any other value returns false, and a
                    // reply with no "Result" key throws a JSONException, which the catch below
                    // turns into false.
                    JSONObject jroot= new JSONObject(newResult);
                    docResponse=newResult;
                    if (!jroot.getString("Result").equals("Success"))
                        return false;
                }
            }

            return true;
        }
        catch (Exception ex)
        {
            final String err=ex.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(lbCustomerVisitDataWOApp.this,err, Toast.LENGTH_SHORT).show();
                }
            });


            return false;
        }

    }

    /**
     * Sends the patient photo records of PatientPhotoWO as one JSON array to SetLabPatientPhoto,
     * built the same way as the document ID records, and keeps the reply in woPhotoResponse. An
     * empty table sends nothing and returns true.
     */
    private boolean SetLabCustomerWoPhoto()
    {
        try
        {
            String result="[";
            database = dbHelper.getReadableDatabase();
            Cursor cur=database.rawQuery("select PatientID,PatientPhoto,CustomerVisitName,ControlNumber,Addedby from PatientPhotoWO",null);
            if(cur.getCount()>0)
            {
                if (cur.moveToFirst()){
                    do{

                        result +="{";
                        result += "\"PatientID\":\""+ String.valueOf(cur.getInt(0))+"\",";
                        result += "\"PatientPhoto\":\""+getfilename(cur.getString(1))+"\",";
                        result += "\"CustomerVisitName\":\""+cur.getString(2)+"\",";
                        result += "\"ControlNumber\":\""+cur.getString(3)+"\",";
                        result += "\"Addedby\":\""+cur.getString(4)+"\"";
                        result +="},";
                    }while (cur.moveToNext());

                    StringBuilder sb = new StringBuilder(result);
                    sb.deleteCharAt(sb.length() -1);
                    result = sb.toString();
                    result += "]";
                    String  newResult;
                    RestClient clt=new RestClient("/api/upload/SetLabPatientPhoto");
                    newResult = clt.POST(result);
                    JSONObject jroot= new JSONObject(newResult);
                    woPhotoResponse=newResult;
                    if (!jroot.getString("Result").equals("Success"))
                        return false;
                }
            }
            return true;
        }
        catch (Exception ex)
        {
            final String err=ex.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(lbCustomerVisitDataWOApp.this,err, Toast.LENGTH_SHORT).show();
                }
            });


            return false;
        }

    }
    /**
     * Sends the signature records of PatientSignaturePictureWO as one JSON array to
     * SetLabPatientSignature. The picture's file name goes under the key "Signature". An empty
     * table sends nothing and returns true.
     */
    private boolean SetLabCustomerWoSignature()
    {
        try
        {
            String result="[";
            database = dbHelper.getReadableDatabase();
            Cursor cur=database.rawQuery("select PatientID,SignaturePicture,CustomerVisitName,ControlNumber,Addedby from PatientSignaturePictureWO",null);
            if(cur.getCount()>0)
            {
                if (cur.moveToFirst()){
                    do{
                        result +="{";
                        result += "\"PatientID\":\""+ String.valueOf(cur.getInt(0))+"\",";
                        result += "\"Signature\":\""+getfilename(cur.getString(1))+"\",";
                        result += "\"CustomerVisitName\":\""+cur.getString(2)+"\",";
                        result += "\"ControlNumber\":\""+cur.getString(3)+"\",";
                        result += "\"Addedby\":\""+cur.getString(4)+"\"";
                        result +="},";

                    }while (cur.moveToNext());

                    // Removes the comma after the last object before the array is closed, as in
                    // the other record uploads.
                    StringBuilder sb = new StringBuilder(result);
                    sb.deleteCharAt(sb.length() -1);
                    result = sb.toString();
                    result += "]";
                    Log.d("result6 Signature: ", result);
                    String  newResult;
                    RestClient clt=new RestClient("/api/upload/SetLabPatientSignature");
                    newResult = clt.POST(result);
                    JSONObject jroot= new JSONObject(newResult);
                    docResponse=newResult;
                    if (!jroot.getString("Result").equals("Success"))
                        return false;

                }
            }


            return true;
        }
        catch (Exception ex)
        {
            final String err=ex.getMessage().toString();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(lbCustomerVisitDataWOApp.this,err, Toast.LENGTH_SHORT).show();
                }
            });


            return false;
        }
    }

    /**
     * Uploads the patients in LabPatientsWo to /api/WOUpload/SetLabPatient. Success is judged by
     * the reply's "Status" rather than "Result". When it succeeds, every row not yet marked is set
     * to Uploaded="True"; otherwise the server's Message is shown and the method returns false.
     */
    private boolean SetLabPatient()
    {

        try
        {
            database = dbHelper.getReadableDatabase();
            // The left join repeats a patient once per matching step row, but no step columns are
            // selected, so DISTINCT folds those repeats back into one row per patient. Cursor
            // indices below follow this select list, for example 4 is PatientID and 21 is
            // MarriedLastName.
            Cursor cur=database.rawQuery("select Distinct L.CustomerVisitName,L.CustomerName,L.CustomerLocation,L.PortalID,L.PatientID,L.ControlNumber,L.FirstName1,L.FirstName2,L.LastName1,L.LastName2,L.SEX,L.ZONE,L.HomePhone,L.CellPhone,L.email1,L.DOB,L.PatientCompanyID,L.PatientNationalID,L.CompanyLocation,L.ServiceName,L.CustomerVisitStepsGenerated,L.MarriedLastName,L.PatientServiced from LabPatientsWo As L " +
                    "Left OUter Join LabCustomerVisitStepsWo AS L1 On L.ControlNumber=L1.ControlNumber",null);
            if(cur.getCount()>0) {

                String patientsJson = "";
                if (cur.moveToFirst()) {
                    do {
                        String json = "{";
                        // Each text column is passed through jsonText before being placed between
                        // quotes. PatientID is read as an integer, so it does not go through
                        // jsonText.
                        json += "\"PatientID\":\"" + String.valueOf(cur.getInt(4)) + "\",";
                        json += "\"FirstName1\":\"" + jsonText(cur.getString(6)) + "\",";
                        json += "\"FirstName2\":\"" + jsonText(cur.getString(7)) + "\",";
                        json += "\"LastName1\":\"" + jsonText(cur.getString(8)) + "\",";
                        json += "\"LastName2\":\"" + jsonText(cur.getString(9)) + "\",";
                        json += "\"MarriedLastName\":\"" + jsonText(cur.getString(21)) + "\",";
                        json += "\"SEX\":\"" + jsonText(cur.getString(10)) + "\",";
                        json += "\"ZONE\":\"" + jsonText(cur.getString(11)) + "\",";
                        json += "\"HomePhone\":\"" + jsonText(cur.getString(12)) + "\",";
                        json += "\"CellPhone\":\"" + jsonText(cur.getString(13)) + "\",";
                        json += "\"email1\":\"" + jsonText(cur.getString(14)) + "\",";
                        json += "\"DOB\":\"" + jsonText(cur.getString(15)) + "\",";
                        json += "\"PatientCompanyID\":\"" + jsonText(cur.getString(16)) + "\",";
                        json += "\"PatientNationalID\":\"" + jsonText(cur.getString(17)) + "\",";
                        json += "\"CustomerVisitName\":\"" + jsonText(cur.getString(0)) + "\",";
                        json += "\"CustomerName\":\"" + jsonText(cur.getString(19)) + "\"";
                        json += "}";
                        patientsJson += json;
                    } while (cur.moveToNext());
                    String newResult;
                    RestClient clt = new RestClient("/api/WOUpload/SetLabPatient");
                    newResult = clt.POST(patientsJson);


                    JSONObject jroot = new JSONObject(newResult);
                    patientResponse = newResult;

                    // Android's JSONObject.getString turns a boolean true into "true", so a reply
                    // with Status as true or as "true" both pass this test.
                    if(jroot.getString("Status").equals("true"))
                    {
                        database=dbHelper.getWritableDatabase();
                        ContentValues values=new ContentValues();
                        values.put("Uploaded","True");
                        // The where clause takes rows that are not 'True' as well as NULL ones,
                        // because a comparison with NULL is never true in SQL. Together the two
                        // cover every row not yet marked.
                        database.update("LabPatientsWo",values,"Uploaded<>'True' OR  Uploaded IS NULL",null);
                    }
                    else
                    {
                        // Shows the server's own Message text. If the reply has no Message key,
                        // the JSONException lands in the catch below, which still returns false.
                        DisplayMsg(jroot.getString("Message"));
                        return false;
                    }

                }
            }



            return true;
        }
        catch (Exception ex)
        {
            DisplayMsg(ex.getMessage().toString());
            return  false;
        }
    }
    /**
     * Uploads the work-order patients in LabWOPatients to /api/WOUpload/SetLabWOPatient. The
     * select list uses Null placeholders so its columns sit at the same positions as in
     * SetLabPatient, with WO at index 4 and an extra CustomerVisit at 23. Unlike SetLabPatient, it
     * leaves the rows unmarked when the upload succeeds.
     */
    private boolean SetLabWOPatient()
    {

        try
        {
            database = dbHelper.getReadableDatabase();
            Cursor cur=database.rawQuery("select Distinct L.CustomerVisitName,L.CustomerName,L.CustomerLocation,Null As PortalID,L.WO,L.ControlNumber,L.FirstName1,L.FirstName2,L.LastName1,L.LastName2,L.SEX,L.ZONE,L.HomePhone,L.CellPhone,L.email1,L.DOB,L.PatientCompanyID,L.PatientNationalID,Null As CompanyLocation,Null As ServiceName,Null As CustomerVisitStepsGenerated,L.MarriedLastName,Null As PatientServiced,CustomerVisit from LabWOPatients As L",null);
            if(cur.getCount()>0) {
                String patientsJson = "";
                if (cur.moveToFirst()) {
                    do {
                        String json = "{";
                        json += "\"WO\":\"" + jsonText(cur.getString(4)) + "\",";
                        json += "\"FirstName1\":\"" + jsonText(cur.getString(6)) + "\",";
                        json += "\"FirstName2\":\"" + jsonText(cur.getString(7)) + "\",";
                        json += "\"LastName1\":\"" + jsonText(cur.getString(8)) + "\",";
                        json += "\"LastName2\":\"" + jsonText(cur.getString(9)) + "\",";
                        json += "\"MarriedLastName\":\"" + jsonText(cur.getString(21)) + "\",";
                        json += "\"SEX\":\"" + jsonText(cur.getString(10)) + "\",";
                        json += "\"ZONE\":\"" + jsonText(cur.getString(11)) + "\",";
                        json += "\"HomePhone\":\"" + jsonText(cur.getString(12)) + "\",";
                        json += "\"CellPhone\":\"" + jsonText(cur.getString(13)) + "\",";
                        json += "\"Email1\":\"" + jsonText(cur.getString(14)) + "\",";
                        json += "\"DOB\":\"" + jsonText(cur.getString(15)) + "\",";
                        json += "\"PatientCompanyID\":\"" + jsonText(cur.getString(16)) + "\",";
                        json += "\"PatientNationalID\":\"" + jsonText(cur.getString(17)) + "\",";
                        json += "\"CustomerVisitName\":\"" + jsonText(cur.getString(0)) + "\",";
                        json += "\"CustomerName\":\"" + jsonText(cur.getString(1)) + "\",";
                        json += "\"CustomerVisit\":\"" + jsonText(cur.getString(23)) + "\"";
                        json += "}";
                        patientsJson += json;

                    } while (cur.moveToNext());
                    String newResult;
                    RestClient clt = new RestClient("/api/WOUpload/SetLabWOPatient");
                    newResult = clt.POST(patientsJson);


                    JSONObject jroot = new JSONObject(newResult);
                    woPatientResponse = newResult;

                    // Success is the same "Status" test as in SetLabPatient. Any other value shows
                    // the server's Message and returns false.
                    if(!jroot.getString("Status").equals("true"))
                    {
                        DisplayMsg(jroot.getString("Message"));
                        return false;
                    }
                }

            }



            return true;
        }
        catch (Exception ex)
        {
            DisplayMsg(ex.getMessage().toString());
            return  false;
        }
    }

    /**
     * Entry points used by Uploaddata: each forwards to the matching private upload method of the
     * given activity and returns its result unchanged.
     */
    public static boolean uploadPatients(lbCustomerVisitDataWOApp activity){
        return activity.SetLabPatient();
    }
    public static boolean uploadWoPatients(lbCustomerVisitDataWOApp activity){
        return activity.SetLabWOPatient();
    }
    public static boolean uploadPhotos(lbCustomerVisitDataWOApp activity){
        return activity.SetLabCustomerPhoto();
    }
    public static boolean uploadWoPhotos(lbCustomerVisitDataWOApp activity){
        return activity.SetLabCustomerWoPhoto();
    }
    public static boolean uploadDocIds(lbCustomerVisitDataWOApp activity){
        return activity.SetLabCustomerWoDOCID();
    }
    public static boolean uploadSignatures(lbCustomerVisitDataWOApp activity){
        return activity.SetLabCustomerWoSignature();
    }
    /**
     * Returns the text after the last '/'. For example "/sdcard/pics/a.jpg" gives "a.jpg", a path
     * with no '/' gives "", and "dir/" also gives "". A null path throws, and every caller runs it
     * inside a try.
     */
    private  String getfilename(String path)
    {
        String filename="";
        int slashindex=path.lastIndexOf("/");
        if(slashindex!=-1)
        {
            filename=path.substring(slashindex+1);
        }
        return  filename;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * From the "Ftype" extra. Used as the toolbar title and forwarded as "Ftype" to
     * TakePhotoWOApp, and to Visitepage when selectedVisit is "".
     */
    public  String formType="";
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {        super.onCreate(savedInstanceState);
    // Missing extras (a null bundle, or a required key that is absent) throw on toString. That
    // lands in the catch below, which skips the rest of the setup, including loadSteps and the
    // permission requests.
    setContentView(R.layout.lbcustomervisitdatawo_app);

    try
    {
        Bundle bundle = getIntent().getExtras();
        formType=bundle.getString("Ftype").toString();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(formType);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        dbHelper=new Database_Helper(getApplicationContext());
        utility=new UtilityClass(this);
        stepListView=(ListView)findViewById(R.id.CusVisiteSteplist);
        nameView = (TextView)findViewById(R.id.dataname1);
        controlNumberView =(TextView)findViewById(R.id.datanum);
        serviceView=(TextView)findViewById(R.id.dataService);
        uploadButton=(Button)findViewById(R.id.dpatient);


        // "SelectedVisite" is optional and is checked for null before use. The required keys below
        // are read without a check.
        if(bundle.getString("SelectedVisite") != null){
            selectedVisit = bundle.getString("SelectedVisite").toString();
        }


        formType=bundle.getString("Ftype").toString();
        nameView.setText(bundle.getString("Fname").toString());
        controlNumberView.setText(bundle.getString("ControlNum").toString());
        serviceView.setText(bundle.getString("Servicename").toString());
        patientCode=bundle.getString("Pcode").toString();

        // loadSteps uses dbHelper, utility, stepListView and uploadButton, so it must run after
        // they are assigned above.
        loadSteps();
        // Started after the list is built, so the permission prompts appear over the loaded list.
        requestRead();
        }
    catch (Exception ex)
    {
        AppHelper.showError(ex, utility);
    }


    }
    @Override
    public void onResume() {
        super.onResume();
        // adapter is set at the end of a successful loadSteps. So this reloads on every resume,
        // including the one right after onCreate. That picks up step status and image paths
        // written by TakePhotoWOApp. The reload is skipped only if the first load failed before
        // the adapter was created.
        if(adapter !=null){
            loadSteps();
        }

    }
    /**
     * Finishes this screen and opens Visitepage with "Ftype" and "Pcode". For example, when
     * selectedVisit is "" and formType is "X", "Ftype" is "X"; when selectedVisit is "Y", it is
     * "Y".
     */
    private void GotoPage()
    {
        Intent intent = new Intent(getApplicationContext(), Visitepage.class);
        this.finish();
        Bundle bundle = new Bundle();
        bundle.putString("Ftype", (!selectedVisit.equals("")? selectedVisit: formType));
        bundle.putString("Pcode", patientCode);
        intent.putExtras(bundle);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
    /**
     * Rebuilds the step list from LabCustomerVisitStepsWo, restores image paths from the first
     * load, installs a new adapter and binds the upload button. It is called from onCreate and
     * again from every onResume once an adapter exists.
     */
    private void loadSteps()
    {
        try
        {
            stepItems=new ArrayList<>();
            database = dbHelper.getReadableDatabase();
            // Ordering by Sequence keeps each step at the same position on every reload, which the
            // index-based lookup in savedImages depends on. DISTINCT over the four columns drops
            // repeated step rows.
            Cursor cur=database.rawQuery("select distinct StepName,Status,StepAction,StepFlag from LabCustomerVisitStepsWo  Order By Sequence",null);
            if(cur.getCount()>0) {
                if (cur.moveToFirst()) {
                    try {
                        do {
                            Listclass item = new Listclass(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3));
                            stepItems.add(item);
                        } while (cur.moveToNext());
                    } catch (Exception ex) {
                        utility.showCustomToast(ex.getMessage().toString());
                    }
                }
            }else
            {
                // An empty table still reaches the adapter code, so adapter becomes non-null and
                // later resumes reload as usual.
                utility.showCustomToast("No Data Found");
            }

            // Remember the image paths of the first load so later reloads can restore missing ones
            if(savedImages == null){
               // Filled only on the first load. Its entries are the paths as read then, ""
               // included, one per step position.
               savedImages = new LinkedList<>();
                for(int i = 0; i < stepItems.size(); i++){
                    savedImages.add(stepItems.get(i).getIsImage());
                }

            }else {

                // Restores a path only when the fresh row's path is "" and the saved one is not.
                // For example, a step saved with "/a.jpg" that now reads "" shows "/a.jpg" again.
                // If a reload returns more rows than the first load, savedImages.get throws, the
                // outer catch reports it, and the old adapter stays in place.
                for(int i = 0; i < stepItems.size(); i++){
                    if(stepItems.get(i).getIsImage().equalsIgnoreCase("")) {
                        if(!savedImages.get(i).equalsIgnoreCase("")){
                            stepItems.get(i).setIsImage(savedImages.get(i));
                        }
                    }
                }

            }


            // A new adapter is built on each reload, so the list always shows the fresh stepItems.
            adapter=new ListAdapter(lbCustomerVisitDataWOApp.this, stepItems);
            stepListView.setAdapter(adapter);


            // Set again on every reload, which replaces the listener set before, so one tap starts
            // at most one check.
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both checks read the step table at tap time, not the list on screen. Upload
                    // starts only when both the 'Foto' and 'DPI' steps are exactly "Completed",
                    // and any other status shows the validation dialog.
                    String photoStatus  = dbHelper.GetVal("Select Status From LabCustomerVisitStepsWo Where StepName='Foto' ");
                    String dpiStatus = dbHelper.GetVal("Select Status From LabCustomerVisitStepsWo Where StepName='DPI'");
                    if(photoStatus.equals("Completed")&&dpiStatus.equals("Completed")) {

                        // Each tap makes a new task because an AsyncTask instance can be executed
                        // only once.
                        new Uploaddata().execute();
                    }
                    
                    else{
                        showValidationDialog();
                    }


                }
            });

        }
        catch (Exception ex)
        {
            AppHelper.showError(ex, utility);
        }

    }
    /**
     * Binds each step row's buttons, colors and preview from its StepAction and Status. Every
     * action in a row opens TakePhotoWOApp with the same screen extras; they differ only in the
     * three isImage flags and whether the current path is passed.
     */
    public class ListAdapter extends ArrayAdapter<Listclass> {


        /**
         * Holds the same list given to super, so the adapter and this field always see the same
         * items.
         */
        public ArrayList<Listclass> data =new ArrayList<>();
        public  Context context;
        public  ListAdapter(Context context,ArrayList<Listclass> list)
        {
            super(context, R.layout.lbcustomervisitdatasubwo, list);
            this.data = list;
            this.context=context;
        }



        @Override
        public View getView(final int position, View convertView,ViewGroup parent)
        {
            // Final so that the click listeners below capture this position's step.
            final  Listclass item= data.get(position);
            ViewHolder _ViewHolder;

            // Row views are reused: the child views are looked up once and cached in the tag.
            // Because of that reuse, each branch below must set every view property it relies on,
            // and a row whose action and status match no branch keeps whatever a reused view last
            // showed.
            if(convertView==null)
            {
                convertView= LayoutInflater.from(context).inflate(R.layout.lbcustomervisitdatasubwo,null);
                _ViewHolder=new ViewHolder();

                _ViewHolder.stepButton = (Button)convertView.findViewById(R.id.labcusstepsubbtn);
                _ViewHolder.scanButton = (ImageView)convertView.findViewById(R.id.ivScan);
                _ViewHolder.cameraButton = (ImageView)convertView.findViewById(R.id.ivCamera);
                _ViewHolder.previewImage = (ImageView)convertView.findViewById(R.id.ivPreview);
                _ViewHolder.previewFrame = (FrameLayout)convertView.findViewById(R.id.flPreview);
                _ViewHolder.galleryButton = (ImageView)convertView.findViewById(R.id.ivGallery);
                _ViewHolder.titleText = (TextView)convertView.findViewById(R.id.tvTitle);
                _ViewHolder.manualCheck = (AppCompatCheckBox)convertView.findViewById(R.id.rBtnManual);
                _ViewHolder.stepLayout = (LinearLayout)convertView.findViewById(R.id.llStep);
                _ViewHolder.imageProgress = (ContentLoadingProgressBar) convertView.findViewById(R.id.pbImageLoad);
                _ViewHolder.signButton = (ImageView) convertView.findViewById(R.id.ivSign);
                convertView.setTag(_ViewHolder);
            }
            else
            {
                _ViewHolder=(ViewHolder) convertView.getTag();
            }
            // A final copy of the holder for the Picasso callbacks, which cannot capture the
            // non-final _ViewHolder.
            final ViewHolder holder = _ViewHolder;

            _ViewHolder.stepButton.setText(item.getStepName().toString());
            _ViewHolder.titleText.setText(item.getStepName().toString());
            // A non-empty path shows the progress bar until Picasso calls back. An empty path
            // shows the launcher icon and hides the bar at once.
            if(!item.getIsImage().equalsIgnoreCase("")){
                _ViewHolder.imageProgress.setVisibility(View.VISIBLE);

                // Completed pictures and signatures are loaded as a File. Every other row with a
                // path passes the string itself to Picasso.
                if(item.getStepaction().toString().equals("Take Picture") && item.getStatus().toString().equals("Completed")){
                    File file = new File(item.getIsImage());

                    Picasso.get()
                            .load(file)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .fit()
                            .into(_ViewHolder.previewImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Both callbacks hide the bar, so it disappears whether the
                                    // image loads or fails; a failure shows the placeholder
                                    // drawable.
                                    holder.imageProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.imageProgress.setVisibility(View.GONE);
                                }
                            });

                } else if(item.getStepaction().toString().equals("Take Signature") && item.getStatus().toString().equals("Completed")) {
                    File file = new File(item.getIsImage());

                    Picasso.get()
                            .load(file)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .fit()
                            .into(_ViewHolder.previewImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.imageProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.imageProgress.setVisibility(View.GONE);
                                }
                            });
                } else{
                    Picasso.get()
                            .load(item.getIsImage())
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .fit()
                            .into(_ViewHolder.previewImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.imageProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.imageProgress.setVisibility(View.GONE);
                                }
                            });
                }
            }
            else{
                Picasso.get()
                        .load(R.drawable.ic_launcher)
                        .placeholder(R.drawable.ic_place_holder)
                        .error(R.drawable.ic_launcher)
                        .fit()
                        .into(_ViewHolder.previewImage);
                _ViewHolder.imageProgress.setVisibility(View.GONE);
            }


            // Chooses the row's look from the action and status pair. A completed picture keeps
            // camera, gallery, preview and title active so the photo can be retaken. A completed
            // barcode only shows its checked box. A completed signature shows the preview and the
            // sign button.
            if(item.getStepaction().toString().equals("Take Picture") && item.getStatus().toString().equals("Completed"))
            {

                _ViewHolder.scanButton.setVisibility(View.GONE);
                _ViewHolder.manualCheck.setVisibility(View.GONE);
                _ViewHolder.cameraButton.setVisibility(View.VISIBLE);
                _ViewHolder.galleryButton.setVisibility(View.VISIBLE);
                _ViewHolder.signButton.setVisibility(View.GONE);
                _ViewHolder.titleText.setEnabled(true);

                _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_green);
                // The checked box marks a completed step, and every completed branch sets it.
                _ViewHolder.manualCheck.setChecked(true);
                _ViewHolder.previewFrame.setVisibility(View.VISIBLE);
            }
            else if(item.getStepaction().toString().equals("Scan Barcode") && item.getStatus().toString().equals("Completed"))
            {
                _ViewHolder.manualCheck.setVisibility(View.VISIBLE);
                _ViewHolder.titleText.setEnabled(false);
                _ViewHolder.cameraButton.setVisibility(View.GONE);
                _ViewHolder.galleryButton.setVisibility(View.GONE);
                _ViewHolder.scanButton.setVisibility(View.GONE);
                _ViewHolder.previewFrame.setVisibility(View.GONE);
                _ViewHolder.signButton.setVisibility(View.GONE);


                _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_green);
                _ViewHolder.manualCheck.setChecked(true);
            }
            else if(item.getStepaction().toString().equals("Take Signature") && item.getStatus().toString().equals("Completed"))
            {
                _ViewHolder.manualCheck.setVisibility(View.GONE);
                _ViewHolder.titleText.setEnabled(false);
                _ViewHolder.cameraButton.setVisibility(View.GONE);
                _ViewHolder.galleryButton.setVisibility(View.GONE);
                _ViewHolder.scanButton.setVisibility(View.GONE);

                _ViewHolder.previewFrame.setVisibility(View.VISIBLE);
                _ViewHolder.signButton.setVisibility(View.VISIBLE);


                _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_done);
                _ViewHolder.manualCheck.setChecked(true);
            }
            else if(item.getStepaction().toString().equals("Take Picture") && item.getStatus().toString().equals("Pending"))
            {
                // A pending picture always shows camera and gallery. Its color and preview depend
                // on whether a path is already stored.
                _ViewHolder.scanButton.setVisibility(View.GONE);
                _ViewHolder.manualCheck.setVisibility(View.GONE);
                _ViewHolder.cameraButton.setVisibility(View.VISIBLE);
                _ViewHolder.galleryButton.setVisibility(View.VISIBLE);
                _ViewHolder.signButton.setVisibility(View.GONE);

                // No image yet: "not done" colors, hidden preview and a disabled title. A path
                // without "Completed" status instead gets green colors with the preview shown.
                if(item.getIsImage().equalsIgnoreCase("")){
                    _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.manualCheck.setChecked(false);
                    _ViewHolder.previewFrame.setVisibility(View.GONE);
                    _ViewHolder.titleText.setEnabled(false);
                }else{
                    _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.manualCheck.setChecked(false);
                    _ViewHolder.previewFrame.setVisibility(View.VISIBLE);
                    _ViewHolder.titleText.setEnabled(true);
                }

            }
            else if(item.getStepaction().toString().equals("Scan Barcode") && item.getStatus().toString().equals("Pending"))
            {
                // A pending barcode shows the scan button and the unchecked box, and hides every
                // image control.
                _ViewHolder.scanButton.setVisibility(View.VISIBLE);
                _ViewHolder.manualCheck.setVisibility(View.VISIBLE);
                _ViewHolder.cameraButton.setVisibility(View.GONE);
                _ViewHolder.galleryButton.setVisibility(View.GONE);
                _ViewHolder.titleText.setEnabled(false);
                _ViewHolder.previewFrame.setVisibility(View.GONE);
                _ViewHolder.signButton.setVisibility(View.GONE);
                _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_not_done);
                _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_not_done);
                _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_not_done);
                _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_not_done);
                _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_not_done);
                _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_not_done);
                _ViewHolder.manualCheck.setChecked(false);
            }
            else if(item.getStepaction().toString().equals("Take Signature") && item.getStatus().toString().equals("Pending"))
            {
                // A pending signature shows only the sign button. As with pictures, a stored path
                // switches it to green with the preview shown.
                _ViewHolder.scanButton.setVisibility(View.GONE);
                _ViewHolder.manualCheck.setVisibility(View.GONE);
                _ViewHolder.cameraButton.setVisibility(View.GONE);
                _ViewHolder.galleryButton.setVisibility(View.GONE);
                _ViewHolder.signButton.setVisibility(View.VISIBLE);

                if(item.getIsImage().equalsIgnoreCase("")){
                    _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_not_done);
                    _ViewHolder.manualCheck.setChecked(false);
                    _ViewHolder.previewFrame.setVisibility(View.GONE);
                    _ViewHolder.titleText.setEnabled(false);
                }else{
                    _ViewHolder.stepButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.stepLayout.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.scanButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.cameraButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.galleryButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.signButton.setBackgroundResource(R.drawable.btn_green);
                    _ViewHolder.manualCheck.setChecked(false);
                    _ViewHolder.previewFrame.setVisibility(View.VISIBLE);
                    _ViewHolder.titleText.setEnabled(true);
                }
            }

            // Tapping the preview opens TakePhotoWOApp with all three flags "false" and the
            // current path in "isImage", so that screen gets the existing image. "BtnType" carries
            // the step name that tells it which step the image belongs to.
            _ViewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent newIntent = new Intent(getApplicationContext(), TakePhotoWOApp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", formType);
                    // Name, control number and service are read from the on-screen text views.
                    // Those were filled from this screen's own extras, so they are passed on
                    // unchanged.
                    bundle.putString("Fname", nameView.getText().toString());
                    bundle.putString("ControlNum", controlNumberView.getText().toString());
                    bundle.putString("Servicename", serviceView.getText().toString());
                    bundle.putString("Pcode", patientCode.toString());
                    bundle.putString("BtnType", item.getStepName().toString());
                    bundle.putString("SelectedVisite", "SECONDMODUAL");
                    bundle.putString("isImageCamera","false");
                    bundle.putString("isImageGalley","false");
                    bundle.putString("isImageSign","false");
                    bundle.putString("isImage", item.getIsImage());
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);

                }
            });


            // Opens TakePhotoWOApp for a new camera capture: only "isImageCamera" is "true" and
            // "isImage" is "", so no existing image is passed.
            _ViewHolder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent newIntent = new Intent(getApplicationContext(), TakePhotoWOApp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", formType);
                    bundle.putString("Fname", nameView.getText().toString());
                    bundle.putString("ControlNum", controlNumberView.getText().toString());
                    bundle.putString("Servicename", serviceView.getText().toString());
                    bundle.putString("Pcode", patientCode.toString());
                    bundle.putString("BtnType", item.getStepName().toString());
                    bundle.putString("SelectedVisite", "SECONDMODUAL");
                    bundle.putString("isImageCamera","true");
                    bundle.putString("isImageGalley","false");
                    bundle.putString("isImageSign","false");
                    bundle.putString("isImage", "");
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);
                }
            });


            // Opens TakePhotoWOApp to pick from the gallery: only "isImageGalley" is "true" and
            // "isImage" is "".
            _ViewHolder.galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent newIntent = new Intent(getApplicationContext(), TakePhotoWOApp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", formType);
                    bundle.putString("Fname", nameView.getText().toString());
                    bundle.putString("ControlNum", controlNumberView.getText().toString());
                    bundle.putString("Servicename", serviceView.getText().toString());
                    bundle.putString("Pcode", patientCode.toString());
                    bundle.putString("BtnType", item.getStepName().toString());
                    bundle.putString("SelectedVisite", "SECONDMODUAL");
                    bundle.putString("isImageCamera","false");
                    bundle.putString("isImageGalley","true");
                    bundle.putString("isImageSign","false");
                    bundle.putString("isImage", "");
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);

                }
            });

            // Opens TakePhotoWOApp to draw a signature: only "isImageSign" is "true" and "isImage"
            // is "".
            _ViewHolder.signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent newIntent = new Intent(getApplicationContext(), TakePhotoWOApp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", formType);
                    bundle.putString("Fname", nameView.getText().toString());
                    bundle.putString("ControlNum", controlNumberView.getText().toString());
                    bundle.putString("Servicename", serviceView.getText().toString());
                    bundle.putString("Pcode", patientCode.toString());
                    bundle.putString("BtnType", item.getStepName().toString());
                    bundle.putString("SelectedVisite", "SECONDMODUAL");
                    bundle.putString("isImageCamera","false");
                    bundle.putString("isImageGalley","false");
                    bundle.putString("isImageSign","true");
                    bundle.putString("isImage", "");
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);

                }
            });


            // Same extras as the preview tap. A disabled view does not run its click listener, so
            // the setEnabled(false) calls above keep this from firing for rows without an image.
            _ViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent newIntent = new Intent(getApplicationContext(), TakePhotoWOApp.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Ftype", formType);
                    bundle.putString("Fname", nameView.getText().toString());
                    bundle.putString("ControlNum", controlNumberView.getText().toString());
                    bundle.putString("Servicename", serviceView.getText().toString());
                    bundle.putString("Pcode", patientCode.toString());
                    bundle.putString("BtnType", item.getStepName().toString());
                    bundle.putString("SelectedVisite", "SECONDMODUAL");
                    bundle.putString("isImageCamera","false");
                    bundle.putString("isImageGalley","false");
                    bundle.putString("isImageSign","false");
                    bundle.putString("isImage", item.getIsImage());

                    newIntent.putExtras(bundle);
                    startActivity(newIntent);


                }
            });
            _ViewHolder.scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            _ViewHolder.manualCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox chk = (CheckBox)view;

                    if(!chk.isChecked()){

                    }
                }
            });


            // Listeners are set again on each call, so a reused row always acts on the step it now
            // shows.
            return  convertView;
        }


        /**
         * Caches one row's child views in the row's tag, so getView does not have to look them up
         * again when the row is reused.
         */
        public class  ViewHolder
        {
            public Button stepButton;
            public ImageView scanButton;
            public ImageView cameraButton;
            public ImageView galleryButton;
            public TextView titleText;
            public AppCompatCheckBox manualCheck;
            public FrameLayout previewFrame;
            public ImageView previewImage;
            public LinearLayout stepLayout;
            public ContentLoadingProgressBar imageProgress;
            public ImageView signButton;

        }

    }

    /**
     * Shown when the upload tap finds the 'Foto' or 'DPI' step not completed. OK only closes it,
     * and no upload starts.
     */
    public void showValidationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

         dialogBuilder.setCancelable(true);
         dialogBuilder.setTitle("VALIDATION");
         dialogBuilder.setMessage("No se ha completado, falta tomar la foto del paciente y/o la foto del DPI\ufffd");
         dialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
         .setIcon(R.mipmap.ic_launcher_round)
         ;

         AlertDialog alert = dialogBuilder.create();
         alert.show();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Asks for one permission at a time, in the order read storage, write storage, camera.
     * readFile runs when the camera, the last of them, is granted.
     */
    public void requestRead() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            // Both storage permissions are already granted, so the chain moves straight to the
            // camera.
            askCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // A granted permission moves the chain on to the next missing one. A denied storage
        // permission (or an interrupted request, which has no results) is not asked again; only the
        // camera still is, if missing. A camera denial ends the chain until the screen opens again.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(lbCustomerVisitDataWOApp.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                askCamera();
            } else {
                requestRead();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(lbCustomerVisitDataWOApp.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                askCamera();
            } else {
                requestRead();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera granted: the chain ends by calling readFile.
                readFile();
            } else {
                Toast.makeText(lbCustomerVisitDataWOApp.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The last of the chain, also reached after a storage denial: asks for the camera, or runs
     * readFile when it is already granted.
     */
    private void askCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            readFile();
        }
    }

    public void readFile() {

    }
}
