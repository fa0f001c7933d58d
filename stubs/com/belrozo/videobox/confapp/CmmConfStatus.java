package com.belrozo.videobox.confapp;

/**
 * Stand-in for the conference status: which user is this device's own.
 */
public class CmmConfStatus {

    public long myUserId;

    public boolean isMyself(long userId) {
        return userId != 0 && userId == myUserId;
    }
}
