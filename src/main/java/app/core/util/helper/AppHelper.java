package app.core.util.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class AppHelper {

    public static int textLength(EditText field) {
        return app.common.util.helper.AppHelper.textLength(field);
    }

    public static boolean selectedItemEquals(Spinner spinner, String value) {
        return app.common.util.helper.AppHelper.selectionEquals(spinner, value);
    }

    public static void showError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void handleError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void putTextExtra(TextView view, Bundle bundle, String key, Intent intent, Bundle extras) {
        app.common.util.helper.AppHelper.putTextExtra(view, bundle, key, intent, extras);
    }
}
