package com.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Modal {

    /**
     * Logs the exception and toasts its message. duration is a Toast duration
     * (Toast.LENGTH_SHORT = 0, Toast.LENGTH_LONG = 1).
     */
    public static void ErrorModal(Exception e, Context context, int duration) {
        String message = String.valueOf(e.getMessage());
        Log.e("Modal", message, e);
        Toast.makeText(context, message, duration).show();
    }
}
