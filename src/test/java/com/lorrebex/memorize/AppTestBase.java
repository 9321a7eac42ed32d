/*
 * Starts the app through its manifest launch intent and moves from screen to screen by starting,
 * under Robolectric, the intent that each activity sent, so tests go where a user's taps would
 * lead. freshProcess runs before every test to put the static fields of MemorizeApp and
 * MainActivity back and to make every media source playable. The other helpers drain the main
 * looper, read which resource a drawable came from or which sound was played, and poll for state
 * that timers reach.
 */
package com.lorrebex.memorize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts the app as Android does and follows it from screen to screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshProcess() {
        // A new process starts with the classes' initial values; one JVM runs every test.
        MemorizeApp.appContext = null;
        MemorizeApp.musicEnabled = true;
        MemorizeApp.levelUnlocked = false;
        MemorizeApp.levelStopped = false;
        MemorizeApp.levelTimeLimit = 1200;
        MainActivity.savedPosition = 0;
        // The host's part: Robolectric's media player must be told that the raw files play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The package's launch intent, from the manifest's launcher activity, started. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launchApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("no launcher activity", launch);
        // The cast is unchecked: if the launcher activity were not MainActivity, the failure would
        // show only where the caller uses the result.
        return (ActivityController<MainActivity>) start(launch);
    }

    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible
            // before it is returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        return (T) followed(from).get();
    }

    /** The same, as the controller that takes the opened screen through its life. */
    static ActivityController<? extends Activity> followed(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's record, so a second call does
        // not follow the same screen again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getLocalClassName() + " opened nothing", next);
        return start(next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The resource a drawable was loaded from, 0 for none. */
    static int resId(Drawable drawable) {
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Whether the effects' sound pool played the raw sound. */
    static boolean played(int rawId) {
        return shadowOf(SoundManager.soundPool).wasResourcePlayed(rawId);
    }

    /** Waits, within a bound, for the levels' timer ticks, which run on the main looper. */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            idle();
            try {
                // The short sleep lets real time pass for work posted from other threads; idle()
                // alone does not move the paused looper's clock.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
