package app.util.common.helpers;

import android.widget.EditText;
import android.widget.Spinner;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleException(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static int textLength(EditText field) {
        return app.common.util.helper.AppHelper.textLength(field);
    }

    public static boolean selectedItemEquals(Spinner spinner, String value) {
        return app.common.util.helper.AppHelper.selectionEquals(spinner, value);
    }
}
