package dynamic.school;

import android.app.Application;

import dynamic.school.utils.PrefManager;

/**
 * The app's start: sets up the shared PrefManager that the view models read the session from.
 */
public class SchoolApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefManager.init(this);
    }
}
