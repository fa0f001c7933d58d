/*
 * A FrameLayout that owns one VideoViewManager for its whole life. Code that binds units into that
 * manager calls refresh, so the view measures and draws again for them.
 */
package com.belrozo.videobox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import us.zoom.sdk.VideoViewManager;

/**
 * The video view of the minimized meeting tile.
 */
public class MinMeetingView extends FrameLayout {

    private final VideoViewManager videoViewMgr = new VideoViewManager();

    public MinMeetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewManager getVideoViewMgr() {
        return videoViewMgr;
    }

    /**
     * Lays the view out again for the units just bound.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}
