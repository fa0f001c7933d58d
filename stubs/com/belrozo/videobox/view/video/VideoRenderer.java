package com.belrozo.videobox.view.video;

import android.opengl.GLSurfaceView;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the meeting engine's GL video renderer on a view and a group index. The engine's
 * native drawing is not rebuilt: each GL callback only records that the base did its part.
 */
public abstract class VideoRenderer implements GLSurfaceView.Renderer {

    private boolean running = true;
    private int width;
    private int height;
    private int renderRequests;
    private int surfacesCreated;
    private int surfaceChanges;
    private int framesDrawn;
    private int contextsReleased;

    public VideoRenderer(View view, int group) {
    }

    public boolean isRunning() {
        return running;
    }

    public void stopRenderer() {
        running = false;
    }

    public void requestRender() {
        renderRequests++;
    }

    public int getRenderRequests() {
        return renderRequests;
    }

    /** How many times the base ran each GL callback: created, changed, drawn, released. */
    public int[] getBaseCalls() {
        return new int[] {surfacesCreated, surfaceChanges, framesDrawn, contextsReleased};
    }

    public void beforeGLContextDestroyed() {
        contextsReleased++;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfacesCreated++;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        surfaceChanges++;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        framesDrawn++;
    }

    protected abstract void onGLSurfaceCreated();

    protected abstract void onGLSurfaceChanged(int width, int height);

    protected abstract void onGLSurfaceDestoryed();

    public abstract void onDrawFrame(GL10 gl, VideoRenderer render);
}
