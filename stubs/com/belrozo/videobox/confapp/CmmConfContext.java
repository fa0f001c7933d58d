package com.belrozo.videobox.confapp;

/**
 * Stand-in for the conference context.
 */
public class CmmConfContext {

    public SDKConfContext sdkConfContext = new SDKConfContext();

    public SDKConfContext getSDKConfContext() {
        return sdkConfContext;
    }
}
