/*
 * Each screen creates one instance with itself and calls these helpers through it. The instance
 * keeps the activity for toasts, dialogs and system services, and also the one progress dialog it
 * is showing. Toasts go through runOnUiThread so background work can report. The snackbar and
 * progress-dialog methods touch views directly, so they must run on the UI thread.
 */
package com.mi.laboratorio.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.mi.laboratorio.ConnectionDetector;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UI helpers bound to one Activity: toasts, a snackbar, one progress dialog at a time, the
 * connectivity check, hiding the keyboard, reformatting a date and escaping a JSON text value.
 */
public class UtilityClass {

    public Activity activity;
    /**
     * Holds only the dialog created last. Every show first calls stopProgressDialog, so two
     * dialogs never stack.
     */
    public ProgressDialog progressDialog;

    public UtilityClass(Activity activity) {
        this.activity = activity;
    }

    /** Long toast. Safe to call from a background thread: it is shown on the UI thread. */
    public void showCustomToast(String message) {
        toast(message, Toast.LENGTH_LONG);
    }

    /** Short toast, shown on the UI thread. */
    public void showToast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    private void toast(final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    public void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** Shows a cancelable progress dialog, replacing the one already shown. */
    public void showProgressDialog(String message) {
        stopProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /** Shows a progress dialog the user cannot dismiss, replacing the one already shown. */
    public void showProgressLockedDialog(String title, String message) {
        stopProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        // isShowing is false for a dialog the user has already cancelled, so it is not dismissed
        // twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later stop does nothing.
        progressDialog = null;
    }

    /** True when the active network is connected. Needs ACCESS_NETWORK_STATE. */
    public boolean isNetworkAvailable() {
        // Builds a new ConnectionDetector on every call instead of keeping one.
        return new ConnectionDetector(activity).isConnectingToInternet();
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden from the window that view belongs to; flags 0 asks for no special
        // handling.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads value with the pattern from and writes it with the pattern to. A value that does not
     * match from is returned unchanged.
     */
    public String changeDateFormat(String from, String to, String value) {
        try {
            // Both patterns use the device locale, so month and day names are read and written in
            // the user's language. parse reads only as much of value as the pattern needs, so
            // extra text after a matching start is dropped, not rejected.
            Date date = new SimpleDateFormat(from, Locale.getDefault()).parse(value);
            return new SimpleDateFormat(to, Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Only a parse failure is caught. An invalid pattern makes the SimpleDateFormat
            // constructor throw IllegalArgumentException.
            return value;
        }
    }

    /**
     * The text of a JSON string value: quotes, backslashes and control characters escaped. A null
     * value is sent as the text null, as before.
     */
    public static String jsonText(String value) {
        // Example: for the value a"b, quote gives "a\"b" with enclosing quotes, and the substring
        // below leaves a\"b.
        String quoted = JSONObject.quote(String.valueOf(value));
        // Drops the enclosing quotes so the caller can place the text inside a JSON string it
        // builds itself.
        return quoted.substring(1, quoted.length() - 1);
    }
}
