package us.zoom.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's manager of the units in a video view: keeps the units added.
 */
public class VideoViewManager {

    /** One unit: "video" of a user, the "active" video, or the "share" of a user. */
    public static class Unit {
        public final String kind;
        public final long userId;
        public final VideoUnitRect rect;

        Unit(String kind, long userId, VideoUnitRect rect) {
            this.kind = kind;
            this.userId = userId;
            this.rect = rect;
        }
    }

    public final List<Unit> units = new ArrayList<>();

    public void addVideoUnit(long userId, VideoUnitRect rect) {
        units.add(new Unit("video", userId, rect));
    }

    public void addActiveVideoUnit(VideoUnitRect rect) {
        units.add(new Unit("active", 0, rect));
    }

    public void addShareVideoUnit(long userId, VideoUnitRect rect) {
        units.add(new Unit("share", userId, rect));
    }

    public void removeAllVideoUnits() {
        units.clear();
    }
}
