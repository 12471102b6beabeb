package app.support.common.helpers;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleError(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static StringBuilder newBuilder(String text) {
        return app.util.text.builder.AppHelper.builderOf(text);
    }
}
