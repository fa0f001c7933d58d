/*
 * Gates the base video renderer's GL callbacks so they reach it only while a mainboard exists, its
 * SDK conference app is created, and no SDK cleanup is running; the empty hook methods run either
 * way. A stop request stops the renderer, marks a pending stop, raises a shared GL task counter
 * and asks for one more frame. The next forwarded callback lowers the counter and clears the flag.
 */
package com.belrozo.videobox.sdk;

import android.opengl.GLSurfaceView;
import android.view.View;

import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.mainboard.Mainboard;
import com.belrozo.videobox.view.video.VideoRenderer;
import com.belrozo.videobox.view.video.ZPGLSurfaceView;
import com.belrozo.videobox.view.video.ZPGLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import us.zoom.androidlib.util.ZMLog;

public class SdkSafeRenderer extends VideoRenderer {
    private static final String TAG = SdkSafeRenderer.class.getSimpleName();

    /**
     * Set on every onSurfaceChanged, even when the SDK is not ready, and returned by
     * getWidth/getHeight; zero until the first change.
     */
    private int width = 0;
    private int height = 0;
    private int groupIndex = 0;
    private View view;

    /**
     * True from requestStop until the next forwarded callback, so each stop raises and lowers the
     * counter exactly once.
     */
    private boolean stopPending = false;

    public SdkSafeRenderer(View videoView, int group) {
        super(videoView, group);
        groupIndex = group;
        view = videoView;
    }

    /**
     * A no-op when no stop is pending, so it can follow every forwarded callback.
     */
    private void resetStop() {
        if (stopPending) {
            SdkConfUIBridge.decrementGLRunTaskCount();
            stopPending = false;
            ZMLog.j(TAG, "reset stop after run group index =" + groupIndex);
        }
    }

    private static boolean isSdkReady() {
        Mainboard mainboard = Mainboard.getMainboard();
        return mainboard != null
                && mainboard.isSDKConfAppCreated()
                && !ConfUI.getInstance().isSDKCleanUpconfing();
    }

    /**
     * Ignored when not running or already pending, so repeated calls add one count at most;
     * requestRender schedules the frame whose callback releases it.
     */
    public final void requestStop() {
        if (isRunning() && !stopPending) {
            ZMLog.j(TAG, "need stop after run group index =" + groupIndex);
            stopRenderer();
            stopPending = true;
            SdkConfUIBridge.incrementGLRunTaskCount();
            requestRender();
        }
    }

    @Override
    protected void onGLSurfaceCreated() {

    }

    @Override
    protected void onGLSurfaceChanged(int width, int height) {

    }

    @Override
    protected void onGLSurfaceDestoryed() {

    }

    @Override
    public void beforeGLContextDestroyed() {
        // The base teardown runs only when a stop is pending and the SDK is ready.
        if (isSdkReady()) {
            if (stopPending) {
                super.beforeGLContextDestroyed();
            }
            resetStop();
        }
        onGLSurfaceDestoryed();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        if (isSdkReady()) {
            super.onSurfaceChanged(gl, width, height);
            resetStop();
        }
        onGLSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Both view types render on demand, so frames come from requestRender calls.
        if (view instanceof ZPGLSurfaceView) {
            ((ZPGLSurfaceView) view).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else if (view instanceof ZPGLTextureView) {
            ((ZPGLTextureView) view).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        if (isSdkReady()) {
            super.onSurfaceCreated(gl, config);
            resetStop();
        }
        onGLSurfaceCreated();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (isSdkReady()) {
            super.onDrawFrame(gl);
            resetStop();
        }
        // The subclass hook runs even when the SDK is not ready.
        onDrawFrame(gl, this);
    }

    @Override
    public void onDrawFrame(GL10 gl, VideoRenderer render) {

    }

}
