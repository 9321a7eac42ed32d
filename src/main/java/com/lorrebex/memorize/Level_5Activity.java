/*
 * Runs one round of a seven-shape memory game. Play shuffles the shape drawables, and a Timer then
 * shows them one per tick in the reveal view while revealShape records each drawable's showing
 * position in orderMap. After the last shape the seven answer buttons are enabled, and each button
 * is right only when its fixed drawable's recorded position equals progress, the count of correct
 * taps so far. Seven correct taps unlock level 6 and bring in a Next button, while a wrong tap
 * disables the buttons and shows the failed view. The static MemorizeApp.levelStopped flag, set in
 * onStop and cleared by Play, tells the running timer that the screen was left.
 */
package com.lorrebex.memorize;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class Level_5Activity extends AppCompatActivity {

    LinearLayout answerLayout;
    /**
     * Each shape button stands for one fixed drawable (shape1Button for shape16 through
     * shape7Button for shape22), so the buttons keep their places and only the showing order is
     * shuffled.
     */
    ImageButton playButton, shape1Button, shape2Button, shape3Button, shape4Button, shape5Button, shape6Button,shape7Button, nextLevelButton;
    ImageView revealView,failedView,successView;

    GamePreferences levelTracker;
    SoundManager soundManager;

    /**
     * Sizes shapeDrawables, bounds the reveal ticks and is the progress total that completes the
     * level, so changing it needs matching drawables, buttons and listeners.
     */
    int shapeCount = 7;
    int[] shapeDrawables;
    // drawable id -> position in which it was shown
    HashMap<Integer, Integer> orderMap;

    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it, and the
     * timer resets it to 0 when a round ends or is given up so positions restart at 0.
     */
    static int shownCount;
    /**
     * Counts correct taps in the current round and is also the position the next correct tap must
     * have; Play, checkCompletion and the wrong-answer path set it back to 0.
     */
    static int progress;
    /**
     * Period in milliseconds between reveal ticks, read from MemorizeApp.levelTimeLimit when the
     * activity is built.
     */
    int revealDelay = MemorizeApp.levelTimeLimit;
    /**
     * Ticks 1 to shapeCount reveal index revealStep - 1; tick shapeCount + 1 ends the reveal, so
     * with 7 shapes the 8th tick switches to the answers.
     */
    int revealStep;

    InterstitialAd interstitialAd;

    /**
     * Called once from onCreate; if loading has not finished when Next is tapped, isLoaded() is
     * false and the player moves on without an ad.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        Log.d("memorize", "ad is loading");
    }

    /**
     * The position is stored before shownCount goes up, so it equals the number of shapes shown
     * earlier in the round: on the third tick revealShape(2) runs with shownCount 2 and maps
     * shapeDrawables[2] to 2. Each drawable appears once per round, so each of the seven keys gets
     * exactly one position, and a new round overwrites the old ones.
     */
    public void revealShape(int shapePointer) {
        orderMap.put(shapeDrawables[shapePointer], shownCount);
        r.a(this).a(shapeDrawables[shapePointer]).b().a(revealView);
        YoYo.with(Techniques.Pulse).duration(500).playOn(revealView);
        shownCount += 1;
        // onStop sets levelStopped after releasing SoundManager, so a tick that fires after the
        // activity stops plays no sound.
        if (!MemorizeApp.levelStopped) {
            soundManager.playSwooshEffect();
        }
    }

    /**
     * Called from the timer's last tick; swaps the reveal view for the answer buttons and enables
     * all seven, undoing any disabling left by onWrongAnswer.
     */
    public void showAnswers() {
        revealView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        shape1Button.setEnabled(true);
        shape2Button.setEnabled(true);
        shape3Button.setEnabled(true);
        shape4Button.setEnabled(true);
        shape5Button.setEnabled(true);
        shape6Button.setEnabled(true);
        shape7Button.setEnabled(true);
    }

    // Fisher-Yates shuffle of the shapes to show
    public void shuffleShapes() {
        Random random = new Random();
        // Walking i down from the last index and swapping with a random index in 0..i gives every
        // ordering the same chance; i stops at 1 because index 0 has nothing left to swap with.
        // With 7 entries, i = 6 picks from 0..6, then i = 5 from 0..5, and so on.
        for (int i = shapeDrawables.length - 1; i > 0; i--) {
            int indexToShuffle = random.nextInt(i + 1);
            int drawableValueInShuffle = shapeDrawables[indexToShuffle];
            shapeDrawables[indexToShuffle] = shapeDrawables[i];
            shapeDrawables[i] = drawableValueInShuffle;
        }
    }

    /**
     * Runs after each correct tap but acts only when progress reaches shapeCount, that is, after
     * seven right taps in order. Making the Next button visible is also what lets onAdClosed
     * navigate.
     */
    public void checkCompletion() {
        if (progress == shapeCount) {
            levelTracker.unlockLevel(6);
            soundManager.playLevelCompleteEffect();
            progress=0;
            answerLayout.setVisibility(View.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);
            successView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successView);
        }
    }

    /**
     * The game-over sound plays at once, while the reset of progress and the switch to the failed
     * view wait 500 ms, leaving the wrong button's highlight2 background and its bounce visible
     * meanwhile.
     */
    public void onWrongAnswer() {
        soundManager.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswers enables them again.
        shape1Button.setEnabled(false);
        shape2Button.setEnabled(false);
        shape3Button.setEnabled(false);
        shape4Button.setEnabled(false);
        shape5Button.setEnabled(false);
        shape6Button.setEnabled(false);
        shape7Button.setEnabled(false);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler already posts to the main looper, so runOnUiThread runs this block
                // there at once.
                Level_5Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress=0;
                        answerLayout.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedView);

                    }
                });
            }
        }, 500);
    }

    /**
     * Clears the highlight and highlight2 backgrounds left by answer taps so a new round starts
     * with unmarked buttons; Play calls it before anything else.
     */
    public void resetHighlights() {
        shape1Button.setBackgroundColor(Color.TRANSPARENT);
        shape2Button.setBackgroundColor(Color.TRANSPARENT);
        shape3Button.setBackgroundColor(Color.TRANSPARENT);
        shape4Button.setBackgroundColor(Color.TRANSPARENT);
        shape5Button.setBackgroundColor(Color.TRANSPARENT);
        shape6Button.setBackgroundColor(Color.TRANSPARENT);
        shape7Button.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level_5);
        // Installs the uncaughtHandler of a newly built MemorizeApp object as the default handler
        // for every thread, the Timer's thread included.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);

        levelTracker = new GamePreferences(this);
        soundManager = new SoundManager(this);

        // The ad starts loading while the activity is built, so it loads during the reveal and
        // answer phases before Next can be tapped.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("memorize", "ad closed");
                // Navigates only when Next is showing, which happens only after checkCompletion in
                // this screen and stays so until Play hides it.
                if (nextLevelButton.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(Level_5Activity.this, Level_6Activity.class);
                    // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, and finish() takes
                    // this level off the back stack so Back from level 6 does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }
        });
        loadAd();

        playButton = findViewById(R.id.playimages);
        revealView = findViewById(R.id.imageview);
        failedView = findViewById(R.id.failed);
        successView = findViewById(R.id.success);

        // These counters are static, so they are reset here in case an earlier instance left
        // values behind.
        shownCount = 0;
        progress = 0;
        orderMap = new HashMap<Integer, Integer>();

        // Slot i starts as shape16 + i, but shuffleShapes reorders the array each round; answers
        // look up drawable ids, not indexes, so the order here does not matter to them.
        shapeDrawables = new int[shapeCount];
        shapeDrawables[0] = R.drawable.shape16;
        shapeDrawables[1] = R.drawable.shape17;
        shapeDrawables[2] = R.drawable.shape18;
        shapeDrawables[3] = R.drawable.shape19;
        shapeDrawables[4] = R.drawable.shape20;
        shapeDrawables[5] = R.drawable.shape21;
        shapeDrawables[6] = R.drawable.shape22;

        answerLayout = findViewById(R.id.answerlayout);
        shape1Button = findViewById(R.id.shape1);
        shape2Button = findViewById(R.id.shape2);
        shape3Button = findViewById(R.id.shape3);
        shape4Button = findViewById(R.id.shape4);
        shape5Button = findViewById(R.id.shape5);
        shape6Button = findViewById(R.id.shape6);
        shape7Button = findViewById(R.id.shape7);
        nextLevelButton = findViewById(R.id.nextlevel);

        // A tap is right when this button's drawable has the position progress expects. If shape16
        // was shown third its position is 2, so shape1Button is right only after exactly two
        // correct taps; a wrong tap gets highlight2 and onWrongAnswer, a right one gets highlight,
        // a count and a completion check.
        shape1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape1Button);
                // orderMap.get returns an Integer, and comparing it with the int progress unboxes
                // it, so values rather than objects are compared.
                if (orderMap.get(R.drawable.shape16) != progress) {
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        // Same check as shape1Button, against shape17.
        shape2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape2Button);
                if (orderMap.get(R.drawable.shape17) != progress) {
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        shape3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape3Button);
                if (orderMap.get(R.drawable.shape18) != progress) {
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        shape4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape4Button);
                if (orderMap.get(R.drawable.shape19) != progress) {
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        shape5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape5Button);
                if (orderMap.get(R.drawable.shape20) != progress) {
                    shape5Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape5Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        shape6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape6Button);
                if (orderMap.get(R.drawable.shape21) != progress) {
                    shape6Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape6Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        // Same check again, against shape22, the last of the seven drawables.
        shape7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape7Button);
                if (orderMap.get(R.drawable.shape22) != progress) {
                    shape7Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                } else {
                    soundManager.playClickEffect();
                    shape7Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    progress += 1;
                    checkCompletion();
                }
            }
        });

        // Shown only after a completed level; the ad path and the direct path both end in
        // Level_6Activity with no transition and with this activity finished.
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);

                if (interstitialAd != null) {
                    // When isLoaded() is false, this handler navigates directly. Otherwise
                    // navigation is left to the listener set in onCreate.
                    if (interstitialAd.isLoaded()) {
                        Log.d("memorize", "adloaded");
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(Level_5Activity.this, Level_6Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Play starts a round: it hides the last round's results, shuffles, resets the counters,
        // and disables itself so no second timer can start while one is revealing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemorizeApp.levelStopped = false;

                YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);

                resetHighlights();

                // revealView is GONE only after showAnswers has run, so this restores the reveal
                // state for a replay; on the first round it is already visible.
                if (revealView.getVisibility() == View.GONE) {
                    answerLayout.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    successView.setVisibility(View.GONE);
                    revealView.setVisibility(View.VISIBLE);
                }

                shuffleShapes();
                revealStep = 0;
                progress = 0;

                playButton.setEnabled(false);

                // A new Timer is made each round, and its task runs on the Timer's own thread, so
                // each tick hands its work to the UI thread before touching views.
                Timer timer = new Timer();

                // shows one shape per tick, then switches to the answer buttons
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The first tick runs at once (delay 0) and later ones every revealDelay
                        // ms, so the 8th tick, which shows the answers, comes 7 × revealDelay
                        // after Play.
                        Level_5Activity.this.runOnUiThread(new Runnable() {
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

                                // Incremented before the test, so the first tick reveals index 0
                                // and the tick after the last shape lands in the else branch.
                                revealStep += 1;

                                if (revealStep <= shapeCount) {
                                    revealShape(revealStep - 1);
                                } else {
                                    timer.cancel();
                                    showAnswers();
                                    // Reset after showAnswers so positions start from 0 again next
                                    // round; the stored orderMap positions stay and are what the
                                    // answer buttons check.
                                    shownCount = 0;
                                    playButton.setEnabled(true);
                                }
                            }
                        });
                    }

                }, 0, revealDelay);
            }
        });
    }

    /**
     * Clearing the view drawables happens only on destroy, while onStop already releases sound and
     * sets the stop flag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseViews();
    }

    /**
     * Runs whenever the activity leaves the screen, including when it moves on to level 6 or shows
     * the ad.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Setting levelStopped after the release stops a running reveal timer on its next tick and
        // keeps revealShape from playing a sound.
        SoundManager.release();
        MemorizeApp.levelStopped = true;
    }

    /**
     * Clears images from each image view and backgrounds from the seven answer buttons, then drops
     * the SoundManager and GamePreferences references; onDestroy is its only caller here.
     */
    public void releaseViews() {
        playButton.setImageDrawable(null);
        shape1Button.setImageDrawable(null);
        shape1Button.setBackground(null);
        shape2Button.setImageDrawable(null);
        shape2Button.setBackground(null);
        shape3Button.setImageDrawable(null);
        shape3Button.setBackground(null);
        shape4Button.setImageDrawable(null);
        shape4Button.setBackground(null);
        shape5Button.setImageDrawable(null);
        shape5Button.setBackground(null);
        shape6Button.setImageDrawable(null);
        shape6Button.setBackground(null);
        shape7Button.setImageDrawable(null);
        shape7Button.setBackground(null);
        nextLevelButton.setImageDrawable(null);
        revealView.setImageDrawable(null);
        failedView.setImageDrawable(null);
        successView.setImageDrawable(null);
        soundManager = null;
        levelTracker = null;
    }
}
