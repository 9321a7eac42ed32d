/*
 * Plays the levels end to end as a user would. watchRound taps Play and records each flashed shape
 * by polling the shown picture until the answer buttons appear. winRound taps those shapes back,
 * in that order or reversed, and checks the success screen. The tests walk levels 1 to 14 through
 * their next-level buttons, win level 15 to reach the finish screen, and check that a wrong tap
 * fails the round and leaves the next level locked.
 */
package com.lorrebex.memorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelsTest extends AppTestBase {

    /** Taps Play and watches the shapes flash; returns them in the order they were shown. */
    static List<Integer> watchRound(Activity level) {
        ImageView shown = level.findViewById(R.id.imageview);
        View answers = level.findViewById(R.id.answerlayout);
        // The picture of the last round is forgotten, so the first flash of this one is seen.
        shown.setImageDrawable(null);
        level.findViewById(R.id.playimages).performClick();
        List<Integer> flashed = new ArrayList<>();
        waitFor("the answer buttons", () -> {
            // A picture with no resource id gives 0 and is skipped; a shape seen again is not
            // added, so a round that showed one shape twice records it once and winRound's count
            // check fails.
            int id = resId(shown.getDrawable());
            if (id != 0 && !flashed.contains(id)) {
                flashed.add(id);
            }
            // The wait ends when the answers show; level 1 flashing shapes A, B, C, for example,
            // returns [A, B, C].
            return answers.getVisibility() == View.VISIBLE;
        });
        return flashed;
    }

    /** Leaves the level while its shapes flash, then comes back to it. */
    static void leaveMidRevealAndReturn(ActivityController<? extends Activity> controller) {
        Activity level = controller.get();
        ImageView shown = level.findViewById(R.id.imageview);
        View play = level.findViewById(R.id.playimages);
        // Cleared so that the wait below sees this round's first shape.
        shown.setImageDrawable(null);
        play.performClick();
        waitFor("the first shape", () -> shown.getDrawable() != null);
        controller.pause().stop();
        // Leaving mid-reveal must give back an enabled Play button; the round is then played
        // afresh after the return.
        waitFor("the play button after leaving", play::isEnabled);
        controller.restart().resume();
    }

    /** A tap as the user makes it: a disabled button takes none. */
    static void tap(View button) {
        // performClick fires the listener even on a disabled view, so this check stands for the
        // way a disabled button refuses touches.
        if (button.isEnabled()) {
            button.performClick();
        }
    }

    /** The answer button that shows the given shape. */
    static ImageButton buttonShowing(Activity level, int shape) {
        List<ImageButton> buttons = new ArrayList<>();
        collect(level.findViewById(R.id.answerlayout), buttons);
        for (ImageButton button : buttons) {
            // Buttons are searched depth-first in layout order, and the first one whose drawable
            // came from the shape's resource wins.
            if (resId(button.getDrawable()) == shape) {
                return button;
            }
        }
        throw new AssertionError("no answer button shows shape " + shape);
    }

    private static void collect(View view, List<ImageButton> buttons) {
        if (view instanceof ImageButton) {
            buttons.add((ImageButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** Plays one round of a level with shapeCount shapes, tapping them in the given order. */
    static void winRound(Activity level, int shapeCount, boolean lastFlashedFirst) {
        List<Integer> flashed = watchRound(level);
        // The count shows that no shape was lost or repeated while watching.
        assertEquals(level.getLocalClassName() + " flashes each shape once", shapeCount, flashed.size());
        if (lastFlashedFirst) {
            // For level 15 the last flashed shape is tapped first.
            Collections.reverse(flashed);
        }
        for (int shape : flashed) {
            tap(buttonShowing(level, shape));
            assertTrue(played(R.raw.click));
        }
        assertTrue(played(R.raw.levelcomplete));
        assertEquals(View.VISIBLE, level.findViewById(R.id.success).getVisibility());
        assertEquals(View.VISIBLE, level.findViewById(R.id.nextlevel).getVisibility());
    }

    @Test
    public void levelsOneToFourteenAreWonInFlashedOrderAndLeadToTheNext() {
        MainActivity home = launchApp().get();
        GamePreferences prefs = new GamePreferences(home);
        // The quickest reveal the game offers, taken up by each level from level 2 on.
        prefs.setHardness(3);
        home.findViewById(R.id.play).performClick();
        // Kept as a controller so that leaveMidRevealAndReturn can drive the level's life.
        ActivityController<? extends Activity> controller = followed(home);

        for (int n = 1; n <= 14; n++) {
            Activity level = controller.get();
            assertEquals("Level_" + n + "Activity", level.getLocalClassName());
            leaveMidRevealAndReturn(controller);
            // Level 1 takes 3 shapes and each later level n takes n + 2, so level 5 takes 7 and
            // level 14 takes 16.
            winRound(level, n == 1 ? 3 : n + 2, false);
            assertTrue(prefs.isLevelUnlocked(n + 1));
            level.findViewById(R.id.nextlevel).performClick();
            controller = followed(level);
        }
        assertTrue(controller.get() instanceof Level_15Activity);
    }

    @Test
    public void levelFifteenIsWonLastFlashedFirstAndLeadsToTheFinish() {
        MainActivity home = launchApp().get();
        // Unlocked before Play, which opens the highest unlocked level.
        new GamePreferences(home).unlockLevel(15);
        home.findViewById(R.id.play).performClick();
        ActivityController<? extends Activity> controller = followed(home);
        Level_15Activity level = (Level_15Activity) controller.get();

        leaveMidRevealAndReturn(controller);
        // Level 15 flashes 10 shapes and is answered from the last flashed back to the first.
        winRound(level, 10, true);
        level.findViewById(R.id.nextlevel).performClick();
        assertTrue(follow(level) instanceof LevelFinishedActivity);
    }

    @Test
    public void aWrongTapFailsTheRoundAndPlayStartsANewOne() {
        MainActivity home = launchApp().get();
        home.findViewById(R.id.play).performClick();
        Level_1Activity level = follow(home);

        List<Integer> flashed = watchRound(level);
        // The second flashed shape is tapped where the first was due, so the tap is wrong.
        ImageButton wrong = buttonShowing(level, flashed.get(1));
        tap(wrong);
        // The wrong button is marked and the game-over sound plays at once, before the failed
        // panel shows.
        assertEquals(R.drawable.highlight2, resId(wrong.getBackground()));
        assertTrue(played(R.raw.gameover));
        // Quick taps in the flashed order, before the failure shows, no longer count.
        for (int shape : flashed) {
            tap(buttonShowing(level, shape));
        }
        // 500 ms of looper time lets the delayed failure show.
        idleFor(500);
        assertEquals(View.VISIBLE, level.findViewById(R.id.failed).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.answerlayout).getVisibility());
        assertFalse(new GamePreferences(level).isLevelUnlocked(2));

        // winRound taps Play again, so the failed round is replaced by a new one that, once won,
        // hides the panel and unlocks level 2.
        winRound(level, 3, false);
        assertEquals(View.GONE, level.findViewById(R.id.failed).getVisibility());
        assertTrue(new GamePreferences(level).isLevelUnlocked(2));
    }

    @Test
    public void aWrongTapOnTheLastShapeIsNotUndoneByATapOnTheRightOne() {
        // The values are written after a first launch and read by a second one, whose Play opens
        // level 10.
        GamePreferences prefs = new GamePreferences(launchApp().get());
        prefs.setHardness(3);
        prefs.unlockLevel(10);
        MainActivity home = launchApp().get();
        home.findViewById(R.id.play).performClick();
        Level_10Activity level = follow(home);

        List<Integer> flashed = watchRound(level);
        // Level 10 flashes 12 shapes; the first 11 are tapped right.
        for (int shape : flashed.subList(0, 11)) {
            tap(buttonShowing(level, shape));
        }
        // The first shape again, where the twelfth was due: a wrong tap.
        tap(buttonShowing(level, flashed.get(0)));
        assertTrue(played(R.raw.gameover));
        // The right last shape tapped afterwards must not turn the failure into a win.
        tap(buttonShowing(level, flashed.get(11)));
        idleFor(500);
        assertFalse(played(R.raw.levelcomplete));
        assertFalse(prefs.isLevelUnlocked(11));
        assertEquals(View.VISIBLE, level.findViewById(R.id.failed).getVisibility());
    }
}
