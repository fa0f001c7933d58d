/*
 * Callbacks for render events: readiness, unit and rectangle changes, share receiving, user
 * changes and size changes. As an IListener, it fits wherever that type is expected.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

import us.zoom.androidlib.util.IListener;

public interface RenderListener extends IListener {

    void onReady();

    void onUnitChanged(RendererUnitInfo unitInfo, long userId);

    void onRectChanged(float left, float top, float right, float bottom);

    void onShareUserReceivingStatus(long userId);

    void onUserChanged(long userId);

    void onSizeChanged(int width, int height);
}
