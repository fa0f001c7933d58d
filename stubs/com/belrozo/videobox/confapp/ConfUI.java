package com.belrozo.videobox.confapp;

/**
 * Stand-in for the meeting engine's conference UI state.
 */
public class ConfUI {

    private static final ConfUI instance = new ConfUI();
    private boolean sdkCleanUpConfing;

    public static ConfUI getInstance() {
        return instance;
    }

    public boolean isSDKCleanUpconfing() {
        return sdkCleanUpConfing;
    }

    public void setSDKCleanUpconfing(boolean cleaningUp) {
        sdkCleanUpConfing = cleaningUp;
    }
}
