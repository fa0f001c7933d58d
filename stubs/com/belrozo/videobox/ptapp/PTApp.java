package com.belrozo.videobox.ptapp;

/**
 * Stand-in for the meeting engine's app state: the customized UI switch and full logging.
 */
public class PTApp {

    public static boolean isEnableFullLog = false;
    private static final PTApp instance = new PTApp();
    private boolean sdkEnableCustomizedUI;

    public static PTApp getInstance() {
        return instance;
    }

    public boolean isSdkEnableCustomizedUI() {
        return sdkEnableCustomizedUI;
    }

    public void setSdkEnableCustomizedUI(boolean enable) {
        sdkEnableCustomizedUI = enable;
    }
}
