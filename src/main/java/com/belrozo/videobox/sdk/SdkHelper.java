/*
 * Static helpers for SDK mode: they hold the SdkDelegate, read the customized-UI setting, forward
 * URL actions, check whether the main process is in the foreground and wait for conference-process
 * readiness. handleUrlAction and waitUntilReady both start runWhenReady, which reposts itself on
 * mainHandler every 20 ms until the process is ready or the budget is spent.
 */
package com.belrozo.videobox.sdk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Handler;

import com.belrozo.videobox.VideoBoxApp;
import com.belrozo.videobox.mainboard.Mainboard;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.PreferenceUtil;

import java.util.List;

import us.zoom.androidlib.utils.StringUtil;
import us.zoom.sdk.SdkDelegate;

public class SdkHelper {

    private static SdkDelegate sdkInstance;
    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * the retries run on that thread.
     */
    private static Handler mainHandler = new Handler();

    public static void setSdkInstance(SdkDelegate sdk) {
        sdkInstance = sdk;
    }

    /**
     * True only when the app object exists, SDK mode is on, PTApp allows customized UI and the
     * stored flag, which defaults to false, is set.
     */
    public static boolean isCustomizedMeetingUi() {
        if (VideoBoxApp.getInstance() == null) {
            return false;
        }
        return VideoBoxApp.getInstance().isSdkMode()
                && PTApp.getInstance().isSdkEnableCustomizedUI()
                && PreferenceUtil.readBooleanValue("sdk_use_customized_meeting_ui", false);
    }

    /**
     * A null or empty action returns true with no side effects. Otherwise the action is marked
     * pending and passed to Mainboard. The pending flag is cleared here only if the 2000 ms
     * readiness poll runs out.
     */
    public static boolean handleUrlAction(final String action) {
        if (StringUtil.isEmptyOrNull(action)) {
            return true;
        }

        VideoBoxApp.getInstance().setUrlActionPending(true);
        Mainboard.getMainboard().notifyUrlAction(action);
        runWhenReady(new Runnable() {
            @Override
            public void run() {

            }
        }, 2000);

        return true;
    }

    /**
     * Polls every 20 ms until the app is ready, then runs the task; gives up when the budget runs out.
     */
    private static void runWhenReady(final Runnable runnable, final long budgetMs) {
        // Readiness is checked before the budget, so a ready process runs the task even when
        // budgetMs is zero or below.
        if (VideoBoxApp.getInstance().isConfProcessReady()) {
            runnable.run();
        } else {
            // With a budget of 2000 and a step of 20, readiness is checked at 2000, 1980, ..., 0,
            // which is 101 checks across about two seconds before the flag is cleared.
            if (budgetMs > 0) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runWhenReady(runnable, budgetMs - 20);
                    }
                }, 20);
            } else {
                VideoBoxApp.getInstance().setUrlActionPending(false);
            }
        }
    }

    public static boolean isAppInForeground() {
        if (VideoBoxApp.getInstance() == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) VideoBoxApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Only the process named after the package counts; the loop stops at the first match, and
        // that process decides the result.
        for (RunningAppProcessInfo process : processes) {
            if (process == null) {
                continue;
            }
            if (process.processName.equals(VideoBoxApp.getInstance().getPackageName())) {
                if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Does not block: it starts the same 2000 ms poll with an empty task and returns at once.
     */
    public static void waitUntilReady() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    public static SdkDelegate getSdkInstance() {
        return sdkInstance;
    }

}
