/*
 * A process-wide singleton holding the MinimizeHandler a caller registers. FloatingWindowTest
 * shows that when a handler is set, showing the tile passes the Activity to it instead of moving
 * the task to the back.
 */
package com.belrozo.videobox.sdk;

import us.zoom.sdk.MinimizeHandler;

/**
 * Holds what the SDK's caller hands in to shape the meeting UI.
 */
public class SdkUiManager {

    private static final SdkUiManager instance = new SdkUiManager();
    private MinimizeHandler minimizeHandler;

    public static SdkUiManager getInstance() {
        return instance;
    }

    /**
     * Registers how to leave the meeting screen when it is minimized; null restores the default.
     */
    public void setMinimizeHandler(MinimizeHandler handler) {
        minimizeHandler = handler;
    }

    public MinimizeHandler getMinimizeHandler() {
        return minimizeHandler;
    }
}
