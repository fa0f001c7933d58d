/*
 * Shows the minimized meeting as a small draggable overlay window that plays either the active
 * share or a participant's video. checkAndShow either opens the system overlay-permission screen
 * with request code 1100, whose result must be passed to handleOverlayResult, or goes straight to
 * showWindow. showWindow sizes and places the window, inflates its views once, adds them through
 * WindowManager, fills them via refreshVideo and then minimizes the activity. The conference
 * callbacks of confListener rebuild or clear the video units while the window is up. A tap returns
 * to the meeting, and hideWindow removes the view and the listener.
 */
package com.belrozo.videobox.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.overlay.permission.compat.OverlayPermissionCompat;
import app.res.R;

import com.belrozo.videobox.ConfDataHelper;
import com.belrozo.videobox.confapp.CmmConfContext;
import com.belrozo.videobox.confapp.CmmConfStatus;
import com.belrozo.videobox.confapp.ConfMgr;
import com.belrozo.videobox.confapp.ConfUI;
import com.belrozo.videobox.confapp.ShareSessionMgr;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;

import us.zoom.androidlib.utils.AppUtil;
import us.zoom.androidlib.utils.OsUtil;
import us.zoom.androidlib.utils.StatusBarUtil;
import us.zoom.androidlib.utils.UIUtil;
import us.zoom.androidlib.utils.WindowTypeUtil;
import us.zoom.sdk.MinimizeHandler;
import us.zoom.sdk.OverlayHost;
import us.zoom.sdk.SdkCore;
import us.zoom.sdk.VideoUnitRect;
import us.zoom.sdk.VideoViewManager;

public class FloatingWindow {
    private static FloatingWindow instance = null;

