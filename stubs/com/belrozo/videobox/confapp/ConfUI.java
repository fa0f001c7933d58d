package com.belrozo.videobox.confapp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the meeting engine's conference UI: its state, and the engine's side that delivers
 * conference status, user events and user status to the registered listeners.
 */
public class ConfUI {

    private static final ConfUI instance = new ConfUI();
    private boolean sdkCleanUpConfing;
    private final List<SimpleConfUIListener> listeners = new ArrayList<>();
    public long activeVideo;

    public static ConfUI getInstance() {
        return instance;
    }

    public boolean isSDKCleanUpconfing() {
        return sdkCleanUpConfing;
    }

    public void setSDKCleanUpconfing(boolean cleaningUp) {
        sdkCleanUpConfing = cleaningUp;
    }

    public long getActiveVideo() {
        return activeVideo;
    }

    public void addListener(SimpleConfUIListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SimpleConfUIListener listener) {
        listeners.remove(listener);
    }

    public void sinkConfStatusChanged2(int status, long params) {
        for (SimpleConfUIListener listener : new ArrayList<>(listeners)) {
            listener.onConfStatusChanged2(status, params);
        }
    }

    public void sinkUserEvent(int type, long userId, int reason) {
        for (SimpleConfUIListener listener : new ArrayList<>(listeners)) {
            listener.onUserEvent(type, userId, reason);
        }
    }

    public void sinkUserStatusChanged(int status, long userId, int value) {
        for (SimpleConfUIListener listener : new ArrayList<>(listeners)) {
            listener.onUserStatusChanged(status, userId, value);
        }
    }

    /** A listener that handles none of the callbacks. */
    public static class SimpleConfUIListener {

        public boolean onConfStatusChanged2(int status, long params) {
            return false;
        }

        public boolean onUserEvent(int type, long userId, int reason) {
            return false;
        }

        public boolean onUserStatusChanged(int status, long userId, int value) {
            return false;
        }
    }
}
