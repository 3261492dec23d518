package com.velvino.lgucutzuhraofln;

import android.app.Application;
import android.content.Context;

/**
 * Records the application context when the app starts, for the parts that have no context of
 * their own (the network check, the audio cache folder).
 */
public class AudioplayerApplication extends Application {

    /**
     * This stays null until onCreate runs, so code that runs earlier, such as a content provider's
     * onCreate, gets null.
     */
    private static Context context;

    static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
