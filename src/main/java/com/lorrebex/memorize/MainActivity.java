/*
 * Main menu screen. onCreate points MemorizeApp.appContext at this activity before building a
 * MemorizeApp, starts looping background music, writes default preferences on first run, loads a
 * banner ad and wires four buttons that open the highest unlocked level, level select, settings
 * and the tutorial. Music follows the lifecycle: onPause saves the position and pauses, onResume
 * resumes or recreates the player, and back and destroy release it. Each button's touch listener
 * swaps its highlight background and fires the click when the finger lifts.
 */
package com.lorrebex.memorize;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.a.a.g_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {

    Button playButton;
    Button levelsButton;
    Button settingsButton;
    ImageView gifImageView;
    MediaPlayer mediaPlayer;
    AdView bannerAd;
    GamePreferences preferences;
    Button tutorialButton;
    /**
     * Static, so the saved position outlives this activity instance; pauseMusic writes it and
     * resumeMusic reads it.
     */
    static int savedPosition = 0;

    /**
     * Plays only when MemorizeApp.musicEnabled is true. An existing player is released and
     * replaced, so a second call restarts bgm from the beginning instead of adding a second
     * player.
     */
    public void startMusic() {

        if (MemorizeApp.musicEnabled) {

            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.bgm);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                Log.d("memorize", "mp initialized");
            } else {

                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, R.raw.bgm);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();

                Log.d("memorize", "mp initialized,was not null");
            }
        }
    }

    /**
     * The position is saved only while playing, so pausing an already paused player keeps the
     * earlier saved position.
     */
    public void pauseMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();

                Log.d("memorize", "mp paused");
            }
        }
    }

    /**
     * Starts and then seeks to savedPosition. When the player was set to null by onBackPressed, it
     * falls back to startMusic, which plays from the start.
     */
    public void resumeMusic() {

        if (MemorizeApp.musicEnabled) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.seekTo(savedPosition);
                Log.d("memorize", "mp resumed");

            } else {
                startMusic();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Log.d("memorize", "back pressed");
        if (mediaPlayer != null)
            mediaPlayer.release();

        // Clearing the reference after release makes resumeMusic build a fresh player instead of
        // calling start on a released one.
        mediaPlayer = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeMusic();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        Log.d("memorize", "memory low,gc called,frm mainact");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            Log.d("memorize", "mp destroyed/released");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        playButton = findViewById(R.id.play);
        levelsButton = findViewById(R.id.levels);
        settingsButton = findViewById(R.id.settings);
        tutorialButton = findViewById(R.id.tut);

        // Must come before new MemorizeApp(), whose constructor builds GamePreferences from
        // appContext.
        MemorizeApp.appContext = this;
        // The constructor reloads musicEnabled and levelTimeLimit from stored settings before
        // startMusic reads musicEnabled. On a first launch nothing is stored yet, so hardness
        // defaults to 1 (limit 1500) and audio to on.
        MemorizeApp memorizeApp = new MemorizeApp();

        startMusic();

        preferences = new GamePreferences(this);

        // Runs only on first launch; running it again would reset every level except level 1 to
        // locked.
        if (!preferences.isInitialized()) {
            preferences.initDefaults();
        }

        MobileAds.initialize(
                this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        bannerAd = findViewById(R.id.bannerad);

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAd.loadAd(adRequest);

        // Installs the same handler the MemorizeApp constructor already set; it logs and then
        // hands the throwable to the handler that was default when that instance was created.
        Thread.setDefaultUncaughtExceptionHandler(memorizeApp.uncaughtHandler);

        gifImageView = findViewById(R.id.gifimview);

        g_2.a(MainActivity.this)
                .a(Integer.valueOf(R.mipmap.gifbg))
                .h()
                .a(gifImageView);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Level activities are looked up by class name
                int level = preferences.highestUnlockedLevel();
                // Level 3 gives "com.lorrebex.memorize.Level_3Activity". A level with no class
                // of exactly that name throws ClassNotFoundException, which is printed, and no
                // screen opens.
                String levelName = "com.lorrebex.memorize.Level_" + level + "Activity";
                try {
                    Intent intent = new Intent(MainActivity.this, Class.forName(levelName));
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                return;
            }
        });


        // Any touch event shows highlight3. ACTION_UP shows highlight4 and fires the click
        // listener. Returning true only on UP keeps the button's own touch handling from
        // firing a second click.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                playButton.setBackground(getResources().getDrawable(R.drawable.highlight3));
                boolean consumed = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.highlight4));
                    playButton.callOnClick();
                    consumed = true;
                }
                return consumed;
            }

        });
        // Opens level select with no extras, so that screen has to read unlock state on its own.
        levelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, LevelSelectActivity.class);

                startActivity(intent);

                return;
            }
        });

        // The background is left at highlight4 after release; nothing here restores the button's
        // original background.
        levelsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                levelsButton.setBackground(getResources().getDrawable(R.drawable.highlight3));
                boolean consumed = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    levelsButton.setBackground(getResources().getDrawable(R.drawable.highlight4));

                    levelsButton.callOnClick();
                    consumed = true;
                }
                return consumed;
            }

        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, GameSettingsActivity.class);
                startActivity(intent);
                return;
            }
        });

        // Same touch handling as the other menu buttons: only ACTION_UP is consumed and triggers
        // the settings click.
        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                settingsButton.setBackground(getResources().getDrawable(R.drawable.highlight3));
                boolean consumed = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    settingsButton.setBackground(getResources().getDrawable(R.drawable.highlight4));
                    settingsButton.callOnClick();
                    consumed = true;
                }
                return consumed;
            }

        });


        // Opens the tutorial screen, which builds its image strip in its own onCreate.
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                startActivity(intent);
                return;
            }
        });

        tutorialButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tutorialButton.setBackground(getResources().getDrawable(R.drawable.highlight3));
                boolean consumed = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    tutorialButton.setBackground(getResources().getDrawable(R.drawable.highlight4));
                    tutorialButton.callOnClick();
                    consumed = true;
                }
                return consumed;
            }

        });

    }
}
