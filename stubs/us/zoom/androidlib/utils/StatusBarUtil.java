package us.zoom.androidlib.utils;

import android.content.Context;

/**
 * Replacement for the utility library's status bar helper.
 */
public class StatusBarUtil {

    /**
     * The system's status bar height in pixels, 0 when the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
