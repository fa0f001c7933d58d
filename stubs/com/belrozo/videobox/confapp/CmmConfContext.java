package com.belrozo.videobox.confapp;

/**
 * Stand-in for the conference context: the SDK's part and whether this user is held in silent mode.
 */
public class CmmConfContext {

    public SDKConfContext sdkConfContext = new SDKConfContext();
    public boolean silentMode;

    public SDKConfContext getSDKConfContext() {
        return sdkConfContext;
    }

    public boolean inSilentMode() {
        return silentMode;
    }
}