    /**
     * Set when handleOverlayResult shows the window. While it is true, the next hideWindow call
     * only clears it and leaves the window attached, so removal happens on the following call.
     */
    private boolean permissionGranted = false;
    /**
     * refreshVideo registers this listener and hideWindow removes it; its callbacks keep the
     * window's video current.
     */
    private ConfUI.SimpleConfUIListener confListener = new ConfUI.SimpleConfUIListener() {
        @Override
        public boolean onConfStatusChanged2(int status, long params) {
            switch (status) {
                // Status 1 drops the stored activity, so a later tap only hides the window and
                // skips returnToMeeting.
                case 1:
                    activity = null;
                    break;
                case 39:
                    // With status 39 and params 1, every video unit is removed and the hint view
                    // is shown in their place.
                    if (params == 1) {
                        VideoViewManager videoViewMgr = meetingView.getVideoViewMgr();
                        if (videoViewMgr != null) {
                            videoViewMgr.removeAllVideoUnits();
                        }
                        if (hintView != null) {
                            hintView.setVisibility(View.VISIBLE);
                        }
                    }
            }
            return super.onConfStatusChanged2(status, params);
        }

        @Override
        public boolean onUserEvent(int type, long userId, int reason) {

            // Every user event rebuilds the units first. For type 0 in silent mode, the units just
            // added are removed again and the hint is shown.
            refreshVideo();
            if (type == 0) {
                CmmConfContext confContext = ConfMgr.getInstance().getConfContext();

                if (confContext != null && confContext.inSilentMode()) {
                    VideoViewManager mgr = meetingView.getVideoViewMgr();
                    if (mgr != null) {
                        mgr.removeAllVideoUnits();
                    }
                    if (hintView != null) {
                        hintView.setVisibility(View.VISIBLE);
                    }
                }

            }
            return super.onUserEvent(type, userId, reason);
        }

        @Override
        public boolean onUserStatusChanged(int status, long userId, int value) {
            switch (status) {
                case 52:
                    // Status 52 refreshes only while the window is set up, because hideWindow
                    // nulls container and meetingView and refreshVideo reads meetingView.
                    if (container == null || windowManager == null || meetingView == null) {
                        return super.onUserStatusChanged(status, userId, value);
                    }
                    refreshVideo();
                    break;

            }
            return super.onUserStatusChanged(status, userId, value);
        }
    };
    /**
     * Taps go to gestureDetector first, and its TapListener consumes single tap-ups so they never
     * move the window. Returning true for every event keeps the whole gesture coming to this view.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Records the raw screen point where the drag starts and stops the parent from
                    // taking over the rest of the gesture.
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // drag the window, kept inside the screen and below the status bar
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
                    int dx = (int) event.getRawX() - touchX;
                    int dy = (int) event.getRawY() - touchY;
                    int x = params.x + dx;
                    int y = params.y + dy;
                    // For example, with screenWidth 1080 and viewWidth 360, x stays within 0..720:
                    // params.x 700 plus dx 50 gives 750, which is cut to 720. y likewise stays
                    // between statusBarHeight and screenHeight minus viewHeight.
                    x = x < 0 ? 0 : x;
                    x = x > (screenWidth - viewWidth) ? (screenWidth - viewWidth) : x;
                    y = y < statusBarHeight ? statusBarHeight : y;
                    y = y > (screenHeight - viewHeight) ? (screenHeight - viewHeight) : y;
                    params.x = x;
                    params.y = y;
                    // Saved so the next showWindow reopens the window where it was dropped.
                    posX = x;
                    posY = y;
                    windowManager.updateViewLayout(container, params);
                    // The reference point moves to this event, so each MOVE applies only the
                    // distance since the previous event rather than since ACTION_DOWN.
                    touchX = (int) event.getRawX();
                    touchY = (int) event.getRawY();
                    break;
            }

            return true;
        }
    };
    /**
     * showWindow sets this one rectangle to 0,0,100,100 with fillParent and reuses it for every
     * unit.
     */
    private VideoUnitRect videoRegion;
    private GestureDetector gestureDetector;
    /**
     * 悬浮窗口里面的内容视图
     */
    private ViewGroup container;
    private MinMeetingView meetingView;
    private View hintView;
    /**
     * Holds the activity the window was last shown from; onMinimizeTapped returns to the meeting
     * with it.
     */
    private Activity activity;
    /**
     * 悬浮窗口的位置参数
     */
    private int posX;
    private int posY;
    private int viewWidth;
    private int viewHeight;
    private int statusBarHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * 管理类
     */
    private WindowManager windowManager;
    private OverlayHost overlayHost;
    /**
     * 触摸点x轴位置
     */
    private int touchX;
    /**
     * 触摸点y轴位置
     */
    private int touchY;

    private FloatingWindow() {

    }

