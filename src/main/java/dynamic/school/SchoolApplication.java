package dynamic.school;

import com.belrozo.videobox.VideoBoxApplication;

import dynamic.school.utils.PrefManager;

/**
 * The app's start: sets up the shared PrefManager that the view models read the session from.
 */
public class SchoolApplication extends VideoBoxApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefManager.init(this);
    }
}
