/*
 * Checks SdkHelper's conditions and timers, SdkSafeRenderer's guards, and the TaskQueue and
 * MainHandler plumbing. Time moves only when the main looper is idled. setUp marks the conference
 * app created, clears the Mainboard's URL action and clears the cleanup flag, because these
 * singletons keep state between tests and the renderer checks depend on them.
 */
package com.belrozo.videobox.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.belrozo.videobox.VideoBoxApp;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.SdkConfUIBridge;
import com.belrozo.videobox.mainboard.Mainboard;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.view.video.ZPGLSurfaceView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingSdkTest {

    private VideoBoxApp app;

    @Before
    public void setUp() {
        app = VideoBoxApp.getInstance();
        Mainboard.getMainboard().setSDKConfAppCreated(true);
        Mainboard.getMainboard().notifyUrlAction(null);
        ConfUI.getInstance().setSDKCleanUpconfing(false);
    }

    /**
     * The customized UI needs SDK mode, the PTApp switch and the sdk_use_customized_meeting_ui
     * preference all at once; turning off any one makes it false.
     */
    @Test
    public void customizedMeetingUiNeedsSdkModeCustomizedUiAndThePreference() {
        app.setSdkMode(true);
        PTApp.getInstance().setSdkEnableCustomizedUI(true);
        assertFalse(SdkHelper.isCustomizedMeetingUi());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sdk_use_customized_meeting_ui", true).commit();
        assertTrue(SdkHelper.isCustomizedMeetingUi());
        PTApp.getInstance().setSdkEnableCustomizedUI(false);
        assertFalse(SdkHelper.isCustomizedMeetingUi());
        PTApp.getInstance().setSdkEnableCustomizedUI(true);
        app.setSdkMode(false);
        assertFalse(SdkHelper.isCustomizedMeetingUi());
    }

    /**
     * Empty and null URLs are accepted but leave nothing pending. A real URL is stored on the
     * Mainboard and marks the app pending. Readiness alone does not clear that flag, which is
     * still set after four seconds of looper time.
     */
    @Test
    public void urlActionIsHandedToTheMainboardAndStaysPendingOnceReady() {
        assertTrue(SdkHelper.handleUrlAction(""));
        assertTrue(SdkHelper.handleUrlAction(null));
        assertFalse(app.isUrlActionPending());
        assertNull(Mainboard.getMainboard().getUrlAction());

        assertTrue(SdkHelper.handleUrlAction("videobox://join?confno=42"));
        assertTrue(app.isUrlActionPending());
        assertEquals("videobox://join?confno=42", Mainboard.getMainboard().getUrlAction());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1000));
        app.setConfProcessReady(true);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(app.isUrlActionPending());
    }

    /**
     * With nothing ready, the pending flag is cleared after exactly 2000 ms of main-looper time:
     * it is still set at 1990 ms and gone at 2000 ms.
     */
    @Test
    public void waitingGivesUpAfterTwoSecondsAndClearsThePendingAction() {
        app.setUrlActionPending(true);
        SdkHelper.waitUntilReady();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1990));
        assertTrue(app.isUrlActionPending());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(app.isUrlActionPending());
    }

    /**
     * The result comes from ActivityManager's running processes. It is true with the shadow's
     * default list and false once this package is listed as IMPORTANCE_BACKGROUND.
     */
    @Test
    public void foregroundOnlyWhileTheAppProcessIsForeground() {
        assertTrue(SdkHelper.isAppInForeground());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        assertFalse(SdkHelper.isAppInForeground());
    }

    /**
     * onSurfaceCreated reaches the base once. onSurfaceChanged without a created conference app
     * records the size but skips the base. A draw during cleanup is skipped, and the same draw
     * after cleanup runs. beforeGLContextDestroyed with no earlier requestStop leaves the last
     * slot at 0.
     */
    @Test
    public void safeRendererSkipsTheBaseGlWorkUnlessTheSdkIsReady() {
        ZPGLSurfaceView view = new ZPGLSurfaceView(app);
        SdkSafeRenderer renderer = new SdkSafeRenderer(view, 2);
        renderer.onSurfaceCreated(null, null);
        assertEquals(0, view.getRenderMode());

        Mainboard.getMainboard().setSDKConfAppCreated(false);
        renderer.onSurfaceChanged(null, 640, 360);
        assertEquals(640, renderer.getWidth());
        assertEquals(360, renderer.getHeight());
        ConfUI.getInstance().setSDKCleanUpconfing(true);
        Mainboard.getMainboard().setSDKConfAppCreated(true);
        renderer.onDrawFrame(null);
        assertArrayEquals(new int[] {1, 0, 0, 0}, renderer.getBaseCalls());

        ConfUI.getInstance().setSDKCleanUpconfing(false);
        renderer.onDrawFrame(null);
        renderer.beforeGLContextDestroyed();
        assertArrayEquals(new int[] {1, 0, 1, 0}, renderer.getBaseCalls());
    }

    /**
     * requestStop stops the renderer, requests one render and raises the shared GL task count by
     * one. A draw before the conference app exists leaves the count raised.
     * beforeGLContextDestroyed, once the app is created, lowers the count and reaches the base. A
     * second requestStop on the stopped renderer adds nothing.
     */
    @Test
    public void requestStopRaisesTheGlTaskCountOnceUntilTheNextReadyCallback() {
        SdkSafeRenderer renderer = new SdkSafeRenderer(new ZPGLSurfaceView(app), 1);
        int count = SdkConfUIBridge.getGLRunTaskCount();
        renderer.requestStop();
        assertFalse(renderer.isRunning());
        assertEquals(1, renderer.getRenderRequests());
        assertEquals(count + 1, SdkConfUIBridge.getGLRunTaskCount());

        Mainboard.getMainboard().setSDKConfAppCreated(false);
        renderer.onDrawFrame(null);
        assertEquals(count + 1, SdkConfUIBridge.getGLRunTaskCount());
        Mainboard.getMainboard().setSDKConfAppCreated(true);
        renderer.beforeGLContextDestroyed();
        assertEquals(count, SdkConfUIBridge.getGLRunTaskCount());
        assertEquals(1, renderer.getBaseCalls()[3]);
        renderer.requestStop();
        assertEquals(count, SdkConfUIBridge.getGLRunTaskCount());
    }

    /**
     * MainHandler.post only queues work on the main looper, so ran[1] stays false until the looper
     * is idled; both flags are set afterwards.
     */
    @Test
    public void queuedTasksRunAndTheMainHandlerPostsToTheMainLooper() {
        boolean[] ran = new boolean[2];
        TaskQueue.getInstance().enqueue(new NamedTask("join") {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        MainHandler.getInstance().post(() -> ran[1] = true);
        assertFalse(ran[1]);
        shadowOf(app.getMainLooper()).idle();
        assertArrayEquals(new boolean[] {true, true}, ran);
    }
}
