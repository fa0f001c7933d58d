package com.belrozo.videobox.confapp;

/**
 * Stand-in for a conference user as the meeting engine reports it.
 */
public class CmmUser {

    public String screenName;
    public String smallPicPath;
    public String localPicPath;
    public boolean pureCallInUser;
    public boolean h323User;
    public String userFBID;
    public ConfAppProtos.CmmAudioStatus audioStatus;
    public ConfAppProtos.CmmVideoStatus videoStatus;

    public CmmUser(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getSmallPicPath() {
        return smallPicPath;
    }

    public String getLocalPicPath() {
        return localPicPath;
    }

    public boolean isPureCallInUser() {
        return pureCallInUser;
    }

    public boolean isH323User() {
        return h323User;
    }

    public String getUserFBID() {
        return userFBID;
    }

    public ConfAppProtos.CmmAudioStatus getAudioStatusObj() {
        return audioStatus;
    }

    public ConfAppProtos.CmmVideoStatus getVideoStatusObj() {
        return videoStatus;
    }
}
