package app.common.errors.handling;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void logError(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }
}
