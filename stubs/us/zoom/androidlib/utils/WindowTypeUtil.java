package us.zoom.androidlib.utils;

import android.os.Build;
import android.view.WindowManager;

/**
 * Replacement for the utility library's window type helper.
 */
public class WindowTypeUtil {

    /**
     * From Android O on, apps may add overlay windows only as TYPE_APPLICATION_OVERLAY.
     */
    public static int adjustType(int type) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : type;
    }
}
