/*
 * Lazily created singleton. getInstance and the package-private reset both lock the class, so
 * after reset the next getInstance call builds a fresh instance.
 */
package com.belrozo.videobox.sdk;

public final class CallbackHolder {

    private static CallbackHolder instance = null;

    private CallbackHolder() {

    }

    public static synchronized CallbackHolder getInstance() {
        if (instance == null) {
            instance = new CallbackHolder();
        }
        return instance;
    }

    static synchronized void reset() {
        instance = null;
    }

    final void register(Callback2 callback) {

    }

}
