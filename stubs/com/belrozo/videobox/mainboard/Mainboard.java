package com.belrozo.videobox.mainboard;

/**
 * Stand-in for the meeting engine's main board: keeps the URL action it was told and whether the
 * SDK conf app exists.
 */
public class Mainboard {

    private static final Mainboard mainboard = new Mainboard();
    private String urlAction;
    private boolean sdkConfAppCreated;

    public static Mainboard getMainboard() {
        return mainboard;
    }

    public void notifyUrlAction(String action) {
        urlAction = action;
    }

    public String getUrlAction() {
        return urlAction;
    }

    public boolean isSDKConfAppCreated() {
        return sdkConfAppCreated;
    }

    public void setSDKConfAppCreated(boolean created) {
        sdkConfAppCreated = created;
    }
}
