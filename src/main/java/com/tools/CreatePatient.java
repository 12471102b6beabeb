/*
 * A confirm screen built from message_confirm for the visit whose name arrives in Ftype. When
 * created, it computes the next control number from LabPatients and shows it, and the continue
 * button passes that number to NewPatientInfo as text in ConNum. The title TextView is the
 * screen's only copy of the visit name, and both ways out read it back to rebuild the Ftype extra.
 * Every exit finishes this screen first, so screens replace each other rather than stacking.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

/**
 * "Ingresar Datos del Paciente" of the visit named by "Ftype": shows the control number the new
 * patient will get and opens NewPatientInfo with Ftype and ConNum. It is a screen of its own, not
 * a pass-through, because NewPatientInfo's Back comes here. Back goes to Visitepage.
 */
public class CreatePatient extends Activity {

    public TextView titleText;
    public TextView messageText;
    public Button backButton;
    public Button continueButton;
    /**
     * Set once in onCreate, then read by the continue button.
     */
    public int controlNumber;

    /**
     * The next control number of the visit: one more than the highest stored for it, as
     * NewPatientInfoApp computes it (a visit with no patients starts at 1).
     */
    private int nextControlNumber(Database_Helper db, String visitName) {
        // sqlEscapeString encloses the name in quotes and doubles its single quotes, so Lab 'A'
        // becomes 'Lab ''A''' and stays one SQL string. Example: if the highest stored number is
        // 7, the result is 8.
        return db.GetCode("Select MAX(ControlNumber) From LabPatients Where CustomerVisitName="
                + DatabaseUtils.sqlEscapeString(visitName)) + 1;
    }

    private void backevent() {
        Intent intent = new Intent(getApplicationContext(), Visitepage.class);
        finish();
        Bundle bundle = new Bundle();
        // Passes the same visit name back in Ftype.
        bundle.putString("Ftype", titleText.getText().toString());
        intent.putExtras(bundle);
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

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(LayoutInflater.from(this).inflate(R.layout.header, null));
        actionBar.setDisplayShowCustomEnabled(true);
        findViewById(R.id.imageButton).setVisibility(View.GONE);

        titleText = (TextView) findViewById(R.id.data);
        // A missing Ftype shows an empty title, and the visit name then read from it is "".
        titleText.setText(getIntent().getStringExtra("Ftype"));

        // The number is computed only here, so the value shown is the one sent; pressing the
        // button does not compute it again.
        controlNumber = nextControlNumber(new Database_Helper(getApplicationContext()), titleText.getText().toString());
        messageText = (TextView) findViewById(R.id.confirmMessage);
        messageText.setText("Nuevo paciente\nNúmero de Control: " + controlNumber);

        backButton = (Button) findViewById(R.id.button1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backevent();
            }
        });

        continueButton = (Button) findViewById(R.id.confirmButton);
        continueButton.setText("Ingresar Datos del Paciente");
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NewPatientInfo.class);
                finish();
                Bundle bundle = new Bundle();
                bundle.putString("Ftype", titleText.getText().toString());
                // Sent as text, so 8 arrives as "8".
                bundle.putString("ConNum", Integer.toString(controlNumber));
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
            }
        });
    }
}
