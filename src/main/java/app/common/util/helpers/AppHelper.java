package app.common.util.helpers;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleException(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static void showError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void showErrorMessage(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void logError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void handleError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static int length(EditText field) {
        return app.common.util.helper.AppHelper.textLength(field);
    }

    public static boolean selected(Spinner spinner, String value) {
        return app.common.util.helper.AppHelper.selectionEquals(spinner, value);
    }

    public static void putText(TextView view, Bundle bundle, String key) {
        app.common.util.helper.AppHelper.putText(view, bundle, key);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
