package app.common.util.support;

import android.content.Context;

public class AppHelper {

    public static void handleException(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }

    public static void reportException(Exception e, Context context, int duration) {
        app.util.error.handler.AppHelper.reportError(e, context, duration);
    }
}
