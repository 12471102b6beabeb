package app.shared.support.util;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleException(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static StringBuilder builderOf(String text) {
        return app.util.text.builder.AppHelper.builderOf(text);
    }
}
