package app.common.util.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class AppHelper {

    public static void handleException(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void reportException(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void showError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void reportError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void logError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void handleError(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    /** Length of the field's text, as typed (not trimmed). */
    public static int textLength(EditText field) {
        return field.getText().toString().length();
    }

    /**
     * Whether the spinner's selected item, as text, equals value. An empty spinner (no selected
     * item) counts as "".
     */
    public static boolean selectionEquals(Spinner spinner, String value) {
        Object item = spinner.getSelectedItem();
        return (item == null ? "" : item.toString()).equals(value);
    }

    /** Puts the view's text into bundle under key. */
    public static void putText(TextView view, Bundle bundle, String key) {
        bundle.putString(key, view.getText().toString());
    }

    public static void putTextExtra(TextView view, Bundle bundle, String key) {
        putText(view, bundle, key);
    }

    /** Puts the view's text into bundle under key, then adds extras to intent. */
    public static void putTextExtra(TextView view, Bundle bundle, String key, Intent intent, Bundle extras) {
        putText(view, bundle, key);
        intent.putExtras(extras);
    }

    public static void putTextExtras(TextView view, Bundle bundle, String key, Intent intent, Bundle extras) {
        putTextExtra(view, bundle, key, intent, extras);
    }

    public static void putTextAsExtras(TextView view, Bundle bundle, String key, Intent intent, Bundle extras) {
        putTextExtra(view, bundle, key, intent, extras);
    }

    public static void attachTextExtra(TextView view, Bundle bundle, String key, Intent intent, Bundle extras) {
        putTextExtra(view, bundle, key, intent, extras);
    }
}
