/*
 * Forwards warn, debug and info messages to android.util.Log with the caller's tag, adding
 * nothing.
 */
package unnamed;

import android.util.Log;

public class AppLogger {
    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
