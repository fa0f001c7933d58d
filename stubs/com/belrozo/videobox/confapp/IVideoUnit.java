package com.belrozo.videobox.confapp;

/**
 * Stand-in for the meeting engine's video unit type.
 */
public interface IVideoUnit {

    void clearRenderer();

    int getBottom();

    int getHeight();

    int getLeft();

    long getRendererInfo();

    int getRight();

    int getTop();

    String getUnitName();

    long getUser();

    int getWidth();

    boolean isPaused();

    void onCreate();

    void onDestroy();

    void onGLViewSizeChanged(int width, int height);

    void onIdle();

    void pause();

    void removeUser();

    void resume();

    void setUnitName(String unitName);

    void setUser(long userId);

    void updateUnitInfo(RendererUnitInfo unitInfo);
}
