/*
 * Checks GamePreferences on the app's shared store: its defaults before set-up, what initDefaults
 * resets, when unlocking raises MemorizeApp.levelUnlocked, and the reveal step that MemorizeApp's
 * constructor takes from the stored hardness.
 */
package com.lorrebex.memorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest extends AppTestBase {

    @Test
    public void preferencesFallBackToDefaultsAndInitDefaultsLocksAllButLevelOne() {
        GamePreferences prefs = new GamePreferences(context());
        assertFalse(prefs.isInitialized());
        assertEquals(1, prefs.highestUnlockedLevel());
        assertEquals(1, prefs.getHardness());
        assertTrue(prefs.isAudioEnabled());

        prefs.unlockLevel(7);
        prefs.setHardness(3);
        prefs.initDefaults();
        assertTrue(prefs.isInitialized());
        assertTrue(prefs.isLevelUnlocked(1));
        assertFalse(prefs.isLevelUnlocked(7));
        assertEquals(1, prefs.getHardness());
    }

    @Test
    public void unlockingRaisesTheFlagOnlyForALockedLevelAndTheHighestSkipsGaps() {
        GamePreferences prefs = new GamePreferences(context());
        prefs.initDefaults();

        prefs.unlockLevel(2);
        assertTrue(MemorizeApp.levelUnlocked);
        // Lowered by hand so the test can see that a second unlock of an already open level does
        // not raise it.
        MemorizeApp.levelUnlocked = false;
        prefs.unlockLevel(2);
        assertFalse(MemorizeApp.levelUnlocked);

        prefs.unlockLevel(5);
        // Levels 3 and 4 stay locked, yet the highest unlocked level is 5.
        assertEquals(5, prefs.highestUnlockedLevel());
    }

    @Test
    public void hardnessSetsTheRevealStepAndAnUnknownOneKeepsIt() {
        MemorizeApp.appContext = context();
        GamePreferences prefs = new GamePreferences(context());
        // Each row holds a hardness and its expected step; hardness 4 is unknown, so it keeps the
        // 1000 ms left by hardness 3 in the row before.
        int[][] steps = {{1, 1500}, {2, 1200}, {3, 1000}, {4, 1000}};
        for (int[] step : steps) {
            prefs.setHardness(step[0]);
            new MemorizeApp();
            assertEquals("hardness " + step[0], step[1], MemorizeApp.levelTimeLimit);
        }
    }
}
