/*
 * Shows a screen for confirming a patient payment and saving it to the local SQLite database.
 * onCreate fills four labels from the launching Intent's extras, builds a popup navigation menu
 * and a payment-type spinner, and wires the back and confirm buttons. Confirm checks that an
 * amount is typed and a non-blank type is chosen, then inserts one PatientPayments row and
 * returns. Back, the hardware back key and a saved payment all go through backevent, which
 * finishes this activity and reopens newpaitentpayment with the same extras so that screen can
 * rebuild its state.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import java.util.ArrayList;

public class confirmpayment extends Activity {
    public Button backButton, confirmButton;
    /**
     * Created in onCreate; the confirm listener relies on it to read the next ID and the user
     * number and to open the writable database.
     */
    public Database_Helper dbHelper = null;
    /**
     * Assigned only when a payment is confirmed; nothing else in the class reads or writes it.
     */
    public SQLiteDatabase db = null;

    public TextView visitNameView, patientNameView, controlNumberView, serviceNameView;
    public EditText amountEdit;
    public Spinner paymentTypeSpinner;

    public PopupMenu menuPopup;
    /**
     * Copied from the required "Pcode" extra and passed back as "Pcode" by backevent, so the
     * patient survives the round trip.
     */
    public String patientId;
    /**
     * Starts as an empty string so backevent sends "" rather than null when the launching Intent
     * had no "SelectedVisite" extra.
     */
    public String selectedVisit = "";
    /**
     * Index 0 is a blank placeholder; the confirm listener rejects a blank selection, so the user
     * must pick a real type.
     */
    public ArrayList<String> paymentTypes = new ArrayList<>();

    @SuppressLint({"NewApi"})
    private void Option() {
        // Needs menuPopup to exist already, which is why onCreate calls Option only after building
        // the PopupMenu.
        menuPopup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                try {
                    Intent intent;
                    // Each navigation branch calls finish before startActivity; finish only marks
                    // this activity to close, so the new one still starts and this screen leaves
                    // the back stack.
                    if (itemId == R.id.menu1) {
                        intent = new Intent(getApplicationContext(), Home.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    } else if (itemId == R.id.menu2) {
                        intent = new Intent(getApplicationContext(), ChooseVisit.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    } else if (itemId == R.id.menu3) {
                        intent = new Intent(getApplicationContext(), Downloadlogin.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    } else if (itemId == R.id.menu4) {
                        intent = new Intent(getApplicationContext(), Uploadlogin.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    } else if (itemId == R.id.menu5) {
                        intent = new Intent(getApplicationContext(), CleareData.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    } else if (itemId != R.id.menu6) {
                        return true;
                    }
                } catch (Exception e) {
                    AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                    return true;
                }
                // menu6: open the patient list, outside the error handling above
                Intent intent = new Intent(getApplicationContext(), PatientList.class);
                finish();

                // Only the visit name goes to PatientList, under the same "Ftype" key this
                // activity reads.
                Bundle extras = new Bundle();
                extras.putString("Ftype", visitNameView.getText().toString());
                intent.putExtras(extras);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                return true;
            }
        });
    }

    /**
     * Lets the anonymous click listeners reach the private backevent through a reference to the
     * outer activity.
     */
    public static void goBack(confirmpayment activity) {
        activity.backevent();
    }

    private void backevent() {
        // Rebuilds the extras this screen received from what is on screen, so a label shown as
        // "Control 17" is sent back unchanged as "ControlNum".
        Intent intent = new Intent(getApplicationContext(), newpaitentpayment.class);
        finish();

        Bundle extras = new Bundle();
        extras.putString("Ftype", visitNameView.getText().toString());
        extras.putString("Pcode", patientId);
        extras.putString("Fname", patientNameView.getText().toString());
        extras.putString("ControlNum", controlNumberView.getText().toString());
        extras.putString("Servicename", serviceNameView.getText().toString());
        extras.putString("SelectedVisite", selectedVisit);
        intent.putExtras(extras);

        startActivity(intent);
        // Uses the left-slide animations, the reverse of the forward menu navigation.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed() {
        backevent();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conformpayment);
        // All setup shares one try, so an exception anywhere, such as a null action bar or a
        // missing extra, skips every later step and leaves the buttons without listeners; the
        // catch at the end only logs.
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.header, null));
            actionBar.setDisplayShowCustomEnabled(true);
            ImageButton imgBtn = (ImageButton) findViewById(R.id.imageButton);
            menuPopup = new PopupMenu(this, imgBtn);
            menuPopup.getMenuInflater().inflate(R.menu.main, menuPopup.getMenu());
            imgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.show();
                }
            });
            // Called here because the listener it installs captures menuPopup, which must be set
            // first.
            Option();
            dbHelper = new Database_Helper(getApplicationContext());
            RelativeLayout hHeader = (RelativeLayout) findViewById(R.id.FrameLayout1);
            backButton = (Button) findViewById(R.id.button1);


            TextView pageTitle1 = (TextView) findViewById(R.id.datapage1);
            Bundle extras = getIntent().getExtras();
            visitNameView = (TextView) findViewById(R.id.data);
            patientNameView = (TextView) findViewById(R.id.dataname1);
            controlNumberView = (TextView) findViewById(R.id.datanum);
            serviceNameView = (TextView) findViewById(R.id.dataService);
            ListView srvReportTool = (ListView) findViewById(R.id.listSrvReportTool);

            // Ftype, Fname, ControlNum, Servicename and Pcode must all be present; a missing one
            // makes getString return null and toString throw NullPointerException.
            visitNameView.setText(extras.getString("Ftype").toString());
            patientNameView.setText(extras.getString("Fname").toString());
            controlNumberView.setText(extras.getString("ControlNum").toString());
            serviceNameView.setText(extras.getString("Servicename").toString());
            patientId = extras.getString("Pcode").toString();

            // SelectedVisite is the one optional extra, checked for null before use.
            if (extras.getString("SelectedVisite") != null) {
                selectedVisit = extras.getString("SelectedVisite").toString();
            }

            confirmButton = (Button) findViewById(R.id.btnpaconfirm);
            paymentTypeSpinner = (Spinner) findViewById(R.id.editpaymenttype);
            amountEdit = (EditText) findViewById(R.id.editamount);

            // Rebuilds the list from empty so the blank entry is always at index 0 and the spinner
            // opens on it.
            paymentTypes.clear();
            paymentTypes.add("");
            paymentTypes.add("Cheque");
            paymentTypes.add("Efectivo");
            paymentTypes.add("Tarjeta de Cr\ufffddito");
            paymentTypes.add("Tarjeta de Debito");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, paymentTypes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            paymentTypeSpinner.setAdapter(adapter);


            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack(confirmpayment.this);
                }
            });


            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Amount is checked before type, so with both missing only the amount
                        // message shows; only empty text is rejected and the text is stored as
                        // typed.
                        if (amountEdit.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Amount. Required", Toast.LENGTH_LONG).show();
                        } else if (paymentTypeSpinner.getSelectedItem().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), "Select Payment Type.", Toast.LENGTH_LONG).show();
                        } else {
                            // The new ID is one past the current maximum, so if GetCode returns 41
                            // the row is saved with ID 42.
                            int maxId = dbHelper.GetCode("Select MAX(ID) From PatientPayments");
                            // The user number read from UserTable is stored as Addedby on the new
                            // row.
                            String userId = dbHelper.GetVal("Select Userno From UserTable");
                            // The writable database is opened only once both checks have passed.
                            db = dbHelper.getWritableDatabase();
                            ContentValues rootValues = new ContentValues();
                            rootValues.put("ID", maxId + 1);
                            rootValues.put("PatientID", patientId);
                            rootValues.put("Amount", amountEdit.getText().toString());
                            rootValues.put("CustomerVisitName", visitNameView.getText().toString());
                            rootValues.put("ControlNumber", controlNumberView.getText().toString());
                            rootValues.put("PaymentType", paymentTypeSpinner.getSelectedItem().toString());
                            rootValues.put("Addedby", userId);

                            // insertOrThrow throws on failure instead of returning -1, so the
                            // success toast and navigation below are skipped and the catch reports
                            // the error.
                            db.insertOrThrow("PatientPayments", null, rootValues);
                            Toast.makeText(getApplicationContext(), "Payment Save Successfully...", Toast.LENGTH_LONG).show();
                            // A saved payment returns to newpaitentpayment through the same path
                            // as the back button, carrying the same extras.
                            goBack(confirmpayment.this);
                        }
                    } catch (Exception e) {
                        AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                    }
                }
            });
        } catch (Exception e) {
            // Errors during setup are only written to the log under the LABCIFF tag, with no
            // message shown to the user.
            Log.e("LABCIFF", e.getMessage().toString());
        }
    }
}
