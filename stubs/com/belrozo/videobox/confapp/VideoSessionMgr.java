package com.belrozo.videobox.confapp;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the meeting engine's video renderer. Per renderer handle it keeps what it was told:
 * the pictures by type, the background, the unit layout, the video shown and the preview. What it
 * answers about users comes from the state a run puts in through the public fields.
 */
public class VideoSessionMgr {

    /** A picture on a renderer: its handle, its bitmap's size and centre colour, its bounds. */
    public static class Pic {
        public long handle;
        public int width;
        public int height;
        public int color;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /** What one renderer handle shows. */
    public static class Renderer {
        public final Map<Integer, Pic> pics = new HashMap<>();
        public int backgroundColor;
        public RendererUnitInfo layout;
        public int startX;
        public int startY;
        public long shownUser;
        public int resolution;
        public boolean activeVideo;
        public boolean preferLowResolution;
        public String previewDevice;
        public int clears;
        public int glWidth;
        public int glHeight;
    }

    public final Map<Long, Renderer> renderers = new HashMap<>();
    public final List<IVideoUnit> destroyedUnits = new ArrayList<>();
    public final Map<Long, Integer> videoTypes = new HashMap<>();
    public final Set<Long> selectedUsers = new HashSet<>();
    public final Set<Long> unsubscribableUsers = new HashSet<>();
    public boolean videoStarted;
    public boolean previewing;
    public boolean enabled180p = true;
    private long nextHandle = 1;

    public Renderer renderer(long handle) {
        return renderers.computeIfAbsent(handle, h -> new Renderer());
    }

    public long addPic(long handle, int type, Bitmap bitmap, int alpha, int zOrder,
                       int left, int top, int right, int bottom) {
        if (bitmap == null) {
            return 0;
        }
        Pic pic = new Pic();
        pic.handle = nextHandle++;
        pic.width = bitmap.getWidth();
        pic.height = bitmap.getHeight();
        pic.color = bitmap.getPixel(pic.width / 2, pic.height / 2);
        renderer(handle).pics.put(type, pic);
        movePic2(handle, type, left, top, right, bottom);
        return pic.handle;
    }

    public long movePic2(long handle, int type, int left, int top, int right, int bottom) {
        Pic pic = renderer(handle).pics.get(type);
        if (pic == null) {
            return 0;
        }
        pic.left = left;
        pic.top = top;
        pic.right = right;
        pic.bottom = bottom;
        return pic.handle;
    }

    public boolean removePic(long handle, int type) {
        return renderer(handle).pics.remove(type) != null;
    }

    public void clearRenderer(long handle) {
        renderer(handle).clears++;
    }

    public void setRendererBackgroudColor(long handle, int color) {
        renderer(handle).backgroundColor = color;
    }

    public void updateUnitLayout(long handle, int startX, int startY, RendererUnitInfo unitInfo) {
        Renderer renderer = renderer(handle);
        renderer.startX = startX;
        renderer.startY = startY;
        renderer.layout = unitInfo;
    }

    public boolean startPreviewDevice(long handle, String deviceId) {
        renderer(handle).previewDevice = deviceId;
        previewing = true;
        return true;
    }

    public void stopPreviewDevice(long handle) {
        renderer(handle).previewDevice = null;
        previewing = false;
    }

    public void destroyVideoUnit(IVideoUnit unit) {
        destroyedUnits.add(unit);
    }

    public void glViewSizeChanged(long handle, int width, int height) {
        renderer(handle).glWidth = width;
        renderer(handle).glHeight = height;
    }

    public void showAttendeeVideo(long handle, long userId, int resolution, boolean preferLowResolution) {
        showVideo(handle, userId, resolution, false).preferLowResolution = preferLowResolution;
    }

    public void showActiveVideo(long handle, long userId, int resolution) {
        showVideo(handle, userId, resolution, true);
    }

    private Renderer showVideo(long handle, long userId, int resolution, boolean active) {
        Renderer renderer = renderer(handle);
        renderer.shownUser = userId;
        renderer.resolution = resolution;
        renderer.activeVideo = active;
        return renderer;
    }

    public void stopShowVideo(long handle) {
        renderer(handle).shownUser = 0;
    }

    public void enable180p(boolean enable) {
        enabled180p = enable;
    }

    public boolean isSameVideo(long userId, long otherUserId) {
        return userId == otherUserId;
    }

    public int getVideoTypeByID(long userId) {
        return videoTypes.getOrDefault(userId, 2);
    }

    public boolean isSelectedUser(long userId) {
        return selectedUsers.contains(userId);
    }

    public boolean querySubStatus(long userId) {
        return !unsubscribableUsers.contains(userId);
    }

    public boolean isVideoStarted() {
        return videoStarted;
    }

    public boolean isPreviewing() {
        return previewing;
    }
}
