package com.tools;

import android.content.Context;

import com.mi.laboratorio.Utils.AppHelper;

public class Modal {

    /**
     * Logs the exception and toasts its message. duration is a Toast duration
     * (Toast.LENGTH_SHORT = 0, Toast.LENGTH_LONG = 1).
     */
    public static void ErrorModal(Exception e, Context context, int duration) {
        AppHelper.reportError(e, context, duration);
    }
}
