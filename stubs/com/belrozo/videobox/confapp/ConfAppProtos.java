package com.belrozo.videobox.confapp;

/**
 * Stand-in for the meeting engine's status messages of a user's audio and video.
 */
public class ConfAppProtos {

    public static class CmmAudioStatus {

        private final long audiotype;
        private final boolean isMuted;

        public CmmAudioStatus(long audiotype, boolean isMuted) {
            this.audiotype = audiotype;
            this.isMuted = isMuted;
        }

        public long getAudiotype() {
            return audiotype;
        }

        public boolean getIsMuted() {
            return isMuted;
        }
    }

    public static class CmmVideoStatus {

        private final int videoQuality;
        private final long resolution;
        private final long fps;

        public CmmVideoStatus(int videoQuality, long resolution, long fps) {
            this.videoQuality = videoQuality;
            this.resolution = resolution;
            this.fps = fps;
        }

        public int getVideoQuality() {
            return videoQuality;
        }

        public long getResolution() {
            return resolution;
        }

        public long getFps() {
            return fps;
        }
    }
}
