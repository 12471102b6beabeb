package app.support.util.common;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleException(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }
}
