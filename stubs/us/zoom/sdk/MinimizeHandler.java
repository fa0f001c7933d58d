package us.zoom.sdk;

import android.app.Activity;

/**
 * Stand-in for the SDK's hook, handed in by the SDK's caller, that leaves the meeting screen when
 * the meeting is minimized.
 */
public interface MinimizeHandler {

    void onMinimize(Activity activity);
}
