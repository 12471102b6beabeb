/*
 * Static helpers that report an exception, both to Logcat under the tag AppHelper and to the user
 * as a toast, and that compare a spinner's current selection with a piece of text.
 */
package com.mi.laboratorio.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.Spinner;
import android.widget.Toast;

public class AppHelper {

    /** Logs the exception and shows its message as a toast of the given duration. */
    public static void reportError(Exception e, Context context, int duration) {
        // String.valueOf turns a null message into the text "null", so Log and Toast never get a
        // null message.
        String message = String.valueOf(e.getMessage());
        Log.e("AppHelper", message, e);
        Toast.makeText(context, message, duration).show();
    }

    /** Logs the exception and shows its message through the screen's UtilityClass toast. */
    public static void showError(Exception e, UtilityClass utility) {
        String message = String.valueOf(e.getMessage());
        Log.e("AppHelper", message, e);
        utility.showCustomToast(message);
    }

    /**
     * Whether the spinner's selected item, as text, equals value. An empty spinner (no selected
     * item) counts as "".
     */
    public static boolean selectionEquals(Spinner spinner, String value) {
        Object item = spinner.getSelectedItem();
        // Comparing the item's toString means any adapter item works, not only Strings.
        return (item == null ? "" : item.toString()).equals(value);
    }
}
