/*
 * A confirm screen built from the shared message_confirm layout. The title comes from the Ftype
 * extra, the message is chosen by isUploadPending, and the confirm button wipes the local tables
 * through Database_Helper, then returns to samplepickup. The pending check runs once, when the
 * screen is created, so the message does not change while the screen is open. Both buttons and
 * Back leave through backevent, which finishes this screen first so it is not left on the back
 * stack.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

/**
 * "Limpiar Info. del Celular": after the user confirms, every local table of the visits is
 * emptied (Database_Helper.ResetAllTable). Data not uploaded yet is lost with it, so the message
 * says so when there is some, as the menus' own upload checks do. Clearing and Back both return to
 * the sample-pickup menu, as Uploadlogin does.
 */
public class CleareData extends Activity {

    public static final String CLEAR_MESSAGE = "All visits, patients, steps, photos and payments stored on this phone will be deleted.";
    public static final String PENDING_MESSAGE = "Upload is pending. Clearing now also deletes the data not yet uploaded to the server.";
    public static final String CLEARED_MESSAGE = "Data Cleared Successfully....";

    public Database_Helper dbHelper;
    public TextView titleText;
    public TextView messageText;
    public Button clearButton;
    public Button backButton;

    /**
     * True when a row the upload sends is still not marked Uploaded='True': the tables that
     * FragmentLocalData checks before it opens the clear screen, and the completed visit steps.
     */
    public static boolean isUploadPending(Database_Helper db) {
        // The tables whose rows carry an Uploaded flag that this check reads.
        String[] tables = {"PatientPayments", "LabPatients", "LabCustomerMobileProductsPayment",
                "PatientPhoto", "PatientDocumentIDPicture", "PatientSignaturePicture"};
        for (String table : tables) {
            // Counts rows whose Uploaded is anything but 'True'. In SQL, NULL<>'True' is not true,
            // so the IS NULL test is needed to count rows never marked. The loop stops at the
            // first table where GetCode gives a count other than zero.
            if (db.GetCode("Select Count(*) From " + table + " Where Uploaded<>'True' OR Uploaded IS NULL") != 0) {
                return true;
            }
        }
        // Visit steps count only when their Status is 'Completed'; steps with any other status are
        // left out, whatever their Uploaded value.
        return db.GetCode("Select Count(*) From LabCustomerVisitSteps Where Status='Completed' AND (Uploaded<>'True' OR Uploaded IS NULL)") != 0;
    }

    private void backevent() {
        Intent intent = new Intent(getApplicationContext(), samplepickup.class);
        // Finishing before startActivity leaves samplepickup in place of this screen rather than
        // on top of it.
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed() {
        backevent();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_confirm);

        // getActionBar needs a theme that has an action bar; the header layout is shown instead of
        // the title.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.header, null));
        actionBar.setDisplayShowCustomEnabled(true);
        // Hides the imageButton view, which this screen does not use.
        findViewById(R.id.imageButton).setVisibility(View.GONE);

        dbHelper = new Database_Helper(getApplicationContext());

        titleText = (TextView) findViewById(R.id.data);
        String title = getIntent().getStringExtra("Ftype");
        // Without an Ftype extra the screen shows its own title.
        titleText.setText(title != null ? title : "Limpiar Info. del Celular");

        messageText = (TextView) findViewById(R.id.confirmMessage);
        // Chosen once, here; rows uploaded while the screen is open do not change the text.
        messageText.setText(isUploadPending(dbHelper) ? PENDING_MESSAGE : CLEAR_MESSAGE);

        backButton = (Button) findViewById(R.id.button1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backevent();
            }
        });

        clearButton = (Button) findViewById(R.id.confirmButton);
        clearButton.setText("Limpiar");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ResetAllTable runs on the UI thread. The toast uses the application context, so
                // it still shows after backevent finishes this activity.
                dbHelper.ResetAllTable();
                Toast.makeText(getApplicationContext(), CLEARED_MESSAGE, Toast.LENGTH_LONG).show();
                backevent();
            }
        });
    }
}
