package app.util.error.handler;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppHelper {

    /**
     * Logs the exception and shows its message as a toast. The callers pass 1, which is
     * Toast.LENGTH_LONG, as the duration. Every (Exception, Context, int) helper ends here.
     */
    public static void reportError(Exception e, Context context, int duration) {
        String message = String.valueOf(e.getMessage());
        Log.e("AppHelper", message, e);
        Toast.makeText(context, message, duration).show();
    }
}
