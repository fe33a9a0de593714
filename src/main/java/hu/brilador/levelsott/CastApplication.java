package hu.brilador.levelsott;

import android.app.Application;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

/**
 * The application: creates the one cast manager that the screens share.
 */
public class CastApplication extends Application {

    private static VideoCastManager mCastMgr = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity is created, so getCastManager is already set
        // when the screens call it.
        mCastMgr = VideoCastManager.initialize(this);
    }

    public static VideoCastManager getCastManager() {
        return mCastMgr;
    }
}
