package app.shared.common.util;

import android.os.Bundle;
import android.widget.TextView;

import com.mi.laboratorio.Utils.UtilityClass;

public class AppHelper {

    public static void handleException(Exception e, UtilityClass utility) {
        app.support.error.handler.AppHelper.handleException(e, utility);
    }

    public static void putTextExtra(TextView view, Bundle bundle, String key) {
        app.common.util.helper.AppHelper.putText(view, bundle, key);
    }
}
