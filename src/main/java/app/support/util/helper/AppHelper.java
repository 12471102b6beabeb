package app.support.util.helper;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void showError(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static void showError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void reportError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void putText(TextView view, Bundle bundle, String key) {
        app.common.util.helper.AppHelper.putText(view, bundle, key);
    }
}
