/*
 * Keeps each level's unlock flag, the hardness setting, an "initialized" marker and the audio flag
 * under the keys "level1" to "level15", "hardness", "pref" and "audio". Writes go through the
 * editor's put calls followed by commit, and reads go through store. initDefaults has to run on
 * first launch, which MainActivity does when isInitialized is false, so that level 1 starts
 * unlocked.
 */
package com.lorrebex.memorize;

import android.content.Context;

public class GamePreferences {

    com.github.a.a.a store;
    com.github.a.a.a.a_2 editor;

    /**
     * Bounds the key range: initDefaults writes level2..level15 and highestUnlockedLevel scans
     * level1..level15, so an unlock above 15 is stored but never counted.
     */
    int levelCount = 15;

    GamePreferences(Context context) {
        super();
        store = new com.github.a.a.a(context);
        editor = store.a();
    }

    public void initDefaults() {

        for (int i = 2; i <= levelCount; i++) {
            editor.putBoolean("level" + i, false);
        }

        editor.putBoolean("level1", true);
        editor.putInt("hardness", 1);
        // This marker is what isInitialized checks, so later launches skip initDefaults, which
        // would otherwise lock every level again.
        editor.putString("pref", "initialized");
        editor.commit();
    }

    public void unlockLevel(int lvl) {
        // Writes the flag and sets MemorizeApp.levelUnlocked only when the level was locked, so a
        // repeated unlock leaves the flag untouched.
        if (!isLevelUnlocked(lvl)) {
            editor.putBoolean("level" + lvl, true);
            editor.commit();
            MemorizeApp.levelUnlocked = true;
        }
    }

    /**
     * Returns the largest unlocked index, or 1 if none is unlocked. For example, with levels 1, 2
     * and 5 unlocked it returns 5, even though 3 and 4 are locked.
     */
    public int highestUnlockedLevel() {
        int level =1;
        for (int i = 1; i <= levelCount; i++) {
            if (isLevelUnlocked(i)) {
                if(i>level)
                {
                    level=i;
                }
            }
        }
        return level;
    }

    public boolean isLevelUnlocked(int lvl) {
        boolean unlocked = false;

        // The result stays false unless store.a(key) is true; after that it is the two-argument
        // store.a result, with false passed in.
        if (store.a("level" + lvl)) {
            unlocked = store.a("level" + lvl, false);
        }
        return unlocked;
    }

    public int getHardness() {
        int hardness = 1;
        if (store.a("hardness")) {
            hardness = store.a("hardness", 1);
        }
        return hardness;
    }

    public void setHardness(int hardness) {
        editor.putInt("hardness", hardness);
        editor.commit();
    }

    public boolean isInitialized() {
        if (store.a("pref") && store.a("pref", "").equalsIgnoreCase("initialized")) {
            return true;
        } else {
            return false;
        }
    }

    public void enableAudio()
    {
        editor.putBoolean("audio",true);
        editor.commit();
    }

    public void disableAudio()
    {
        editor.putBoolean("audio", false);
        editor.commit();
    }

    public boolean isAudioEnabled(){
        boolean audio=true;

        if(store.a("audio")){
            audio=store.a("audio", true);
        }

        return audio;
    }


}
