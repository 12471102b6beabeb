/*
 * Administrator login screen that checks a user ID and password with the server and, on success,
 * opens SettingActivateVisitApp. The button handler first checks connectivity, then checks that
 * neither field is blank, hides the keyboard and calls login. login sends the raw field texts
 * asynchronously through Retrofit. The response's "Result" field decides the outcome, and on
 * success this screen finishes so that back does not return to it. Pressing Enter in the ID field
 * moves focus to the password field.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.google.gson.JsonObject;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.ApiInterface;
import com.mi.laboratorio.Utils.Glob;
import com.mi.laboratorio.Utils.UtilityClass;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SettingLoginApp extends AppCompatActivity
{
    public Toolbar toolbar;
    /**
     * Typed as TextView although the views are EditText; getText, setError and requestFocus, the
     * calls used here, are all available on TextView.
     */
    public TextView emailField;
    public TextView passwordField;
    public Button loginButton;
    public UtilityClass utilityHelper;
    public Retrofit retrofit;
    public ApiInterface apiService;
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_login_app);
        // Any exception during setup goes to AppHelper.showError along with whatever utilityHelper
        // holds at that point.
        try
        {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Administrator Setting");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            utilityHelper = new UtilityClass(this);
            emailField = (EditText) findViewById(R.id.editemail);
            passwordField = (EditText) findViewById(R.id.editpwd);
            new Database_Helper(getApplicationContext());
            loginButton = (Button) findViewById(R.id.btnlogin);
            loginButton.setText("Go To Setting");
            emailField.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event)
                {
                    /*You can identify which key pressed buy checking keyCode value with KeyEvent.KEYCODE_*/
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        // Only the key-down of Enter is handled: it moves focus to the password
                        // field and consumes the event, while the key-up and all other keys fall
                        // through to default handling.
                        if (keyCode == KeyEvent.KEYCODE_ENTER)
                        {
                            emailField.clearFocus();
                            passwordField.requestFocus();
                            /*Enter pressed*/
                            return true;
                        }
                    }
                    return false;
                }
            });
            passwordField.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Consume key-down events on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        // Enter is consumed in the password field and does nothing else, so login
                        // starts only from the button.
                        return true;
                    }
                    return false;
                }
            });
            loginButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Connectivity is checked first, so with no network the fields are not
                    // validated at all.
                    if(utilityHelper.isNetworkAvailable())
                    {
                        // The blank checks trim whitespace, so "  " counts as empty; only the
                        // first empty field gets the error and the focus on each tap.
                        if (emailField.getText().toString().trim().isEmpty())
                        {
                            emailField.setError("Please Enter UserID");
                            emailField.requestFocus();
                        }
                        else if (passwordField.getText().toString().trim().isEmpty())
                        {
                            passwordField.setError("Please Enter Password");
                            passwordField.requestFocus();
                        }
                        else
                        {
                            utilityHelper.hideSoftKeyboard(emailField);
                            utilityHelper.hideSoftKeyboard(passwordField);
                            login();
                        }
                    }
                    else
                    {
                        utilityHelper.showCustomToast("Please check the internet connection!!!");
                    }

                }
            });

        }
        catch (Exception e)
        {
            AppHelper.showError(e, utilityHelper);
        }
    }

    public void login()
    {
        // Shows a locked progress dialog that both callbacks close.
        utilityHelper.showProgressLockedDialog("Login", "Please wait...");
        retrofit = new Retrofit.Builder()
                .baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiInterface.class);
        // The texts are sent untrimmed, so spaces around a value that passed the blank check reach
        // the server unchanged.
        Call<JsonObject> call = apiService.loginApp(emailField.getText().toString(), passwordField.getText().toString());
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                utilityHelper.stopProgressDialog();
                try
                {
                    if(response.code() == 200)
                    {
                        JSONObject userJsonObject = new JSONObject(String.valueOf(response.body()));
                        // "Result" is compared as text. Only "0" means failure. Any other value
                        // takes the success branch, including a missing field, which reads as "".
                        if(userJsonObject.optString("Result").equalsIgnoreCase("0"))
                        {
                            utilityHelper.showCustomToast("LogIn Fail");
                        }
                        else
                        {
                            // The network is checked again here; if it is down, nothing happens
                            // and the user stays on this screen without a message.
                            if(utilityHelper.isNetworkAvailable())
                            {
                                Intent intent = new Intent(SettingLoginApp.this, SettingActivateVisitApp.class);
                                startActivity(intent);
                                // Finishing takes the login screen off the back stack, so going
                                // back from the visit screen skips it.
                                finish();
                            }
                        }
                    }
                    else
                    {
                        // Shown for any HTTP status other than 200, whatever the body says.
                        utilityHelper.showCustomToast("Wrong login details");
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
                // A failed call only logs and closes the dialog; no message is shown to the user.
                Log.d("userJson API CAll", "e.getMessage():- "+t.getMessage());
                utilityHelper.stopProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Both fields are told to hide the keyboard before leaving, whichever one had focus.
        utilityHelper.hideSoftKeyboard(emailField);
        utilityHelper.hideSoftKeyboard(passwordField);

        super.onBackPressed();
    }
    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar Up arrow goes through onBackPressed, so it hides the keyboard the same way
        // the back key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
