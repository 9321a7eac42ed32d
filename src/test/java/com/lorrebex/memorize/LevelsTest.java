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
            int id = resId(shown.getDrawable());
            if (id != 0 && !flashed.contains(id)) {
                flashed.add(id);
            }
            return answers.getVisibility() == View.VISIBLE;
        });
        return flashed;
    }

    /** The answer button that shows the given shape. */
    static ImageButton buttonShowing(Activity level, int shape) {
        List<ImageButton> buttons = new ArrayList<>();
        collect(level.findViewById(R.id.answerlayout), buttons);
        for (ImageButton button : buttons) {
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
        assertEquals(level.getLocalClassName() + " flashes each shape once", shapeCount, flashed.size());
        if (lastFlashedFirst) {
            Collections.reverse(flashed);
        }
        for (int shape : flashed) {
            buttonShowing(level, shape).performClick();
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
        Activity level = follow(home);

        for (int n = 1; n <= 14; n++) {
            assertEquals("Level_" + n + "Activity", level.getLocalClassName());
            winRound(level, n == 1 ? 3 : n + 2, false);
            assertTrue(prefs.isLevelUnlocked(n + 1));
            level.findViewById(R.id.nextlevel).performClick();
            level = follow(level);
        }
        assertTrue(level instanceof Level_15Activity);
    }

    @Test
    public void levelFifteenIsWonLastFlashedFirstAndLeadsToTheFinish() {
        MainActivity home = launchApp().get();
        new GamePreferences(home).unlockLevel(15);
        home.findViewById(R.id.play).performClick();
        Level_15Activity level = follow(home);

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
        ImageButton wrong = buttonShowing(level, flashed.get(1));
        wrong.performClick();
        assertEquals(R.drawable.highlight2, resId(wrong.getBackground()));
        assertTrue(played(R.raw.gameover));
        idleFor(500);
        assertEquals(View.VISIBLE, level.findViewById(R.id.failed).getVisibility());
        assertEquals(View.GONE, level.findViewById(R.id.answerlayout).getVisibility());
        assertFalse(new GamePreferences(level).isLevelUnlocked(2));

        winRound(level, 3, false);
        assertEquals(View.GONE, level.findViewById(R.id.failed).getVisibility());
        assertTrue(new GamePreferences(level).isLevelUnlocked(2));
    }
}
