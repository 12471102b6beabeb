/*
 * Confirmation screen that wipes the local tables. The message is chosen from CleareData when the
 * screen opens. The button calls ResetAllTable on the helper made in onCreate, shows a toast and
 * returns RESULT_OK.
 */
package com.mi.laboratorio.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.tools.CleareData;

/**
 * The new screens' "Limpiar Info. del Celular", opened from FragmentLocalData (for request 1002)
 * and its list rows. It clears what com.tools.CleareData clears, with the same message, then
 * answers RESULT_OK so the host reloads its screens; Back answers nothing.
 */
public class CleareDataApp extends AppCompatActivity {

    public Toolbar toolbar;
    public Database_Helper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_data_app);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A caller may pass the toolbar title in "Ftype"; without it, the default title is used.
        String title = getIntent().getStringExtra("Ftype");
        getSupportActionBar().setTitle(title != null ? title : "Limpiar Info. del Celular");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The pending-or-clear message is decided once, here. It is not checked again when the
        // button is pressed.
        dbHelper = new Database_Helper(getApplicationContext());
        ((TextView) findViewById(R.id.confirmMessage)).setText(CleareData.isUploadPending(dbHelper)
                ? CleareData.PENDING_MESSAGE : CleareData.CLEAR_MESSAGE);

        Button clearButton = (Button) findViewById(R.id.confirmButton);
        clearButton.setText("Limpiar");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is the only confirmation; the tables are reset at once on the UI
                // thread.
                dbHelper.ResetAllTable();
                Toast.makeText(getApplicationContext(), CleareData.CLEARED_MESSAGE, Toast.LENGTH_LONG).show();
                // The result must be set before finish so the caller's onActivityResult receives
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, so the result stays RESULT_CANCELED and the caller reloads nothing.
        onBackPressed();
        return true;
    }
}
