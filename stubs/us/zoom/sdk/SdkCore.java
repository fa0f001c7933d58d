package us.zoom.sdk;

import android.app.Activity;

/**
 * Stand-in for the SDK's core: its meeting controller keeps the activity it returned to.
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();
    private final MeetingController meetingController = new MeetingController();

    public static SdkCore getInstance() {
        return instance;
    }

    public MeetingController getMeetingController() {
        return meetingController;
    }

    public static class MeetingController {

        public Activity returnedTo;

        public void returnToMeeting(Activity activity) {
            returnedTo = activity;
        }
    }
}
