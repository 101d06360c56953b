package com.tvt.base.tool;

import android.app.Activity;

public class ActivityUtils {
    /** Height of the activity's content area, below the status and action bars. */
    public static int getContentHeight(Activity activity) {
        return activity.findViewById(android.R.id.content).getHeight();
    }
}