    public static FloatingWindow getInstance() {
        if (instance == null) {
            synchronized (FloatingWindow.class) {
                if (instance == null) {
                    instance = new FloatingWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the video when nobody is sharing. The active video user is bound directly when
     * getClientWithoutOnHoldUserCount(true) is at most one, unless view-only is both enabled and
     * in effect. If that user is the local one, sinkInMuteVideo(true) is called first. Otherwise
     * an active-video unit is added. For example, one client in a view-only meeting with view-only
     * enabled takes the else branch.
     */
    private void bindVideoView(VideoViewManager mgr) {
        if (ConfMgr.getInstance().getClientWithoutOnHoldUserCount(true) <= 1
                && (!ConfDataHelper.Holder.INSTANCE.isViewOnlyEnabled() || !ConfMgr.getInstance().isViewOnlyMeeting())) {

            long userId = ConfUI.getInstance().getActiveVideo();
            CmmConfStatus status = ConfMgr.getInstance().getConfStatusObj();

            if (status != null && status.isMyself(userId)) {
                ZMConfComponentMgr.getInstance().sinkInMuteVideo(true);
            }
            mgr.addVideoUnit(userId, videoRegion);
        } else {
            mgr.addActiveVideoUnit(videoRegion);
        }
    }

    /**
     * 显示并播放视频
     */
    private void showWindow(Activity activity) {
        // A null activity returns before any state changes.
        if (activity == null) {
            return;
        }
        this.activity = activity;
        screenWidth = UIUtil.getDisplayWidth(activity);
        screenHeight = UIUtil.getDisplayHeight(activity);

        if (activity != null) {
            if (overlayHost != null) {
                overlayHost.prepare();
                throw null;
            } else {
                viewWidth = UIUtil.dip2px(activity, 120.0f);
                viewHeight = UIUtil.dip2px(activity, 180.0f);
                // Default placement when either coordinate is zero, including after a drag to the
                // left edge. If dip2px gives 360 for 120 and 60 for 20 on a 1080-pixel-wide
                // display, posX is 1080 - 360 - 60 = 660.
                if (posX == 0 || posY == 0) {
                    Resources resources = activity.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    posX = metrics.widthPixels - viewWidth - UIUtil.dip2px(activity, 20.0f);
                    posY = UIUtil.dip2px(activity, 45f);
                }
                if (viewWidth <= 0) {
                    viewWidth = UIUtil.dip2px(activity, 120.0f);
                }
                if (viewHeight <= 0) {
                    viewHeight = UIUtil.dip2px(activity, 180.0f);
                }
                // Stored for the drag clamp; it also keeps the window from starting above the
                // status bar.
                statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
                if (posY < statusBarHeight) {
                    posY = statusBarHeight;
                }
            }
        }


        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        // Views are inflated on the first show or after hideWindow has nulled container, and the
        // gesture detector and touch listener are attached with them.
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.min_meeting_window, null);
            meetingView = container.findViewById(R.id.min_meeting_view);
            hintView = container.findViewById(R.id.hint_view);
            videoRegion = new VideoUnitRect(0, 0, 100, 100);
            videoRegion.fillParent = true;
            gestureDetector = new GestureDetector(activity, new TapListener());
            container.setOnTouchListener(touchListener);
        }

        // Adding only when detached means that a repeated show while visible just refreshes the
        // video and minimizes again.
        if (!container.isAttachedToWindow()) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // TYPE_TOAST is the default. On Android N or later with overlay permission,
            // TYPE_SYSTEM_ALERT is used, and WindowTypeUtil.adjustType decides the final type.
            int typeParam = WindowManager.LayoutParams.TYPE_TOAST;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Settings.canDrawOverlays(activity)) {
                typeParam = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            layoutParams.type = WindowTypeUtil.adjustType(typeParam);

            // FLAG_NOT_FOCUSABLE leaves key input to the windows behind. With LEFT and TOP
            // gravity, x and y are offsets from the top-left corner, which the drag clamp assumes.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.x = posX;
            if (posY < statusBarHeight) {
                layoutParams.y = statusBarHeight;
            } else {
                layoutParams.y = posY;
            }
            layoutParams.height = viewHeight;
            layoutParams.width = viewWidth;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowManager.addView(container, layoutParams);
        }
        // Video is bound after the view is added. A registered MinimizeHandler then handles
        // minimizing; otherwise the whole task moves to the back while the overlay stays on
        // screen.
        refreshVideo();
        MinimizeHandler minimizeHandler = SdkUiManager.getInstance().getMinimizeHandler();
        if (minimizeHandler != null) {
            minimizeHandler.onMinimize(activity);
        } else {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * Returns before registering confListener when there is no VideoViewManager. Otherwise it
     * clears all units and adds a share unit when the share user id is positive and the share
     * status is 2 or 3. In every other case bindVideoView decides, for example when there is no
     * share object and the id is -1.
     */
    private void refreshVideo() {
        VideoViewManager mgr = meetingView.getVideoViewMgr();

        if (mgr == null) {
            return;
        }
        ConfUI.getInstance().addListener(confListener);
        mgr.removeAllVideoUnits();
        long userId = getActiveShareUserId();
        if (userId > 0 && (isScreenSharing() || isShareReceiving())) {
            mgr.addShareVideoUnit(userId, videoRegion);
        } else {
            bindVideoView(mgr);
        }
        meetingView.refresh();
    }

    /**
     * 是否处于屏幕共享
     */
    private static boolean isScreenSharing() {
        ShareSessionMgr sessionMgr = ConfMgr.getInstance().getShareObj();
        if (sessionMgr == null) {
            return false;
        }
        return sessionMgr.getShareStatus() == 3;
    }

    /**
     * 是否处于屏幕共享接收状态中
     */
    private static boolean isShareReceiving() {
        ShareSessionMgr sessionMgr = ConfMgr.getInstance().getShareObj();
        if (sessionMgr == null) {
            return false;
        }
        return sessionMgr.getShareStatus() == 2;
    }

    /**
     * 获取正在进行共享的用户userId
     */
    private static long getActiveShareUserId() {
        ShareSessionMgr sessionMgr = ConfMgr.getInstance().getShareObj();
        if (sessionMgr == null) {
            return -1;
        }
        return sessionMgr.getActiveUserID();
    }

    /**
     * 检查授权结果,并添加窗口
     */
    public final void checkAndShow(Activity activity) {
        // On Android M and later without overlay permission, a supported OverlayPermissionCompat
        // is notified first. Then the overlay settings screen for this package opens, and its
        // result must reach handleOverlayResult.
        if (OsUtil.isAtLeastM() && !Settings.canDrawOverlays(activity)) {
            OverlayPermissionCompat.getInstance();
            if (OverlayPermissionCompat.isSupported()) {
                OverlayPermissionCompat.getInstance().onRequestPermission(activity);
            }

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppUtil.getPackageName(activity)));
            activity.startActivityForResult(intent, 1100);
        } else {
            showWindow(activity);
        }

    }

    /**
     * Returns false for any request code other than 1100, leaving that result to the caller. For
     * 1100 the window shows if the OS reports overlay permission, if the device is below M, or if
     * a supported OverlayPermissionCompat reports the permission granted.
     */
    public final boolean handleOverlayResult(int requestCode, Activity activity) {
        if (requestCode == 1100) {
            OverlayPermissionCompat.getInstance();
            if (OverlayPermissionCompat.isSupported()) {
                OverlayPermissionCompat.getInstance().onPermissionResult(activity);
            }

            if ((!OsUtil.isAtLeastM() || Settings.canDrawOverlays(activity))) {
                permissionGranted = true;
                showWindow(activity);
                return true;
            } else {
                OverlayPermissionCompat.getInstance();
                if (OverlayPermissionCompat.isSupported() && OverlayPermissionCompat.getInstance().isPermissionGranted()) {
                    permissionGranted = true;
                    showWindow(activity);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从布局管理中删除
     */
    public final void hideWindow() {
        // If the window was never built or is already hidden, this call only resets
        // permissionGranted.
        if (container != null && windowManager != null && meetingView != null && !permissionGranted) {
            VideoViewManager mgr = meetingView.getVideoViewMgr();
            if (mgr != null) {
                mgr.removeAllVideoUnits();
            }
            // removeView throws when the view is not attached; the exception is ignored so the
            // fields below are still cleared.
            try {
                windowManager.removeView(container);
            } catch (Exception e) {

            }

            // A null container makes the next showWindow inflate fresh views. posX and posY are
            // kept, so the window reopens at its last position.
            container = null;
            meetingView = null;
            activity = null;
            ConfUI.getInstance().removeListener(confListener);
        } else {
            permissionGranted = false;
        }

    }

    /**
     * 点击浮窗回到会议界面
     */
    public final void onMinimizeTapped() {
        // returnToMeeting runs only while an activity is still held; the window is hidden either
        // way.
        if (activity != null) {
            SdkCore.getInstance().getMeetingController().returnToMeeting(activity);
        }
        hideWindow();
    }

    /**
     * Turns a single tap into onMinimizeTapped; returning true makes touchListener stop before its
     * drag handling.
     */
    private final class TapListener extends GestureDetector.SimpleOnGestureListener {
        private TapListener() {

        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            onMinimizeTapped();
            return true;
        }
    }

}
