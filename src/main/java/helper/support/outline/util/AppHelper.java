package helper.support.outline.util;

import android.widget.Spinner;

public class AppHelper {

    public static boolean isSelectionEmpty(Spinner spinner, String value) {
        return app.common.util.helper.AppHelper.selectionEquals(spinner, value);
    }

    public static StringBuilder startBuilder(String text) {
        return app.util.text.builder.AppHelper.builderOf(text);
    }

    /** Appends value and suffix to the builder and returns the whole text. */
    public static String buildCondition(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
