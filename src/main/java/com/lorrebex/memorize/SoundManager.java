/*
 * Plays four short sound effects. On API 21 and up it uses a shared static SoundPool; when
 * MemorizeApp.useMediaPlayerForSfx is set for older devices, it builds a fresh MediaPlayer per
 * sound instead. The constructor creates the pool and queues loading of the click, gameover,
 * levelcomplete and tong samples, and each play*Effect method picks one of the two paths. Every
 * sound is skipped while MemorizeApp.musicEnabled is false. soundPool and mediaPlayer are static,
 * so all instances share them and constructing a new instance replaces the pool.
 */
package com.lorrebex.memorize;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class SoundManager implements SoundPool.OnLoadCompleteListener {

    Context context;
    int clickSoundId;
    int gameOverSoundId;
    int levelCompleteSoundId;
    int swooshSoundId;
    int streamId;
    static SoundPool soundPool;
    static AudioAttributes audioAttributes;
    /**
     * Holds one effect at a time: each play*Sound releases the previous player, cutting off any
     * sound still playing.
     */
    static MediaPlayer mediaPlayer;

    SoundManager(Context c) {
        super();
        context = c;
        initSoundPool();
    }

    public static void resetState() {
    }

    /**
     * Releases only the shared MediaPlayer; the SoundPool is left as it is.
     */
    public static void release() {

        resetState();

        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    public void playTongSound() {
        if (MemorizeApp.musicEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, R.raw.tong);
            mediaPlayer.start();
        }
    }

    public void playClickSound() {
        if (MemorizeApp.musicEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, R.raw.click);
            mediaPlayer.start();
        }
    }

    public void playGameOverSound() {
        if (MemorizeApp.musicEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, R.raw.gameover);
            mediaPlayer.start();
        }
    }


    public void playLevelCompleteSound() {
        if (MemorizeApp.musicEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(context, R.raw.levelcomplete);
            mediaPlayer.start();
        }
    }


    /**
     * Both paths play the tong sample, because swooshSoundId is loaded from R.raw.tong.
     */
    public void playSwooshEffect() {
        if (MemorizeApp.useMediaPlayerForSfx) {
            playTongSound();
        } else {
            if (MemorizeApp.musicEnabled) {
                // soundPool stays null below Lollipop because initSoundPool skips creating it;
                // there useMediaPlayerForSfx is true, so this branch is not taken.
                if (soundPool != null) {
                    // Arguments are left and right volume 0.99, priority 1, loop 0 (play once) and
                    // rate 0.99, which is slightly slower than normal.
                    soundPool.play(swooshSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
                }

                Log.d("memorize", "playing swoosh");
            }
        }
    }


    public void playClickEffect() {

        if (MemorizeApp.useMediaPlayerForSfx) {
            playClickSound();
        } else {
            if (MemorizeApp.musicEnabled) {
                if (soundPool != null) {
                    soundPool.play(clickSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
                }
                Log.d("memorize", "playing click");
            }
        }
    }


    public void playGameOverEffect() {
        if (MemorizeApp.useMediaPlayerForSfx) {
            playGameOverSound();
        } else {
            if (MemorizeApp.musicEnabled) {
                if (soundPool != null) {
                    soundPool.play(gameOverSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
                }

                Log.d("memorize", "playing gameovr");
            }
        }
    }

    public void playLevelCompleteEffect() {

        if (MemorizeApp.useMediaPlayerForSfx) {
            playLevelCompleteSound();
        } else {
            if (MemorizeApp.musicEnabled) {
                if (soundPool != null) {
                    soundPool.play(levelCompleteSoundId, 0.99f, 0.99f, 1, 0, 0.99f);
                }

                Log.d("memorize", "playing lvlcmplt");
            }
        }
    }


    /**
     * SoundPool loading is asynchronous; completion is only logged in onLoadComplete, and nothing
     * waits for it before a play call.
     */
    public void loadSounds() {
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        gameOverSoundId = soundPool.load(context, R.raw.gameover, 1);
        levelCompleteSoundId = soundPool.load(context, R.raw.levelcomplete, 1);
        swooshSoundId = soundPool.load(context, R.raw.tong, 1);
        Log.d("memorize", "loading to soundpool");
    }


    public void initSoundPool() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            createSoundPool();
            loadSounds();
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

        Log.d("memorize", "soundpool load status:" + sampleId + " , " + status);
    }


    /**
     * SoundPool.Builder and AudioAttributes need API 21, which is why initSoundPool calls this
     * only behind its version check.
     */
    @TargetApi(value = android.os.Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool() {
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .build();
        soundPool.setOnLoadCompleteListener(this);
        soundPool.setVolume(streamId, 0.7f, 0.7f);

    }


}
