/*
 * Runs one round of a sequence-memory level. Play shuffles nine shape drawables, and a Timer shows
 * them one per tick in mainImage while shapePositions records the order in which each was shown.
 * The tick after the ninth shape hides mainImage and enables nine answer buttons, each tied to one
 * fixed drawable. A tap counts only when its drawable's recorded position equals matchedCount, the
 * number of correct taps so far: nine correct taps unlock level 8 and show the next-level button,
 * and one wrong tap locks the grid and shows the failed image. The static counters and
 * MemorizeApp.levelStopped are shared by the click handlers, the timer ticks and the lifecycle
 * callbacks.
 */
package com.lorrebex.memorize;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b.a.r;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Level_7Activity extends AppCompatActivity {

    /**
     * Number of shapes shown so far in the current reveal, which is also the position given to the
     * next shape shown. It is static, so it is set to 0 in onCreate and again whenever a reveal
     * ends or is abandoned.
     */
    static int shownCount;
    /**
     * Correct taps made so far in this round, which is also the show position the next correct tap
     * must have. It returns to 0 on Play, on a completed level and after a wrong answer.
     */
    static int matchedCount;

    GamePreferences preferences;
    SoundManager soundPlayer;
    ImageButton playButton;
    ImageView mainImage;
    ImageView failedImage;
    ImageView successImage;
    /**
     * The nine drawables, shuffled in place on each Play, so that index order is the show order
     * for that round.
     */
    int[] shapeIds;
    // Maps each shape drawable to the order in which it was shown.
    HashMap<Integer, Integer> shapePositions;
    LinearLayout answerLayout;
    ImageButton shapeButton1;
    ImageButton shapeButton2;
    ImageButton shapeButton3;
    ImageButton shapeButton4;
    ImageButton shapeButton5;
    ImageButton shapeButton6;
    ImageButton shapeButton7;
    ImageButton shapeButton8;
    ImageButton shapeButton9;
    ImageButton nextLevelButton;
    /**
     * Timer period in milliseconds, read once from MemorizeApp.levelTimeLimit when the activity is
     * created.
     */
    int flashInterval = MemorizeApp.levelTimeLimit;
    /**
     * Ticks counted in the current reveal. Ticks 1 to 9 show shapeIds[revealIndex - 1] and tick 10
     * ends the reveal.
     */
    int revealIndex;
    /**
     * Used both as the length of shapeIds and as the number of correct taps needed to win.
     */
    int shapeCount = 9;
    InterstitialAd interstitialAd;

    /**
     * Requested once from onCreate. The next-level button later checks isLoaded() to decide
     * between showing the ad and moving on at once.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Log.d("memorize", "ad is loading");
    }

    /**
     * The position is stored before shownCount is incremented, so the first shape shown gets 0 and
     * the ninth gets 8. The nine drawables differ, so after a full reveal the map holds nine keys
     * with the values 0 to 8. A new round overwrites the same keys.
     */
    public void showShape(int index) {
        shapePositions.put(shapeIds[index], shownCount);
        r.a(this).a(shapeIds[index]).b().a(mainImage);
        YoYo.with(Techniques.Pulse).duration(500).playOn(mainImage);
        shownCount++;
        // levelStopped is set whenever the activity stops, so a tick that lands after leaving
        // makes no sound.
        if (!MemorizeApp.levelStopped) {
            soundPlayer.playSwooshEffect();
        }
    }

    /**
     * Called by the reveal's last tick. Hiding mainImage is also how Play later knows that a
     * previous round's views need resetting.
     */
    public void showAnswerButtons() {
        mainImage.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        shapeButton1.setEnabled(true);
        shapeButton2.setEnabled(true);
        shapeButton3.setEnabled(true);
        shapeButton4.setEnabled(true);
        shapeButton5.setEnabled(true);
        shapeButton6.setEnabled(true);
        shapeButton7.setEnabled(true);
        shapeButton8.setEnabled(true);
        shapeButton9.setEnabled(true);
    }

    /**
     * Fisher-Yates shuffle. It walks i from 8 down to 1 and swaps slot i with a random slot from 0
     * to i inclusive, so every order of the nine shapes can result. For example, i = 8 draws
     * nextInt(9).
     */
    public void shuffleShapes() {
        Random rnd = new Random();
        for (int i = shapeIds.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int temp = shapeIds[index];
            shapeIds[index] = shapeIds[i];
            shapeIds[i] = temp;
        }
    }

    /**
     * Runs after every correct tap but acts only once matchedCount reaches shapeCount, which is
     * the ninth correct tap (matchedCount 9).
     */
    public void onLevelComplete() {
        if (matchedCount == shapeCount) {
            // Level 8 is recorded as unlocked in GamePreferences before the success views appear.
            preferences.unlockLevel(8);
            soundPlayer.playLevelCompleteEffect();
            // Hiding answerLayout takes the grid away, and resetting the count means Play starts
            // from zero.
            matchedCount = 0;
            answerLayout.setVisibility(View.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);
            successImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successImage);
        }
    }

    /**
     * The game-over sound plays at once, and the result views change 500 ms later.
     */
    public void onWrongAnswer() {
        soundPlayer.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswerButtons enables them
        // again.
        shapeButton1.setEnabled(false);
        shapeButton2.setEnabled(false);
        shapeButton3.setEnabled(false);
        shapeButton4.setEnabled(false);
        shapeButton5.setEnabled(false);
        shapeButton6.setEnabled(false);
        shapeButton7.setEnabled(false);
        shapeButton8.setEnabled(false);
        shapeButton9.setEnabled(false);
        // The 500 ms delay lets the tapped button's highlight and bounce show before the grid is
        // hidden. This Handler already posts to the main looper, where runOnUiThread runs the
        // inner block directly.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        matchedCount = 0;
                        answerLayout.setVisibility(View.GONE);
                        failedImage.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedImage);
                    }
                });
            }
        }, 500);
    }

    /**
     * Clears the highlight backgrounds that taps set, so each Play starts with plain buttons.
     */
    public void resetButtonBackgrounds() {
        shapeButton1.setBackgroundColor(Color.TRANSPARENT);
        shapeButton2.setBackgroundColor(Color.TRANSPARENT);
        shapeButton3.setBackgroundColor(Color.TRANSPARENT);
        shapeButton4.setBackgroundColor(Color.TRANSPARENT);
        shapeButton5.setBackgroundColor(Color.TRANSPARENT);
        shapeButton6.setBackgroundColor(Color.TRANSPARENT);
        shapeButton7.setBackgroundColor(Color.TRANSPARENT);
        shapeButton8.setBackgroundColor(Color.TRANSPARENT);
        shapeButton9.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_7);
        // Installs a process-wide default handler taken from a new MemorizeApp instance. It covers
        // every thread that has no handler of its own, including the Timer's thread.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);
        preferences = new GamePreferences(Level_7Activity.this);
        soundPlayer = new SoundManager(Level_7Activity.this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Closing the ad moves to level 8 only while the next-level button is visible, which is
        // only after a won round.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("memorize", "ad closed");
                if (nextLevelButton.getVisibility() == View.VISIBLE) {
                    Intent nextIntent = new Intent(Level_7Activity.this, Level_8Activity.class);
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(nextIntent);
                    finish();
                }
            }
        });
        loadAd();
        playButton = findViewById(R.id.playimages);
        mainImage = findViewById(R.id.imageview);
        failedImage = findViewById(R.id.failed);
        successImage = findViewById(R.id.success);
        // Both counters are static and may still hold values from an earlier instance of this
        // activity, so they are zeroed here.
        shownCount = 0;
        matchedCount = 0;
        shapePositions = new HashMap<Integer, Integer>();
        // This fills the array in a fixed starting order, and shuffleShapes replaces it with a new
        // order on every Play.
        shapeIds = new int[shapeCount];
        shapeIds[0] = R.drawable.shape31;
        shapeIds[1] = R.drawable.shape32;
        shapeIds[2] = R.drawable.shape33;
        shapeIds[3] = R.drawable.shape34;
        shapeIds[4] = R.drawable.shape35;
        shapeIds[5] = R.drawable.shape36;
        shapeIds[6] = R.drawable.shape37;
        shapeIds[7] = R.drawable.shape38;
        shapeIds[8] = R.drawable.shape39;
        answerLayout = findViewById(R.id.answerlayout);
        shapeButton1 = findViewById(R.id.shape1);
        shapeButton2 = findViewById(R.id.shape2);
        shapeButton3 = findViewById(R.id.shape3);
        shapeButton4 = findViewById(R.id.shape4);
        shapeButton5 = findViewById(R.id.shape5);
        shapeButton6 = findViewById(R.id.shape6);
        shapeButton7 = findViewById(R.id.shape7);
        shapeButton8 = findViewById(R.id.shape8);
        shapeButton9 = findViewById(R.id.shape9);
        nextLevelButton = findViewById(R.id.nextlevel);
        // The tapped button's drawable position is compared with matchedCount. For example, if
        // shape31 was shown third (position 2), button 1 is correct only after exactly two correct
        // taps. A correct tap raises matchedCount and then checks for a finished level.
        shapeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton1);
                // The Integer from the map is unboxed for the != test, so the comparison is by
                // number rather than by reference.
                if (shapePositions.get(R.drawable.shape31) != matchedCount) {
                    shapeButton1.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton1.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        // On finger-up this logs the position map for inspection. Returning false leaves the event
        // unconsumed, so the click listener still runs.
        shapeButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("memorize", shapePositions.toString());
                    Log.d("memorize", "2130837677 2130837678 2130837679 2130837680 2130837681 2130837682 2130837683 2130837684 2130837685");
                }
                return false;
            }
        });
        // Buttons 2 to 9 repeat button 1's logic, each bound to its own drawable from shape32 to
        // shape39. A change to the check has to be made in all nine handlers.
        shapeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton2);
                if (shapePositions.get(R.drawable.shape32) != matchedCount) {
                    shapeButton2.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton2.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        shapeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton3);
                if (shapePositions.get(R.drawable.shape33) != matchedCount) {
                    shapeButton3.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton3.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        shapeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton4);
                if (shapePositions.get(R.drawable.shape34) != matchedCount) {
                    shapeButton4.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton4.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        shapeButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton5);
                if (shapePositions.get(R.drawable.shape35) != matchedCount) {
                    shapeButton5.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton5.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        shapeButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton6);
                if (shapePositions.get(R.drawable.shape36) != matchedCount) {
                    shapeButton6.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton6.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        shapeButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton7);
                if (shapePositions.get(R.drawable.shape37) != matchedCount) {
                    shapeButton7.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton7.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        shapeButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton8);
                if (shapePositions.get(R.drawable.shape38) != matchedCount) {
                    shapeButton8.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton8.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        // The last answer button. Like the others, a correct tap here may be the ninth and trigger
        // onLevelComplete.
        shapeButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButton9);
                if (shapePositions.get(R.drawable.shape39) != matchedCount) {
                    shapeButton9.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundPlayer.playClickEffect();
                    shapeButton9.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    onLevelComplete();
                }
            }
        });
        // Only visible after a won round, because onLevelComplete is the one place that shows it.
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);
                if (interstitialAd != null) {
                    // When isLoaded() is true, show() is called and the move is left to the
                    // listener's onAdClosed(). Otherwise the activity starts Level_8Activity at once.
                    if (interstitialAd.isLoaded()) {
                        Log.d("memorize", "adloaded");
                        interstitialAd.show();
                    } else {
                        Intent nextIntent = new Intent(Level_7Activity.this, Level_8Activity.class);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(nextIntent);
                        finish();
                    }
                }
            }
        });
        // Starts a round: resets the views, shuffles, zeroes the counters and starts the reveal
        // timer.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag set by onStop. Without this, the first tick after returning to
                // the screen would cancel the new round.
                MemorizeApp.levelStopped = false;
                YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);
                resetButtonBackgrounds();
                // mainImage is GONE only after a previous reveal finished, so the last round's
                // result views are hidden and the display area is shown again.
                if (mainImage.getVisibility() == View.GONE) {
                    answerLayout.setVisibility(View.GONE);
                    failedImage.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    successImage.setVisibility(View.GONE);
                    mainImage.setVisibility(View.VISIBLE);
                }
                shuffleShapes();
                revealIndex = 0;
                matchedCount = 0;
                // Play stays disabled until the reveal ends or is abandoned. Otherwise a second
                // timer could run alongside the first and interleave shownCount and revealIndex.
                playButton.setEnabled(false);
                // Shows one shape per tick, then reveals the answer buttons.
                Timer timer = new Timer();
                // The first tick runs at once and each later one after flashInterval ms, giving
                // ten ticks in all. For example, with a period of 1000 the answers appear about 9
                // seconds after Play.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own background thread, so all view and
                        // counter work is moved to the UI thread here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onStop sets levelStopped, so leaving the screen stops the timer
                                // and its thread at the next tick. That round is given up and Play
                                // is enabled again, so a new one can start on return.
                                if (MemorizeApp.levelStopped) {
                                    timer.cancel();
                                    shownCount = 0;
                                    playButton.setEnabled(true);
                                    return;
                                }
                                revealIndex++;
                                // True on the tenth tick, once all nine shapes have been shown.
                                if (revealIndex > shapeCount) {
                                    timer.cancel();
                                    showAnswerButtons();
                                    // Reset here so the next reveal numbers its shapes from 0
                                    // again.
                                    shownCount = 0;
                                    playButton.setEnabled(true);
                                } else {
                                    // Converts the 1-based tick count into a 0-based array index.
                                    showShape(revealIndex - 1);
                                }
                            }
                        });
                    }
                }, 0, flashInterval);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has already set levelStopped before this runs, so a reveal tick that arrives
        // after destruction returns before it reaches showShape or soundPlayer.
        releaseViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // SoundManager is released statically, and levelStopped is set so the reveal timer cancels
        // itself and stays silent while the screen is not visible.
        SoundManager.release();
        MemorizeApp.levelStopped = true;
    }

    /**
     * Drops the drawables and helper references once the activity is destroyed. Nothing may use
     * soundPlayer or preferences after this.
     */
    public void releaseViews() {
        // The button and image views lose their image drawables, and the answer buttons also lose
        // their highlight backgrounds.
        playButton.setImageDrawable(null);
        shapeButton1.setImageDrawable(null);
        shapeButton1.setBackground(null);
        shapeButton2.setImageDrawable(null);
        shapeButton2.setBackground(null);
        shapeButton3.setImageDrawable(null);
        shapeButton3.setBackground(null);
        shapeButton4.setImageDrawable(null);
        shapeButton4.setBackground(null);
        shapeButton5.setImageDrawable(null);
        shapeButton5.setBackground(null);
        shapeButton6.setImageDrawable(null);
        shapeButton6.setBackground(null);
        shapeButton7.setImageDrawable(null);
        shapeButton7.setBackground(null);
        shapeButton8.setImageDrawable(null);
        shapeButton8.setBackground(null);
        shapeButton9.setImageDrawable(null);
        shapeButton9.setBackground(null);
        nextLevelButton.setImageDrawable(null);
        mainImage.setImageDrawable(null);
        failedImage.setImageDrawable(null);
        successImage.setImageDrawable(null);
        soundPlayer = null;
        preferences = null;
    }

}
