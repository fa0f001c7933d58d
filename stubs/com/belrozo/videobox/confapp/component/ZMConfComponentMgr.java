package com.belrozo.videobox.confapp.component;

/**
 * Stand-in for the meeting engine's component manager: keeps whether own video is muted in the
 * tile.
 */
public class ZMConfComponentMgr {

    private static final ZMConfComponentMgr instance = new ZMConfComponentMgr();
    public boolean inMuteVideo;

    public static ZMConfComponentMgr getInstance() {
        return instance;
    }

    public void sinkInMuteVideo(boolean mute) {
        inMuteVideo = mute;
    }
}
