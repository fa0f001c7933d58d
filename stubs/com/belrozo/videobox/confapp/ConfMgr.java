package com.belrozo.videobox.confapp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the meeting engine's conference manager: the conference's native state, which a run
 * puts in through the public fields.
 */
public class ConfMgr {

    private static final ConfMgr instance = new ConfMgr();
    public VideoSessionMgr videoObj = new VideoSessionMgr();
    public CmmConfStatus confStatus = new CmmConfStatus();
    public CmmConfContext confContext = new CmmConfContext();
    public final Map<Long, CmmUser> users = new HashMap<>();
    public int clientWithoutOnHoldUserCount = 1;
    public boolean viewOnlyMeeting;
    public ShareSessionMgr shareObj;

    public static ConfMgr getInstance() {
        return instance;
    }

    public VideoSessionMgr getVideoObj() {
        return videoObj;
    }

    public CmmUser getUserById(long userId) {
        return users.get(userId);
    }

    public CmmConfStatus getConfStatusObj() {
        return confStatus;
    }

    public CmmConfContext getConfContext() {
        return confContext;
    }

    public int getClientWithoutOnHoldUserCount(boolean flag) {
        return clientWithoutOnHoldUserCount;
    }

    public boolean isViewOnlyMeeting() {
        return viewOnlyMeeting;
    }

    public ShareSessionMgr getShareObj() {
        return shareObj;
    }
}
