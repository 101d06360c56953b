/*
 * Returns the current display width in pixels from the context's resources.
 */
package unnamed;

import android.content.Context;

public class ScreenUtils {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
