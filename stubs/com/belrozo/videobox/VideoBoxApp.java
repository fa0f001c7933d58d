package com.belrozo.videobox;

import android.app.Application;

/**
 * Stand-in for the meeting SDK's application object: the running instance, with the SDK mode,
 * conf process and URL action state that the engine would hold.
 */
public class VideoBoxApp extends Application {

    private static VideoBoxApp instance;
    private boolean sdkMode;
    private boolean confProcessReady;
    private boolean urlActionPending;

    public static VideoBoxApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public boolean isSdkMode() {
        return sdkMode;
    }

    public void setSdkMode(boolean sdkMode) {
        this.sdkMode = sdkMode;
    }

    public boolean isConfProcessReady() {
        return confProcessReady;
    }

    public void setConfProcessReady(boolean confProcessReady) {
        this.confProcessReady = confProcessReady;
    }

    public boolean isUrlActionPending() {
        return urlActionPending;
    }

    public void setUrlActionPending(boolean urlActionPending) {
        this.urlActionPending = urlActionPending;
    }
}
