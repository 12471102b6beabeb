package app.shared.util.helpers;

import android.os.Bundle;
import android.widget.TextView;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void showErrorToast(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static void showError(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static void putTextExtra(TextView view, Bundle bundle, String key) {
        app.common.util.helper.AppHelper.putText(view, bundle, key);
    }
}
