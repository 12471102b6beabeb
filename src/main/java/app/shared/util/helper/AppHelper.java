package app.shared.util.helper;

import android.content.Context;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleError(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static void showException(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }
}
