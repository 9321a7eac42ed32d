package com.lorrebex.memorize;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Keeps global game settings in static fields that activities and SoundManager read.
 */
public class MemorizeApp extends Application {

    static Context appContext;
    public static boolean levelUnlocked = false;
    public static boolean musicEnabled = true;
    public static boolean levelStopped = false;
    public static boolean useMediaPlayerForSfx = false;
    /**
     * applyHardness sets this: hardness 1 gives 1500, 2 gives 1200, 3 gives 1000. Any other value
     * keeps the current value, which starts at 1200.
     */
    public static int levelTimeLimit = 1200;
    GamePreferences prefs;
    public Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {

            Log.d("memorize", String.valueOf(throwable.getMessage()));
            Log.e("memorize2", String.valueOf(throwable.getMessage()));
            // The handler that was the default before this one still ends the process.
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, throwable);
        }
    };
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Reads preferences through appContext, so appContext must be set before construction. This
     * also replaces the default uncaught-exception handler with one that logs and then hands on to
     * it.
     */
    public MemorizeApp() {
        super();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        prefs = new GamePreferences(appContext);
        applyHardness();
        loadAudioSetting();
        // Matches SoundManager, which builds a SoundPool only from API 21 onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            useMediaPlayerForSfx = false;
        } else {
            useMediaPlayerForSfx = true;
        }
    }

    public void loadAudioSetting(){

        if(prefs.isAudioEnabled()){
            musicEnabled=true;
        }
        else{
            musicEnabled=false;
        }
    }


    public void applyHardness() {
        int hardness = prefs.getHardness();
        if (hardness == 1) {
            levelTimeLimit = 1500;
        } else if (hardness == 2) {
            levelTimeLimit = 1200;
        } else if (hardness == 3) {
            levelTimeLimit = 1000;
        }
    }


}
