package app.overlay.permission.compat;

import android.app.Activity;

/**
 * Stand-in for a vendor overlay-permission library. A stock device has no vendor permission
 * screen, so it is unsupported unless a run says otherwise.
 */
public class OverlayPermissionCompat {

    private static final OverlayPermissionCompat instance = new OverlayPermissionCompat();
    private static boolean supported;
    public boolean permissionGranted;
    public Activity requestedFrom;

    public static OverlayPermissionCompat getInstance() {
        return instance;
    }

    public static boolean isSupported() {
        return supported;
    }

    public static void setSupported(boolean vendorScreen) {
        supported = vendorScreen;
    }

    public void onRequestPermission(Activity activity) {
        requestedFrom = activity;
    }

    /** The vendor's answer is read through isPermissionGranted. */
    public void onPermissionResult(Activity activity) {
    }

    public boolean isPermissionGranted() {
        return permissionGranted;
    }
}
