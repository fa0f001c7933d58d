/*
 * Lazily created Handler on the main looper, so posted work runs on the UI thread. The volatile
 * field and the class lock together keep it to one instance.
 */
package com.belrozo.videobox.sdk;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    private static volatile MainHandler instance = null;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }

}
