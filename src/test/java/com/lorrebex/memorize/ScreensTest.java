/*
 * Checks each screen reached from home by tapping its buttons and following the started intent:
 * the home screen's buttons, stored progress and music, the crash-handler chain, Play, the level
 * select, the sound and hardness settings and the tutorial. Sound and progress are read back
 * through GamePreferences and MemorizeApp's static fields, and the screens' delays are passed with
 * idleFor.
 */
package com.lorrebex.memorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.channguyen.rsv.RangeSliderView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTestBase {

    @Test
    public void homeScreenShowsItsButtonsAndKeepsStoredProgress() {
        MainActivity home = launchApp().get();

        assertEquals("Play", ((Button) home.findViewById(R.id.play)).getText().toString());
        assertEquals("Levels", ((Button) home.findViewById(R.id.levels)).getText().toString());
        assertEquals("Settings", ((Button) home.findViewById(R.id.settings)).getText().toString());
        assertEquals("Tutorial", ((Button) home.findViewById(R.id.tut)).getText().toString());
        assertEquals(R.mipmap.gifbg, resId(((ImageView) home.findViewById(R.id.gifimview)).getDrawable()));
        assertNotNull(home.findViewById(R.id.bannerad));
        assertTrue(home.mediaPlayer.isPlaying());

        GamePreferences prefs = new GamePreferences(home);
        assertTrue(prefs.isInitialized());
        assertTrue(prefs.isLevelUnlocked(1));
        assertFalse(prefs.isLevelUnlocked(2));
        assertEquals(1, prefs.getHardness());

        prefs.unlockLevel(3);
        prefs.setHardness(2);
        // A second launch must keep what was stored since the first, not reset it to the defaults.
        launchApp();
        assertTrue(prefs.isLevelUnlocked(3));
        assertEquals(2, prefs.getHardness());
    }

    @Test
    public void anUncaughtErrorStillReachesTheSystemsHandler() {
        // The default handler is shared by the whole JVM, so the one found here is put back in
        // finally for the later tests.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reached = new ArrayList<>();
        // Installed before launch, so anything the app sets up on start finds this one already in
        // place.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> reached.add(error));
        try {
            launchApp();
            RuntimeException error = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            // The error must reach this handler exactly once, whatever handler is the default
            // after launch.
            assertEquals(List.of(error), reached);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    @Test
    public void musicPausesWhenHomeIsLeftResumesWhereItWasAndBackReleasesIt() {
        ActivityController<MainActivity> home = launchApp();
        MediaPlayer music = home.get().mediaPlayer;
        // Two seconds of looper time move the music's position past 0.
        idleFor(2000);

        // Home is left for the level select, as a user would leave it, before its stop.
        home.get().findViewById(R.id.levels).performClick();
        home.pause().stop();
        assertFalse(music.isPlaying());
        int left = music.getCurrentPosition();
        assertTrue(left > 0);

        // Five seconds pass while home is stopped; the position must not move in that time.
        idleFor(5000);
        home.restart().resume();
        assertTrue(music.isPlaying());
        assertEquals(left, music.getCurrentPosition());

        // Back releases the player: the field is cleared and Robolectric records the END state
        // that release() leaves.
        home.get().onBackPressed();
        assertNull(home.get().mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void aColdStartWithSoundOffPlaysNoMusic() {
        // Stored before the first launch, so the home screen starts with sound off.
        new GamePreferences(context()).disableAudio();

        ActivityController<MainActivity> home = launchApp();
        assertNull(home.get().mediaPlayer);
        // Pausing and resuming must not create a player either.
        home.pause().resume();
        assertNull(home.get().mediaPlayer);
    }

    @Test
    public void playContinuesAtTheHighestUnlockedLevel() {
        MainActivity home = launchApp().get();
        // With levels up to 4 unlocked, Play opens level 4.
        new GamePreferences(home).unlockLevel(4);

        home.findViewById(R.id.play).performClick();
        assertTrue(follow(home) instanceof Level_4Activity);
    }

    @Test
    public void levelSelectOpensUnlockedLevelsOnly() {
        MainActivity home = launchApp().get();
        home.findViewById(R.id.levels).performClick();
        ActivityController<? extends Activity> controller = followed(home);
        LevelSelectActivity select = (LevelSelectActivity) controller.get();

        LinearLayout levels = select.findViewById(R.id.levelslayout);
        // One thumbnail per level, level 1 first.
        assertEquals(15, levels.getChildCount());
        ImageButton first = (ImageButton) levels.getChildAt(0);
        ImageButton second = (ImageButton) levels.getChildAt(1);
        assertEquals(R.drawable.thumblevel2, resId(second.getDrawable()));
        // The open level 1 gets the highlight background and the locked level 2 the lock.
        assertEquals(R.drawable.highlight, resId(first.getBackground()));
        assertEquals(R.drawable.locked, resId(second.getBackground()));
        // Left for the home screen and come back to: the thumbnails are still there.
        controller.pause().stop();
        controller.restart().resume();
        assertEquals(R.drawable.thumblevel2, resId(second.getDrawable()));
        assertEquals(R.drawable.locked, resId(second.getBackground()));

        second.performClick();
        // One second lets the toast appear; a locked level starts no screen.
        idleFor(1000);
        assertEquals("Level is locked", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        first.performClick();
        // The tong sound plays on the tap, while the level screen starts only after a delay, which
        // 500 ms of looper time passes.
        assertTrue(played(R.raw.tong));
        assertNull(shadowOf(select).getNextStartedActivity());
        idleFor(500);
        assertTrue(follow(select) instanceof Level_1Activity);
    }

    @Test
    public void soundButtonFlipsTheSettingThatSilencesTheLevels() {
        MainActivity home = launchApp().get();
        home.findViewById(R.id.settings).performClick();
        GameSettingsActivity settings = follow(home);
        Button audio = settings.findViewById(R.id.audio);
        assertEquals("Sound ON", audio.getText().toString());

        // A tap flips the stored setting and MemorizeApp.musicEnabled together and changes the
        // label.
        audio.performClick();
        assertEquals("Sound OFF", audio.getText().toString());
        assertFalse(new GamePreferences(settings).isAudioEnabled());
        assertFalse(MemorizeApp.musicEnabled);

        // Home's Play is tapped while settings is still open; level 1 must then show its first
        // shape without the tong sound.
        home.findViewById(R.id.play).performClick();
        Level_1Activity level = follow(home);
        level.findViewById(R.id.playimages).performClick();
        ImageView shown = level.findViewById(R.id.imageview);
        waitFor("the first shape", () -> shown.getDrawable() != null);
        assertFalse(played(R.raw.tong));

        // A second tap turns both back on.
        audio.performClick();
        assertEquals("Sound ON", audio.getText().toString());
        assertTrue(new GamePreferences(settings).isAudioEnabled());
        assertTrue(MemorizeApp.musicEnabled);
    }

    @Test
    public void hardnessSliderStartsOnTheStoredHardnessAndStoresTheChosenOne() {
        MainActivity home = launchApp().get();
        new GamePreferences(home).setHardness(2);
        home.findViewById(R.id.settings).performClick();
        GameSettingsActivity settings = follow(home);
        RangeSliderView slider = settings.findViewById(R.id.hardnesslevel);

        // Three slots share the width; the knob sits on the stored one (hardness 2, the middle).
        float slot = slider.getWidth() / 3f;
        float y = slider.getHeight() / 2f;
        // With a width of 300 the slot is 100: down at 150 grabs the middle knob, and the drag
        // ends at 250, the centre of the third slot, giving hardness 3 and a 1000 ms reveal step.
        touch(slider, MotionEvent.ACTION_DOWN, slot * 1.5f, y);
        touch(slider, MotionEvent.ACTION_MOVE, slot * 2.5f, y);
        touch(slider, MotionEvent.ACTION_UP, slot * 2.5f, y);

        assertEquals(3, new GamePreferences(settings).getHardness());
        assertEquals(1000, MemorizeApp.levelTimeLimit);
    }

    private static void touch(RangeSliderView slider, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets the current uptime as both its down time and its event time, and no meta
        // state.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tutorialShowsItsFiveImagesInARow() {
        MainActivity home = launchApp().get();
        home.findViewById(R.id.tut).performClick();
        TutorialActivity tutorial = follow(home);

        LinearLayout row = tutorial.findViewById(R.id.tutslayout);
        // The row must hold exactly these five images, in this order.
        int[] images = {R.drawable.tut1, R.drawable.tut2, R.drawable.tut3, R.drawable.tut4, R.drawable.tut5};
        assertEquals(images.length, row.getChildCount());
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], resId(((ImageView) row.getChildAt(i)).getDrawable()));
        }
    }
}
