/*
 * Shows the steps of one lab customer visit for one patient, keyed by the visit name and control
 * number, and lets the user complete them by barcode scan, manual toggle, photo or signature.
 * onCreate copies the visit and patient from the intent extras into fields and text views.
 * loadSteps then reads LabCustomerVisitSteps and LabPatients into the shared steps list, which the
 * inner adapter renders, and onResume reloads that list and both payment sums. Every query reads
 * the control number back from controlNumberText, so that view must be filled before any query
 * runs. A scan runs through the ZXing IntentIntegrator and returns in onActivityResult, which
 * relies on selectedStep and selectedPosition set by the scan icon click; the done button compares
 * the two payment sums before marking the patient in LabPatients.
 */
package com.mi.laboratorio.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;
import com.mi.laboratorio.model.Listclass;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * State lives in public fields that the activity and its inner adapter share. The adapter reads
 * spanCount, the three text views, patientCode, visitId and customerVisitName directly instead of
 * receiving them through its constructor.
 */
public class lbCustomerVisitDataApp extends AppCompatActivity {

    // declaring Variables
    public TextView nameText, controlNumberText, serviceText;

    /**
     * customerVisitName starts as the Ftype extra and is replaced by SelectedVisit when that extra
     * exists. Together with the control number it is the key of every query and update here, while
     * visitId is only forwarded to other screens.
     */
    public String customerVisitName = "", patientCode, visitId = "";

    public Button patientDoneButton,addPaymentButton,paymentButton;

    /**
     * Rebuilt at the end of each loadSteps run; onResume treats a null adapter as a sign that no
     * load has finished yet.
     */
    public StepGridListAdapter adapter;
    public SQLiteDatabase database;
    public Database_Helper databaseHelper;
    public RecyclerView rvDataList;
    public UtilityClass utility;
    /**
     * Replaced by a new list on each loadSteps run. The adapter holds this same list object, so
     * status changes made through either reference are seen by both.
     */
    public ArrayList<Listclass> steps = null;
    /**
     * Created once in onCreate; later switches between list and grid only change its span count.
     */
    public GridLayoutManager gridLayoutManager;

    public Toolbar toolbar;
    /**
     * Looked up in onCreateOptionsMenu, so they stay null until the menu has been created.
     */
    public MenuItem gridMenuItem, listMenuItem;
    /**
     * Set only by the scan icon click, just before the scanner starts. onActivityResult matches
     * the barcode against selectedStep and updates steps at selectedPosition, so both must refer
     * to the same row.
     */
    public Listclass selectedStep;
    /**
     * spanCount 1 means the list row layout and one column; 2 means the grid row layout and two
     * columns. onCreateViewHolder reads it each time it creates a row.
     */
    public int selectedPosition = 0, spanCount = 1;

    /**
     * Built with this activity, so the scanner result comes back through this activity's
     * onActivityResult.
     */
    public IntentIntegrator qrScan;
    public static final int ZBAR_SCANNER_REQUEST = 0;
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;

    /**
     * Recomputed from the database on every onResume and compared by the done button; both start
     * at 0 when no matching payments exist.
     */
    public double addedPaymentSum = 0, additionalProductSum = 0;
    /**
     * One image string per step index, captured by the first loadSteps run and later used to fill
     * steps whose image came back empty.
     */
    public LinkedList<String> savedImages;

