/*
 * Reports whether the app's current resource configuration is in landscape orientation.
 */
package unnamed;

import android.content.res.Configuration;

public class DeviceUtils {
    public static boolean isLandscape() {
        return App.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
