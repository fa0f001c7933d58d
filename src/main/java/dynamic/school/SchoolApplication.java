/*
 * Runs the base setup first and then creates the PrefManager singleton, so PrefManager.getInstance
 * is null until this onCreate has run.
 */
package dynamic.school;

import com.belrozo.videobox.VideoBoxApplication;

import dynamic.school.utils.PrefManager;

import timber.log.Timber;

/**
 * The app's start: sets up the shared PrefManager that the view models read the session from, and
 * hands the view models' Timber logs on to android.util.Log.
 */
public class SchoolApplication extends VideoBoxApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefManager.init(this);
        Timber.plant(new Timber.DebugTree());
    }
}
