/*
 * Finds a patient of the current visit by ID and opens PatientInfoApp for that patient. The ID is
 * either typed in or read from a barcode or QR code by the ZXing scanner. onCreate wires the views
 * and calls ScanCode to attach both button handlers. Both paths check the ID with GetPatientInfo,
 * which returns "" when no patient matches. A match goes on to CreateMain, which closes this
 * screen and passes the visit, patient code, control number and visit ID to the next one;
 * otherwise a not-found dialog appears.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

public class BarcodeScanSearchPetientApp extends AppCompatActivity {
    /*Request code for barcode scanning*/
    public static final int ZBAR_SCANNER_REQUEST = 0;
    public SQLiteDatabase myDatabase;
    public Database_Helper myHelper;
    public Button manualSearchButton, scanButton;
    /**
     * Taken from Ftype; it is the CustomerVisitName used in each lookup and passed on to
     * PatientInfoApp.
     */
    public String visitName = "";
    public EditText manualIdText;
    /*Request code for QR scanning*/
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;
    public UtilityClass utility;
    public IntentIntegrator qrScan;
    public Toolbar toolbar;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scan_search_patient_app);
        try {
        /*The Bundle Data we are receiving, in case we need it.*/
            Bundle data = getIntent().getExtras();
            visitName = data.getString("Ftype").toString();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(visitName);
        /*Back button*/
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            utility = new UtilityClass(this);
            myHelper = new Database_Helper(getApplicationContext());
            scanButton = (Button) findViewById(R.id.btnScanBarcode);
            manualSearchButton = (Button) findViewById(R.id.btnScanManual);
            manualIdText = (EditText) findViewById(R.id.txManual);
            // The ZXing integrator launches the scanner, and its result comes back through
            // onActivityResult.
            qrScan = new IntentIntegrator(this);

            manualIdText.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consuming the Enter key press keeps it from reaching the field, so Enter
                    // neither adds a line nor triggers a search.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });
        /*Set up the scan and manual search buttons*/
            ScanCode();
        } catch (Exception ex) {
            AppHelper.showError(ex, utility);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void ScanCode() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isCameraAvailable()) {
                        qrScan.initiateScan();
                    } else {
                        utility.showCustomToast("Rear Facing Camera Unavailable");
                    }
                } catch (Exception ex) {
                    AppHelper.showError(ex, utility);
                }
            }
        });
        /*manual read*/
        manualSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (manualIdText.getText().toString().length() > 0) {

                        // The text is parsed as an integer for the lookup, so input such as abc
                        // throws and is reported by showError. The raw text, not the parsed
                        // number, is what goes on to CreateMain.
                        String foundId = queryPatientInfo(BarcodeScanSearchPetientApp.this, Integer.valueOf(manualIdText.getText().toString()));
                        if (!foundId.equals("")) {
                            openMain(BarcodeScanSearchPetientApp.this, manualIdText.getText().toString());
                        } else {
                            showPatientNotFound();
                        }
                    } else {
                        utility.showCustomToast("Please Enter Patient ID..");
                    }
                } catch (Exception ex) {
                    AppHelper.showError(ex, utility);
                }
            }
        });
    }

    /**
     * Gets the control number for this patient and visit through GetCode, and the
     * LabCustomerVisitID for the visit, then starts PatientInfoApp with them. finish() is called
     * before startActivity, so this search screen is closed and going back from the patient screen
     * does not return here.
     */
    private void CreateMain(String patientId) {
        int controlNumber = myHelper.GetCode("Select ControlNumber From LabPatients Where CustomerVisitName="
                + DatabaseUtils.sqlEscapeString(visitName) + " AND PatientID=" + patientId + "");

        Intent i = new Intent(getApplicationContext(), PatientInfoApp.class);
        finish();
        Bundle data = new Bundle();
        data.putString("Ftype", visitName);
        data.putString("Pcode", patientId);
        data.putString("ControlNumber", String.valueOf(controlNumber));
        data.putString("LabCustomerVisitID", DatabaseUtils.stringForQuery(myHelper.getReadableDatabase(), "Select LabCustomerVisitID From LabCustomerVisits Where CustomerVisitName=?", new String[]{visitName}));
        i.putExtras(data);
        startActivity(i);
    }

    /**
     * Returns the PatientID as text when LabPatients has a row for it under the current visit. It
     * returns "" when no row matches or the query fails. If several rows match, the loop keeps the
     * last one's value. A match also plays a short tone on the alarm stream.
     */
    private String GetPatientInfo(int patientId) {
        String result = "";
        try {
            myDatabase = myHelper.getReadableDatabase();
            String myPath = "select PatientID from LabPatients Where CustomerVisitName=?"
                    + " AND PatientID=" + patientId;
            Cursor myCursor = myDatabase.rawQuery(myPath, new String[]{visitName});
            if (myCursor.getCount() > 0) {
                if (myCursor.moveToFirst()) {
                    try {
                        do {
                            result = myCursor.getString(0).toString();
                        }
                        while (myCursor.moveToNext());
                        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                    } catch (Exception ex) {
                        utility.showCustomToast(ex.getMessage().toString());
                    }
                }
            }
            myCursor.close();

        } catch (Exception ex) {
            AppHelper.showError(ex, utility);
        }
        return result;
    }

    /**
     * Static wrappers that let listener code call the private lookup and the navigation step on a
     * given instance.
     */
    public static String queryPatientInfo(final BarcodeScanSearchPetientApp activity, int patientId) {
        return activity.GetPatientInfo(patientId);
    }

    public static void openMain(final BarcodeScanSearchPetientApp activity, final String id) {
        activity.CreateMain(id);
    }

    /**
     * Shows the custom not-found dialog stretched to the screen width; its confirm button only
     * dismisses it.
     */
    public void showPatientNotFound() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customedailogbox);
        dialog.setTitle("PATIENT NOT FOUND");
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button dialogButton = (Button) dialog.findViewById(R.id.Cusbtnconfirm);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * FEATURE_CAMERA reports a rear-facing camera, which is what the toast on the false path
     * names.
     */
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that aren't the scanner's, so other
        // results are ignored. The scanned contents must parse as an integer. Anything else,
        // including a cancelled scan with no contents, throws, and the empty catch leaves the
        // screen as it is.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            try {
                String foundId = GetPatientInfo(Integer.valueOf(result.getContents()));
                if (!foundId.equals("")) {
                    CreateMain(result.getContents());
                } else {
                    showPatientNotFound();
                }

            } catch (Exception e) {

            }
        }
    }
}
