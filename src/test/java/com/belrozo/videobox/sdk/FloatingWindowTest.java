/*
 * Drives the FloatingWindow singleton under Robolectric. Each test shows the tile over a fresh
 * Activity and reads the result from the shadow window manager, from the VideoViewManager units in
 * its MinMeetingView, and from singleton fields. setUp first puts every shared singleton into a
 * known state, since they outlive a test: one user, active video user 7, no share, no minimize
 * handler, and overlay drawing allowed. Units are compared as the text describe builds.
 */
package com.belrozo.videobox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.overlay.permission.compat.OverlayPermissionCompat;
import app.res.R;

import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import us.zoom.sdk.MinimizeHandler;
import us.zoom.sdk.SdkCore;
import us.zoom.sdk.VideoViewManager;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    private Activity activity;
    private FloatingWindow tile;
    private ConfMgr conf;

    @Before
    public void setUp() throws Exception {
        // the tile is a singleton; each test starts with a new one
        Field instance = FloatingWindow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        tile = FloatingWindow.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        conf = ConfMgr.getInstance();
        // Fresh status and context objects drop flags that earlier tests set, such as myUserId and
        // silentMode.
        conf.confStatus = new CmmConfStatus();
        conf.confContext = new CmmConfContext();
        conf.shareObj = null;
        conf.clientWithoutOnHoldUserCount = 1;
        ConfUI.getInstance().activeVideo = 7;
        SdkUiManager.getInstance().setMinimizeHandler(null);
        // Null marks that no tap has yet returned to the meeting, so a test can tell whether one
        // did.
        SdkCore.getInstance().getMeetingController().returnedTo = null;
        OverlayPermissionCompat.setSupported(false);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void hide() {
        tile.hideWindow();
        tile.hideWindow();
    }

    /**
     * Copies the shadow's list before removing the decor view, so an empty result means no tile is
     * up.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>(windowManager.getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }

    private ViewGroup shownTile() {
        assertEquals(1, windows().size());
        return (ViewGroup) windows().get(0);
    }

    private List<VideoViewManager.Unit> units() {
        return ((MinMeetingView) shownTile().findViewById(R.id.min_meeting_view)).getVideoViewMgr().units;
    }

    /**
     * Writes each unit as its kind and user id, adds " fill" when its rect fills the parent, and
     * ends it with ';'. One video unit of user 7 filling the tile gives "video 7 fill;", and no
     * units give "".
     */
    private static String describe(List<VideoViewManager.Unit> units) {
        StringBuilder text = new StringBuilder();
        for (VideoViewManager.Unit unit : units) {
            text.append(unit.kind).append(' ').append(unit.userId).append(unit.rect.fillParent ? " fill;" : ";");
        }
        return text.toString();
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Without permission, checkAndShow starts the settings action for result with request code
     * 1100 and this package's URI, and it shows nothing. handleOverlayResult returns false while
     * permission is still denied and false for code 1101; it shows the tile only for 1100 once
     * permission is granted. That tile then takes two hideWindow calls to go.
     */
    @Test
    public void withoutOverlayPermissionItAsksAndShowsOnlyOnTheResult() {
        ShadowSettings.setCanDrawOverlays(false);
        tile.checkAndShow(activity);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1100, asked.requestCode);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), asked.intent.getDataString());
        assertTrue(windows().isEmpty());

        assertFalse(tile.handleOverlayResult(1100, activity));
        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(tile.handleOverlayResult(1101, activity));
        assertTrue(windows().isEmpty());
        assertTrue(tile.handleOverlayResult(1100, activity));
        shownTile();
        tile.hideWindow();
        shownTile();
        tile.hideWindow();
        assertTrue(windows().isEmpty());
    }

    /**
     * With the compat layer supported, checkAndShow asks it and records the Activity, and its
     * permissionGranted flag alone lets the result show the tile. The flag is reset because the
     * compat instance is shared.
     */
    @Test
    public void aVendorGrantedPermissionAlsoShowsTheTile() {
        ShadowSettings.setCanDrawOverlays(false);
        OverlayPermissionCompat.setSupported(true);
        tile.checkAndShow(activity);
        assertSame(activity, OverlayPermissionCompat.getInstance().requestedFrom);
        OverlayPermissionCompat.getInstance().permissionGranted = true;
        assertTrue(tile.handleOverlayResult(1100, activity));
        shownTile();
        OverlayPermissionCompat.getInstance().permissionGranted = false;
    }

    @Test
    public void theTileShowsTheActiveUserTopRightAndSendsTheMeetingBack() {
        tile.checkAndShow(activity);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shownTile().getLayoutParams();
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes follow the density d. Width is 120d rounded, x is the screen width minus the width
        // minus 20d, and y is the larger of 45d and the status bar height. At d = 2 on a 720 px
        // screen, that gives width 240 and x = 720 - 240 - 40 = 440.
        int width = (int) (120 * density + 0.5f);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - width - (int) (20 * density + 0.5f), params.x);
        assertEquals(Math.max((int) (45 * density + 0.5f), statusBarHeight()), params.y);
        assertEquals(width, params.width);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals("video 7 fill;", describe(units()));
        // With no minimize handler set, showing moves the Activity's task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * The platform's status bar height, used as the smallest y a drag allows.
     */
    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(id);
    }

    /**
     * With shareStatus 3 the tile shows the share of activeUserID. The minimize handler receives
     * the Activity, and the task stays in front. The ConfUI events then rebind the units straight
     * away, with no looper idle. With shareStatus 1 and three users, the tile shows the active
     * unit for user 0. With one user and myUserId equal to the active video, it shows the own
     * video unit and sets inMuteVideo.
     */
    @Test
    public void unitsFollowSharingCrowdsAndOwnVideoAndAMinimizeHandlerTakesOver() {
        Activity[] minimized = new Activity[1];
        SdkUiManager.getInstance().setMinimizeHandler(a -> minimized[0] = a);
        conf.shareObj = new ShareSessionMgr();
        conf.shareObj.shareStatus = 3;
        conf.shareObj.activeUserID = 9;
        tile.checkAndShow(activity);
        assertEquals("share 9 fill;", describe(units()));
        assertSame(activity, minimized[0]);
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        conf.shareObj.shareStatus = 1;
        conf.clientWithoutOnHoldUserCount = 3;
        ConfUI.getInstance().sinkUserEvent(1, 8, 0);
        assertEquals("active 0 fill;", describe(units()));

        conf.clientWithoutOnHoldUserCount = 1;
        conf.confStatus.myUserId = 7;
        ConfUI.getInstance().sinkUserStatusChanged(52, 7, 0);
        assertEquals("video 7 fill;", describe(units()));
        assertTrue(ZMConfComponentMgr.getInstance().inMuteVideo);
    }

    /**
     * Status change 39, and a user event in silent mode, both leave no units and make the hint
     * visible. The hint is hidden by hand in between, so the second check proves that the user
     * event shows it again. After status change 1, a tap removes the tile without returning to the
     * meeting.
     */
    @Test
    public void conferenceEventsClearTheUnitsAndShowTheHint() {
        tile.checkAndShow(activity);
        View hint = shownTile().findViewById(R.id.hint_view);
        ConfUI.getInstance().sinkConfStatusChanged2(39, 1);
        assertEquals("", describe(units()));
        assertEquals(View.VISIBLE, hint.getVisibility());

        hint.setVisibility(View.GONE);
        conf.confContext.silentMode = true;
        ConfUI.getInstance().sinkUserEvent(0, 8, 0);
        assertEquals("", describe(units()));
        assertEquals(View.VISIBLE, hint.getVisibility());

        ConfUI.getInstance().sinkConfStatusChanged2(1, 0);
        touch(shownTile(), MotionEvent.ACTION_DOWN, 700, 200);
        touch(shownTile(), MotionEvent.ACTION_UP, 700, 200);
        assertNull(SdkCore.getInstance().getMeetingController().returnedTo);
        assertTrue(windows().isEmpty());
    }

    /**
     * A drag keeps the tile on screen. Dragging far up and left pins it to x 0 and y equal to the
     * status bar height. Dragging far down and right pins it to the screen size minus the tile
     * size. The spot where the finger lifts is kept, so hiding and showing again puts the tile
     * back there.
     */
    @Test
    public void draggingMovesTheTileInsideTheScreenAndTheNextShowKeepsIt() {
        tile.checkAndShow(activity);
        ViewGroup view = shownTile();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        int x = params.x;
        int y = params.y;
        touch(view, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(0, params.x);
        assertEquals(statusBarHeight(), params.y);
        touch(view, MotionEvent.ACTION_MOVE, 5000, 5000);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenWidth - params.width, params.x);
        assertEquals(screenHeight - params.height, params.y);
        touch(view, MotionEvent.ACTION_MOVE, 5000 - 40, 5000 - 300);
        touch(view, MotionEvent.ACTION_UP, 5000 - 40, 5000 - 300);
        int droppedX = params.x;
        int droppedY = params.y;

        tile.hideWindow();
        assertTrue(windows().isEmpty());
        tile.checkAndShow(activity);
        params = (WindowManager.LayoutParams) shownTile().getLayoutParams();
        assertEquals(droppedX + "," + droppedY, params.x + "," + params.y);
        // Proves the kept spot differs from the starting one, so the equality above cannot pass by
        // coincidence.
        assertTrue(droppedX != x || droppedY != y);
    }

    /**
     * A down and up at one point hand the Activity to the meeting controller and remove the tile.
     */
    @Test
    public void aTapReturnsToTheMeetingAndHidesTheTile() {
        tile.checkAndShow(activity);
        touch(shownTile(), MotionEvent.ACTION_DOWN, 700, 200);
        touch(shownTile(), MotionEvent.ACTION_UP, 700, 200);
        assertSame(activity, SdkCore.getInstance().getMeetingController().returnedTo);
        assertTrue(windows().isEmpty());
    }
}
