package com.belrozo.videobox.confapp;

/**
 * Stand-in for the engine's bridge that counts GL run tasks still to finish.
 */
public class SdkConfUIBridge {

    private static int glRunTaskCount;

    public static synchronized void incrementGLRunTaskCount() {
        glRunTaskCount++;
    }

    public static synchronized void decrementGLRunTaskCount() {
        glRunTaskCount--;
    }

    public static synchronized int getGLRunTaskCount() {
        return glRunTaskCount;
    }
}
