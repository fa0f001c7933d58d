package com.belrozo.videobox.confapp;

/**
 * Stand-in for the SDK's conference context: the watermark text the meeting asks for.
 */
public class SDKConfContext {

    public String customizedWaterMarkText;

    public String getCustomizedWaterMarkText() {
        return customizedWaterMarkText;
    }
}
