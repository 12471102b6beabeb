package com.tools;

import android.content.Context;

public class Modal {

    /**
     * Logs the exception and toasts its message. duration is a Toast duration
     * (Toast.LENGTH_SHORT = 0, Toast.LENGTH_LONG = 1).
     */
    public static void ErrorModal(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }
}