    /**
     * Checked before each scan starts; without a camera the user gets a toast instead of the
     * scanner.
     */
    public boolean isCameraAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lbcustomervisitdata_app);
        // Get Value from Intent
        Bundle extras = getIntent().getExtras();
        // The toolbar title below uses this Ftype value. A SelectedVisit extra read further down
        // may replace customerVisitName for queries, but the title keeps the Ftype text.
        customerVisitName = extras.getString("Ftype").toString();

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(customerVisitName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        qrScan = new IntentIntegrator(this);
        // Initialize DatabaseHandler
        databaseHelper = new Database_Helper(this.getApplicationContext());
        utility = new UtilityClass(this);

        // Assign Variables
        nameText = (TextView) findViewById(R.id.dataname1);
        controlNumberText = (TextView) findViewById(R.id.datanum);
        serviceText = (TextView) findViewById(R.id.dataService);
        paymentButton = (Button) findViewById(R.id.ppayment);

        patientDoneButton = (Button) findViewById(R.id.dpatient);
        addPaymentButton = (Button) findViewById(R.id.btnAddPay);
        rvDataList = (RecyclerView) findViewById(R.id.rvDataList);

        // SelectedVisit takes precedence over Ftype for the visit key whenever it is present.
        if (extras.getString("SelectedVisit") != null) {
            customerVisitName = extras.getString("SelectedVisit").toString();
        }

        // These extras must be present, because calling toString on a missing one throws and
        // onCreate fails. The control number has to be in its TextView before loadSteps runs,
        // since every query reads it from there.
        nameText.setText(extras.getString("Fname").toString());
        controlNumberText.setText(extras.getString("ControlNumber").toString());
        serviceText.setText(extras.getString("ServiceName").toString());
        patientCode = extras.getString("Pcode").toString();
        visitId = extras.getString("LabCustomerVisitID").toString();

        // Starts with one column, matching spanCount = 1, so rows use the list layout until the
        // grid menu item is picked.
        gridLayoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        rvDataList.setLayoutManager(gridLayoutManager);

        // Load the steps of this visit
        loadSteps();

        // Open the patient payment screen
        paymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ftype and SelectedVisit both carry the resolved customerVisitName, under the
                // same keys onCreate reads.
                Intent i = new Intent(getApplicationContext(), NewPatientPaymentApp.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("Ftype", customerVisitName);
                mBundle.putString("Fname", nameText.getText().toString());
                mBundle.putString("ControlNumber", controlNumberText.getText().toString());
                mBundle.putString("ServiceName", serviceText.getText().toString());
                mBundle.putString("Pcode", patientCode.toString());
                mBundle.putString("SelectedVisit", customerVisitName);
                mBundle.putString("LabCustomerVisitID", visitId);
                i.putExtras(mBundle);
                startActivity(i);
            }

        });

        // Finish the patient only when the additional payments match
        patientDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The sums are compared with exact double equality. Example: product prices 25.0
                // against payments 10.0 + 15.0 = 25.0 shows the done dialog; payments of only 10.0
                // show the mismatch dialog listing 25.0 and 10.0.
                if (additionalProductSum == addedPaymentSum)
                    showDoneDialog();
                else
                    showPaymentMismatchDialog();
            }
        });

        // This button's label shows the additional product total, written by
        // loadAdditionalProductSum.
        addPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(getApplicationContext(), AdditionalPaymentApp.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("Ftype", customerVisitName);
                mBundle.putString("Fname", nameText.getText().toString());
                mBundle.putString("ControlNumber", controlNumberText.getText().toString());
                mBundle.putString("ServiceName", serviceText.getText().toString());
                mBundle.putString("Pcode", patientCode.toString());
                mBundle.putString("SelectedVisit", customerVisitName);
                mBundle.putString("LabCustomerVisitID", visitId);
                i.putExtras(mBundle);
                startActivity(i);
            }

        });
    }

    @Override
    public void onResume() {
        // Runs after onCreate and again on return from the photo and payment screens, so saved
        // images, step statuses and payment totals reflect what those screens wrote. The step list
        // reloads only once an adapter exists, which onCreate's loadSteps sets.
        super.onResume();
        if (adapter != null) {
            loadSteps();
        }
        loadAdditionalProductSum();
        loadAddedPaymentSum();
    }

    /**
     * Returns the scanned code when a Scan Barcode row of selectedStep in this visit stores that
     * barcode, otherwise an empty string. The WHERE clause pins BarcodeToScan to the scanned
     * value, so every returned row holds the same text and the loop ends with that value. Errors
     * become a toast, and onActivityResult treats an empty result as no match.
     */
    private String matchScannedBarcode(String scannedCode) {
        String scannedBarcode = "";
        try {
            database = databaseHelper.getReadableDatabase();

            Cursor cursor = database.rawQuery("select " + "BarcodeToScan" + " from LabCustomerVisitSteps Where BarcodeToScan=? " +
                    "And StepName=? " +
                    "AND CustomerVisitName=? " +
                    "AND ControlNumber=? " +
                    "AND StepAction='Scan Barcode'", new String[]{String.valueOf(scannedCode), selectedStep.getStepName().toString(), customerVisitName, controlNumberText.getText().toString()});

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                try {
                    do {
                        scannedBarcode = cursor.getString(0).toString();

                    } while (cursor.moveToNext());
                    // The beep sounds only after at least one matching row has been read,
                    // confirming the match to the user.
                    ToneGenerator beep = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                    beep.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);

                } catch (Exception e) {
                    utility.showCustomToast(e.getMessage().toString());
                }
            }
            cursor.close();
            return scannedBarcode;
        } catch (Exception e) {
            utility.showCustomToast(e.getMessage().toString());
            return scannedBarcode;
        }
    }

    /**
     * SUM without GROUP BY yields exactly one row, whose value is NULL when no payment matches;
     * the null check then leaves the total at 0. Only payments whose IsForAdditionalProduct column
     * holds the text 'true' count. Example: rows of 10.5 and 4.5 give 15.0.
     */
    private void loadAddedPaymentSum() {
        database = databaseHelper.getReadableDatabase();
        // Reset before the query so that repeated onResume calls do not add the same payments
        // twice.
        addedPaymentSum = 0;
        Cursor cursor = database.rawQuery("select SUM(Amount)  from PatientPayments where PatientID=? AND ControlNumber=? AND IsForAdditionalProduct='true'", new String[]{patientCode, controlNumberText.getText().toString()});
        try {
            if (cursor.getCount() > 0) {

                // An early return here still closes the cursor through the finally block.
                if (!cursor.moveToFirst())
                    return;
                boolean hasNext;
                do {
                    try {
                        if (cursor.getString(0) != null)
                            addedPaymentSum += Double.parseDouble(cursor.getString(0));
                        hasNext = cursor.moveToNext();
                    } catch (Exception e) {
                        utility.showCustomToast("Loop Error : " + e.getMessage().toString());
                        return;
                    }

                } while (hasNext);
            }
        } catch (Exception e) {
            utility.showCustomToast("Error : " + e.getMessage().toString());
        } finally {
            cursor.close();
        }
    }

    /**
     * Same single-row SUM pattern as loadAddedPaymentSum, over product prices of this visit and
     * control number. Example: prices 12.5 and 7.5 give 20.0 and the label reads "Pruebas
     * Adicionales - $ 20.0"; with no rows the label reads "$ 0.0".
     */
    private void loadAdditionalProductSum() {
        database = databaseHelper.getReadableDatabase();
        additionalProductSum = 0;
        Cursor cursor = database.rawQuery("select SUM(Price)  from LabCustomerMobileProductsPayment where CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName.toString(), controlNumberText.getText().toString()});
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                boolean hasNext;
                do {
                    try {
                        if (cursor.getString(0) != null)
                            additionalProductSum += Double.parseDouble(cursor.getString(0));
                        hasNext = cursor.moveToNext();
                    } catch (Exception e) {
                        utility.showCustomToast("Loop Error : " + e.getMessage().toString());
                        break;
                    }

                } while (hasNext);
            }
            // Runs after the loop, so the label also updates when the loop stops early, showing
            // whatever was summed up to that point.
            addPaymentButton.setText("Pruebas Adicionales - $ " + additionalProductSum);
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
    }

    /**
     * Works in three stages: read the distinct steps of this visit, attach images from the patient
     * row, then merge with images kept from the first load. It finishes by installing a new
     * adapter over the fresh list.
     */
    private void loadSteps() {
        steps = new ArrayList<Listclass>();

        database = databaseHelper.getReadableDatabase();

        // DISTINCT over name, status and action collapses rows sharing all three values into one
        // step. Ordering by Sequence fixes the display order, and savedImages relies on that order
        // staying the same across loads.
        Cursor cursor = database.rawQuery("select distinct " + "StepName," + "Status," + "StepAction" + " from LabCustomerVisitSteps" +  " Where " + "CustomerVisitName=? AND ControlNumber=? Order By Sequence", new String[]{customerVisitName, controlNumberText.getText().toString()});
        try {

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    try {
                        do {

                            // Each step starts with an empty image; the LabPatients pass below
                            // fills it in.
                            Listclass item = new Listclass(cursor.getString(0), cursor.getString(1), cursor.getString(2), "");
                            steps.add(item);

                        } while (cursor.moveToNext());
                    } catch (Exception e) {
                        utility.showCustomToast(e.getMessage().toString());
                    }

                }
            } else {
                // With no steps the list stays empty, and the adapter installed below shows no
                // rows.
                utility.showCustomToast("No Data Found");
            }
        } catch (Exception e) {
            utility.showCustomToast(e.getMessage().toString());
        } finally {
            cursor.close();
        }

        database = databaseHelper.getReadableDatabase();

        // Reads the patient's photo, attachment and signature columns for the same visit and
        // control number. Columns 1 to 3 map to the three image-bearing steps handled in the loop.
        Cursor cursorImages = database.rawQuery("select PatientID, PatientPhoto,PatientAttechment,Signature from LabPatients Where CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});
        try {
            if (cursorImages.getCount() > 0) {

                if (cursorImages.moveToFirst()) {
                    do {
                        try {
                            // Only three steps carry an image. A Take Picture step named FOTO
                            // takes PatientPhoto, one named DPI takes PatientAttechment, and a
                            // Take Signature step named Signature takes Signature; a null column
                            // counts as no image. Every other step gets an empty string, which
                            // the adapter treats as no image.
                            // When several patient rows match, each row overwrites all steps, so
                            // the last row wins.
                            for (int i = 0; i < steps.size(); i++) {
                                if (steps.get(i).getStepaction().equalsIgnoreCase("Take Picture") && steps.get(i).getStepName().equalsIgnoreCase("FOTO")) {
                                    if (cursorImages.getString(1) != null && !cursorImages.getString(1).equalsIgnoreCase("")) {
                                        steps.get(i).setImage(cursorImages.getString(1));
                                    } else
                                        steps.get(i).setImage("");
                                } else if (steps.get(i).getStepaction().equalsIgnoreCase("Take Picture") && steps.get(i).getStepName().equalsIgnoreCase("DPI")) {
                                    if (cursorImages.getString(2) != null && !cursorImages.getString(2).equalsIgnoreCase("")) {
                                        steps.get(i).setImage(cursorImages.getString(2));
                                    } else
                                        steps.get(i).setImage("");
                                } else if (steps.get(i).getStepaction().equalsIgnoreCase("Take Signature") && steps.get(i).getStepName().equalsIgnoreCase("Signature")) {

                                    if (cursorImages.getString(3) != null) {
                                        if (!cursorImages.getString(3).equalsIgnoreCase(""))
                                            steps.get(i).setImage(cursorImages.getString(3));
                                        else
                                            steps.get(i).setImage("");
                                    } else
                                        steps.get(i).setImage("");
                                } else
                                    steps.get(i).setImage("");
                            }
                        } catch (Exception e) {
                            utility.showCustomToast(e.getMessage().toString());
                            break;
                        }
                    } while (cursorImages.moveToNext());
                }
            } else {
                utility.showCustomToast("No Data Found");
            }
        } catch (Exception e) {
            utility.showCustomToast(e.getMessage().toString());
        } finally {
            cursorImages.close();
            database.close();
        }

        // The first load records each step's image by index. Later loads restore a saved image
        // wherever the database now returns an empty one, matched by position. Example: step 2 had
        // image "p.jpg" at first load and now reads "", so it gets "p.jpg" back and its pending
        // row stays green.
        if (savedImages == null) {
            savedImages = new LinkedList<String>();
            for (int i = 0; i < steps.size(); i++) {
                savedImages.add(steps.get(i).getImage());
            }
        } else {
            for (int i = 0; i < steps.size(); i++) {
                if (steps.get(i).getImage().equalsIgnoreCase("") && !savedImages.get(i).equalsIgnoreCase(""))
                    steps.get(i).setImage(savedImages.get(i));
            }
        }

        // A new adapter over the new list replaces the old one, so any list held by an earlier
        // adapter is no longer shown.
        adapter = new StepGridListAdapter(this, steps);
        rvDataList.setAdapter(adapter);
    }

    /**
     * Switching views flips which of the two menu items is visible. Setting the adapter again
     * after changing the span count makes the rows be created anew, so onCreateViewHolder inflates
     * the layout matching the new spanCount. Example: action_grid gives spanCount 2, the grid row
     * layout and two columns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_grid:
                spanCount = 2;
                gridMenuItem.setVisible(false);
                listMenuItem.setVisible(true);
                break;
            case R.id.action_list:
                spanCount = 1;
                gridMenuItem.setVisible(true);
                listMenuItem.setVisible(false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        gridLayoutManager.setSpanCount(spanCount);
        rvDataList.setAdapter(adapter);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_step, menu);
        // Kept so onOptionsItemSelected can swap their visibility.
        gridMenuItem = menu.findItem(R.id.action_grid);
        listMenuItem = menu.findItem(R.id.action_list);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The screen opens in list mode with spanCount 1, so only the grid option is offered at
        // first.
        MenuItem item = menu.findItem(R.id.action_list);
        item.setVisible(false);
        return true;
    }

    /**
     * Shown when a scanned code matches no Scan Barcode row of the selected step; OK only closes
     * the dialog.
     */
    public void showMissingStepError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            builder.setMessage(R.string.StepErrorMeg);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing but close the
                    // AlertDialog
                }
            });

            // Set the alert dialog icon
            builder.setIcon(R.mipmap.ic_launcher_round);

            AlertDialog dialog = builder.create();
            // Display the alert dialog on interface
            dialog.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only when the two payment sums are equal. Confirming with "Hecho" records the
     * patient's service state and leaves the screen, while cancelling changes nothing.
     */
    public void showDoneDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            builder.setMessage(R.string.StepDoneMeg);
            builder.setPositiveButton("Hecho", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The patient becomes Completed only when no step of this visit is Pending;
                    // any Pending step gives Partially. Example: three steps with one still
                    // Pending gives Partially.
                    if (countPendingSteps() == 0) {
                        database = databaseHelper.getWritableDatabase();
                        ContentValues initialValues = new ContentValues();
                        initialValues = new ContentValues();
                        initialValues.put("PatientServiced", "Completed");
                        database.update("LabPatients", initialValues, "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});
                    } else if (countPendingSteps() == 0) {
                        return;
                    } else {
                        database = databaseHelper.getWritableDatabase();
                        ContentValues initialValues1 = new ContentValues();
                        initialValues1 = new ContentValues();
                        initialValues1.put("PatientServiced", "Partially");
                        database.update("LabPatients", initialValues1, "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});
                    }
                    // Leaves the screen after writing the state, returning to whatever screen
                    // opened this one.
                    onBackPressed();
                }

            })

                    .setIcon(R.mipmap.ic_launcher_round);
            AlertDialog dialog = builder.create();
            // Display the alert dialog on interface
            dialog.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * COUNT always returns one row, so the 0 fallback applies only if the cursor cannot move to
     * it. Only the exact status text 'Pending' counts, so any other status is treated as not
     * pending.
     */
    private int countPendingSteps() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select Count(Status) from LabCustomerVisitSteps Where CustomerVisitName=? AND ControlNumber=? AND Status='Pending'", new String[]{customerVisitName, controlNumberText.getText().toString()});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Lists both totals so the user sees how far the payments are from the product prices.
     */
    public void showPaymentMismatchDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Alert");
            builder.setMessage("Additional product payment should be equal to sum of additional payment." + "\n" + "Additional product payment : $ " + additionalProductSum + "\n" + "Added additional payment : $ " + addedPaymentSum);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing but close the
                    // AlertDialog
                }
            });

            // Set the alert dialog icon
            builder.setIcon(R.mipmap.ic_launcher_round);

            AlertDialog dialog = builder.create();
            // Display the alert dialog on interface
            dialog.show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not come from the scanner, so those
        // results, like a cancelled scan (no contents), are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            // On a match the step is marked Completed in the database and in memory; otherwise the
            // missing step dialog explains the failure.
            if (!matchScannedBarcode(result.getContents()).equals("")) {
                try {
                    // The value databaseHelper.GetVal returns for the Userno query is stored as
                    // UploadedBy on the updated step.
                    String userno = databaseHelper.GetVal("Select Userno From UserTable");
                    database = databaseHelper.getWritableDatabase();
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("Status", "Completed");
                    initialValues.put("UploadedBy", userno);
                    // The WHERE clause also requires the service shown in serviceText and the Scan
                    // Barcode action, so rows of other services or actions with the same step name
                    // stay unchanged.
                    database.update("LabCustomerVisitSteps", initialValues, " ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Scan Barcode' ", new String[]{serviceText.getText().toString(), steps.get(selectedPosition).getStepName().toString(), customerVisitName, controlNumberText.getText().toString()});
                    // Updating the shared list and notifying the adapter shows the new status
                    // without rereading the database.
                    steps.get(selectedPosition).setStatus("Completed");
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    utility.showCustomToast(e.getMessage().toString());
                }

            } else {

                showMissingStepError();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up behaves like the back key, so both leave this screen the same way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the platform; the done dialog calls this to close the screen after
        // saving.
        super.onBackPressed();
    }

    /**
     * As an inner class it reads the activity's fields directly, including spanCount when creating
     * rows and the visit identifiers when building intents.
     */
    public class StepGridListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public Activity activity;
        public ArrayList<Listclass> stepList = new ArrayList<Listclass>();

        /**
         * The activity argument is stored but the listeners build intents from the outer
         * activity's application context.
         */
        public StepGridListAdapter(Activity activity, ArrayList<Listclass> data) {

            this.activity = activity;
            // The adapter keeps the list it is given rather than a copy, so a status change made
            // through steps and one made through stepList are the same change.
            this.stepList = data;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup viewGroup, int viewType) {

            View v = null;
            // The layout is chosen when a row is created, not when it is bound, so a span change
            // only shows once rows are created again.
            if (spanCount == 1) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lbcustomervisitdatasub_list, viewGroup, false);
            } else {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lbcustomervisitdatasub_grid, viewGroup, false);
            }
            return new MyViewHomeHolder(v);
        }

        /**
         * Sets visibility, enabled state and colour from the step's action and status, then
         * attaches fresh listeners that capture this item and position. The six action and status
         * pairs are compared case-sensitively; a step matching none of them keeps whatever the
         * inflated layout defines.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            final MyViewHomeHolder holder = (MyViewHomeHolder) viewHolder;
            final Listclass item = stepList.get(position);

            holder.stepButton.setText(item.getStepName().toString());
            holder.titleText.setText(item.getStepName().toString());
            // A completed picture step keeps the camera and gallery icons and enables the title
            // and row, so the saved picture can still be opened or replaced.
            if (item.getStepaction().toString().equals("Take Picture") && item.getStatus().toString().equals("Completed")) {
                holder.scanImage.setVisibility(View.GONE);
                holder.manualToggle.setVisibility(View.GONE);
                holder.cameraImage.setVisibility(View.VISIBLE);
                holder.galleryImage.setVisibility(View.VISIBLE);
                holder.signImage.setVisibility(View.GONE);
                holder.titleText.setEnabled(true);
                holder.stepLayout.setEnabled(true);
                holder.stepButton.setBackgroundResource(R.drawable.btn_done);
                holder.stepLayout.setBackgroundResource(R.drawable.btn_done);
                holder.scanImage.setBackgroundResource(R.drawable.btn_done);
                holder.cameraImage.setBackgroundResource(R.drawable.btn_done);
                holder.galleryImage.setBackgroundResource(R.drawable.btn_done);
                holder.signImage.setBackgroundResource(R.drawable.btn_done);
                holder.manualToggle.setChecked(true);
            } else if (item.getStepaction().toString().equals("Take Signature") && item.getStatus().toString().equals("Completed")) {
                holder.scanImage.setVisibility(View.GONE);
                holder.manualToggle.setVisibility(View.GONE);
                holder.cameraImage.setVisibility(View.GONE);
                holder.galleryImage.setVisibility(View.GONE);
                holder.signImage.setVisibility(View.VISIBLE);
                holder.titleText.setEnabled(true);
                holder.stepLayout.setEnabled(true);
                holder.stepButton.setBackgroundResource(R.drawable.btn_done);
                holder.stepLayout.setBackgroundResource(R.drawable.btn_done);
                holder.scanImage.setBackgroundResource(R.drawable.btn_done);
                holder.cameraImage.setBackgroundResource(R.drawable.btn_done);
                holder.galleryImage.setBackgroundResource(R.drawable.btn_done);
                holder.signImage.setBackgroundResource(R.drawable.btn_done);
                holder.manualToggle.setChecked(true);
            } else if (item.getStepaction().toString().equals("Scan Barcode") && item.getStatus().toString().equals("Completed")) {
                holder.manualToggle.setVisibility(View.VISIBLE);
                holder.titleText.setEnabled(false);
                holder.stepLayout.setEnabled(false);
                holder.cameraImage.setVisibility(View.GONE);
                holder.galleryImage.setVisibility(View.GONE);
                holder.scanImage.setVisibility(View.GONE);
                holder.signImage.setVisibility(View.GONE);
                holder.stepButton.setBackgroundResource(R.drawable.btn_done);
                holder.stepLayout.setBackgroundResource(R.drawable.btn_done);
                holder.scanImage.setBackgroundResource(R.drawable.btn_done);
                holder.cameraImage.setBackgroundResource(R.drawable.btn_done);
                holder.galleryImage.setBackgroundResource(R.drawable.btn_done);
                holder.signImage.setBackgroundResource(R.drawable.btn_done);
                holder.manualToggle.setChecked(true);
            } else if (item.getStepaction().toString().equals("Take Picture") && item.getStatus().toString().equals("Pending")) {
                holder.scanImage.setVisibility(View.GONE);
                holder.manualToggle.setVisibility(View.GONE);
                holder.cameraImage.setVisibility(View.VISIBLE);
                holder.galleryImage.setVisibility(View.VISIBLE);
                holder.signImage.setVisibility(View.GONE);
                if (item.getImage().equalsIgnoreCase("")) {
                    holder.stepButton.setBackgroundResource(R.drawable.btn_not_done);
                    holder.stepLayout.setBackgroundResource(R.drawable.btn_not_done);
                    holder.scanImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.cameraImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.galleryImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.signImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.manualToggle.setChecked(false);
                    holder.titleText.setEnabled(false);
                    holder.stepLayout.setEnabled(false);
                } else {
                    holder.stepButton.setBackgroundResource(R.drawable.btn_green);
                    holder.stepLayout.setBackgroundResource(R.drawable.btn_green);
                    holder.scanImage.setBackgroundResource(R.drawable.btn_green);
                    holder.cameraImage.setBackgroundResource(R.drawable.btn_green);
                    holder.galleryImage.setBackgroundResource(R.drawable.btn_green);
                    holder.signImage.setBackgroundResource(R.drawable.btn_green);
                    holder.manualToggle.setChecked(false);
                    holder.titleText.setEnabled(true);
                    holder.stepLayout.setEnabled(true);
                }
            } else if (item.getStepaction().toString().equals("Take Signature") && item.getStatus().toString().equals("Pending")) {
                holder.scanImage.setVisibility(View.GONE);
                holder.manualToggle.setVisibility(View.GONE);
                holder.cameraImage.setVisibility(View.GONE);
                holder.galleryImage.setVisibility(View.GONE);
                holder.signImage.setVisibility(View.VISIBLE);
                if (item.getImage().equalsIgnoreCase("")) {
                    holder.stepButton.setBackgroundResource(R.drawable.btn_not_done);
                    holder.stepLayout.setBackgroundResource(R.drawable.btn_not_done);
                    holder.scanImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.cameraImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.galleryImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.signImage.setBackgroundResource(R.drawable.btn_not_done);
                    holder.manualToggle.setChecked(false);
                    holder.titleText.setEnabled(false);
                    holder.stepLayout.setEnabled(false);
                } else {
                    holder.stepButton.setBackgroundResource(R.drawable.btn_green);
                    holder.stepLayout.setBackgroundResource(R.drawable.btn_green);
                    holder.scanImage.setBackgroundResource(R.drawable.btn_green);
                    holder.cameraImage.setBackgroundResource(R.drawable.btn_green);
                    holder.galleryImage.setBackgroundResource(R.drawable.btn_green);
                    holder.signImage.setBackgroundResource(R.drawable.btn_green);
                    holder.manualToggle.setChecked(false);
                    holder.titleText.setEnabled(true);
                    holder.stepLayout.setEnabled(true);
                }
            } else if (item.getStepaction().toString().equals("Scan Barcode") && item.getStatus().toString().equals("Pending")) {
                holder.scanImage.setVisibility(View.VISIBLE);
                holder.manualToggle.setVisibility(View.VISIBLE);
                holder.cameraImage.setVisibility(View.GONE);
                holder.galleryImage.setVisibility(View.GONE);
                holder.signImage.setVisibility(View.GONE);
                holder.titleText.setEnabled(false);
                holder.stepLayout.setEnabled(false);
                holder.stepButton.setBackgroundResource(R.drawable.btn_not_done);
                holder.stepLayout.setBackgroundResource(R.drawable.btn_not_done);
                holder.scanImage.setBackgroundResource(R.drawable.btn_not_done);
                holder.cameraImage.setBackgroundResource(R.drawable.btn_not_done);
                holder.galleryImage.setBackgroundResource(R.drawable.btn_not_done);
                holder.signImage.setBackgroundResource(R.drawable.btn_not_done);
                holder.manualToggle.setChecked(false);
            }

            // Opens the capture screen for this step with the camera as source and no existing
            // image. Its extras use the keys ControlNum, Servicename, SelectedVisite and BtnType,
            // unlike the bundles built in onCreate, so changing one set of keys does not affect
            // the other.
            holder.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getApplicationContext(), TakePhotoApp.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("Ftype", customerVisitName);
                    mBundle.putString("Fname", nameText.getText().toString());
                    mBundle.putString("ControlNum", controlNumberText.getText().toString());
                    mBundle.putString("Servicename", serviceText.getText().toString());
                    mBundle.putString("Pcode", patientCode.toString());
                    mBundle.putString("BtnType", item.getStepName().toString());
                    mBundle.putString("SelectedVisite", customerVisitName);
                    mBundle.putString("isImageCamera", "true");
                    mBundle.putString("isImageGalley", "false");
                    mBundle.putString("isImageSign", "false");
                    mBundle.putString("isImage", "");
                    mBundle.putString("LabCustomerVisitID", visitId);
                    i.putExtras(mBundle);
                    startActivity(i);
                }

            });
            // Same extras as the camera icon, except that the gallery flag is the one set to
            // "true".
            holder.galleryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getApplicationContext(), TakePhotoApp.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("Ftype", customerVisitName);
                    mBundle.putString("Fname", nameText.getText().toString());
                    mBundle.putString("ControlNum", controlNumberText.getText().toString());
                    mBundle.putString("Servicename", serviceText.getText().toString());
                    mBundle.putString("Pcode", patientCode.toString());
                    mBundle.putString("BtnType", item.getStepName().toString());
                    mBundle.putString("SelectedVisite", customerVisitName);
                    mBundle.putString("isImageCamera", "false");
                    mBundle.putString("isImageGalley", "true");
                    mBundle.putString("isImageSign", "false");
                    mBundle.putString("isImage", "");
                    mBundle.putString("LabCustomerVisitID", visitId);
                    i.putExtras(mBundle);
                    startActivity(i);
                }

            });
            // Same extras with the signature flag set, for signature steps.
            holder.signImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getApplicationContext(), TakePhotoApp.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("Ftype", customerVisitName);
                    mBundle.putString("Fname", nameText.getText().toString());
                    mBundle.putString("ControlNum", controlNumberText.getText().toString());
                    mBundle.putString("Servicename", serviceText.getText().toString());
                    mBundle.putString("Pcode", patientCode.toString());
                    mBundle.putString("BtnType", item.getStepName().toString());
                    mBundle.putString("SelectedVisite", customerVisitName);
                    mBundle.putString("isImageCamera", "false");
                    mBundle.putString("isImageGalley", "false");
                    mBundle.putString("isImageSign", "true");
                    mBundle.putString("isImage", "");
                    mBundle.putString("LabCustomerVisitID", visitId);
                    i.putExtras(mBundle);
                    startActivity(i);
                }

            });

            // Passes the step's current image in isImage with all three source flags "false". It
            // only reacts while the title is enabled, which the binding above allows only for
            // completed steps or pending ones that already have an image.
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getApplicationContext(), TakePhotoApp.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("Ftype", customerVisitName);
                    mBundle.putString("Fname", nameText.getText().toString());
                    mBundle.putString("ControlNum", controlNumberText.getText().toString());
                    mBundle.putString("Servicename", serviceText.getText().toString());
                    mBundle.putString("Pcode", patientCode.toString());
                    mBundle.putString("BtnType", item.getStepName().toString());
                    mBundle.putString("SelectedVisite", customerVisitName);
                    mBundle.putString("isImageCamera", "false");
                    mBundle.putString("isImageGalley", "false");
                    mBundle.putString("isImageSign", "false");
                    mBundle.putString("isImage", item.getImage());
                    mBundle.putString("LabCustomerVisitID", visitId);
                    i.putExtras(mBundle);
                    startActivity(i);
                }

            });

            // Same intent as the title click, reached through the row background under the same
            // enabled rule.
            holder.stepLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(getApplicationContext(), TakePhotoApp.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("Ftype", customerVisitName);
                    mBundle.putString("Fname", nameText.getText().toString());
                    mBundle.putString("ControlNum", controlNumberText.getText().toString());
                    mBundle.putString("Servicename", serviceText.getText().toString());
                    mBundle.putString("Pcode", patientCode.toString());
                    mBundle.putString("BtnType", item.getStepName().toString());
                    mBundle.putString("SelectedVisite", customerVisitName);
                    mBundle.putString("isImageCamera", "false");
                    mBundle.putString("isImageGalley", "false");
                    mBundle.putString("isImageSign", "false");
                    mBundle.putString("isImage", item.getImage());
                    mBundle.putString("LabCustomerVisitID", visitId);
                    i.putExtras(mBundle);
                    startActivity(i);
                }

            });

            // The step and position are recorded before the scanner starts because the result
            // arrives later in onActivityResult, which has no other way to know which row was
            // scanned.
            holder.scanImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        if (isCameraAvailable()) {
                            selectedStep = item;
                            selectedPosition = position;
                            qrScan.initiateScan();
                        } else
                            utility.showCustomToast("Rear Facing Camera Unavailable");
                    } catch (Exception e) {
                        utility.showCustomToast(e.getMessage().toString());
                    }
                }

            });

            holder.manualToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // The toggle has already flipped when the click arrives, so isChecked gives
                    // the new state: checked sets the step Completed and unchecked sets it back to
                    // Pending.
                    boolean checked = ((ToggleButton) arg0).isChecked();
                    try {
                        if (checked) {
                            String userno = databaseHelper.GetVal("Select Userno From UserTable");
                            database = databaseHelper.getWritableDatabase(); // Get
                            // Writable
                            // Database
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("Status", "Completed");
                            initialValues.put("UploadedBy", userno);
                            database.update("LabCustomerVisitSteps", initialValues, " ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Scan Barcode' ", new String[]{serviceText.getText().toString(), item.getStepName().toString(), customerVisitName, controlNumberText.getText().toString()});
                            stepList.get(position).setStatus("Completed");
                        } else {
                            String userno = databaseHelper.GetVal("Select Userno From UserTable");
                            database = databaseHelper.getWritableDatabase(); // Get
                            // Writable
                            // Database
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("Status", "Pending");
                            initialValues.put("UploadedBy", userno);
                            // Uses the same WHERE clause as the scan path, so a manual change and
                            // a scan update the same rows.
                            database.update("LabCustomerVisitSteps", initialValues, " ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Scan Barcode' ", new String[]{serviceText.getText().toString(), item.getStepName().toString(), customerVisitName, controlNumberText.getText().toString()});
                            stepList.get(position).setStatus("Pending");
                        }
                        // Rebinding applies the new status, for example hiding the scan icon once
                        // a pending barcode step is checked.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        utility.showCustomToast(e.getMessage().toString());
                    }
                }

            });
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so a row created for one position is never
            // rebound to another and keeps the layout it was created with.
            return position;
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so the count changes only when a new list is loaded.
            return stepList.size();
        }

        /**
         * Both the list and the grid row layouts must define all eight ids, because every binding
         * branch calls methods on each of these views.
         */
        public class MyViewHomeHolder extends RecyclerView.ViewHolder {
            public Button stepButton;
            public ImageView cameraImage, galleryImage, scanImage, signImage;
            public TextView titleText;
            public ToggleButton manualToggle;
            public LinearLayout stepLayout;

            public MyViewHomeHolder(View view) {
                super(view);
                stepButton = (Button) view.findViewById(R.id.labcusstepsubbtn);
                scanImage = (ImageView) view.findViewById(R.id.ivScan);
                cameraImage = (ImageView) view.findViewById(R.id.ivCamera);
                galleryImage = (ImageView) view.findViewById(R.id.ivGallery);
                titleText = (TextView) view.findViewById(R.id.tvTitle);
                manualToggle = (ToggleButton) view.findViewById(R.id.rBtnManual);
                stepLayout = (LinearLayout) view.findViewById(R.id.llStep);
                signImage = (ImageView) view.findViewById(R.id.ivSign);
            }
        }
    }

}
