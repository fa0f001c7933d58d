package com.belrozo.videobox.confapp;

/**
 * Stand-in for the meeting engine's share session: its status and the user sharing.
 */
public class ShareSessionMgr {

    public int shareStatus;
    public long activeUserID;

    public int getShareStatus() {
        return shareStatus;
    }

    public long getActiveUserID() {
        return activeUserID;
    }
}
