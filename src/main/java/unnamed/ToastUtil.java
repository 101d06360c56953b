/*
 * Shows a short toast through the application context kept in App.context.
 */
package unnamed;

import android.widget.Toast;

public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(App.context, message, Toast.LENGTH_SHORT).show();
    }
}
