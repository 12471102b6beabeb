package app.support.error.handler;

import android.util.Log;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    /**
     * Logs the exception and shows its message through the screen's UtilityClass toast. Every
     * (Exception, UtilityClass) helper ends here.
     */
    public static void handleException(Exception e, UtilityClass utility) {
        String message = String.valueOf(e.getMessage());
        Log.e("AppHelper", message, e);
        utility.showCustomToast(message);
    }
}
