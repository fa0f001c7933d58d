package com.belrozo.videobox;

/**
 * Stand-in for the meeting engine's conference data: whether view-only is enabled.
 */
public class ConfDataHelper {

    public boolean viewOnlyEnabled;

    public boolean isViewOnlyEnabled() {
        return viewOnlyEnabled;
    }

    public static class Holder {
        public static final ConfDataHelper INSTANCE = new ConfDataHelper();
    }
}
