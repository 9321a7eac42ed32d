/*
 * Runs one memory round in which ten shapes are shown one at a time in shuffled order and the
 * player must tap them back in that same order. Tapping Play shuffles shapeIds and starts a Timer
 * whose ticks, moved onto the UI thread, call revealShape, which records each drawable's position
 * in shapeOrder; after the last shape, showAnswerButtons swaps in the answer grid. Each answer
 * button compares its drawable's recorded position with correctTaps, so a correct tap advances the
 * count and checkLevelComplete unlocks the next level at ten, while a wrong tap goes to
 * showFailure. MemorizeApp.levelStopped, set in onStop and cleared by Play, is shared state that
 * halts the running timer and mutes reveals. Moving on goes through an interstitial ad when one
 * has loaded, and straight to Level_9Activity otherwise.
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

public class Level_8Activity extends AppCompatActivity {

    /**
     * Created and loaded once in onCreate; nextLevelButton shows it only if it has loaded, and its
     * onAdClosed callback then starts the next level.
     */
    InterstitialAd interstitialAd;

    /**
     * Read from MemorizeApp.levelTimeLimit when the activity object is constructed and used as the
     * Timer period in milliseconds, so each shape stays on screen this long before the next tick
     * replaces it.
     */
    int revealPeriod = MemorizeApp.levelTimeLimit;
    /**
     * Counts timer ticks in the current round: ticks 1 to 10 reveal shapeIds[0] to shapeIds[9],
     * and tick 11 (revealStep 11 > shapeCount 10) ends the reveal.
     */
    int revealStep;
    /**
     * Holds the ten drawable ids; shuffleShapes reorders it in place each round, so its order at
     * that point is the reveal order.
     */
    int[] shapeIds;
    /**
     * Maps each drawable id to the zero-based position it was revealed at, e.g. shape43 shown
     * third maps to 2; a full round overwrites all ten keys.
     */
    HashMap<Integer,Integer> shapeOrder;
    /**
     * Both the length of shapeIds and the number of correct taps that completes the level.
     */
    int shapeCount = 10;
    /**
     * Next position number handed out by revealShape; it is set to 0 in onCreate, at the end of
     * each reveal and when a round is abandoned. Being static, its value is shared by every
     * instance of this activity.
     */
    static int revealCount;
    /**
     * Taps matched so far in the answer phase, which also makes it the position the next tapped
     * shape must have been revealed at; static like revealCount.
     */
    static int correctTaps;

    ImageView mainImageView;

    ImageView failedImageView, successImageView;

    ImageButton playButton;

    ImageButton shape1Button, shape2Button, shape3Button, shape4Button, shape5Button, shape6Button, shape7Button, shape8Button, shape9Button, shape10Button;
    ImageButton nextLevelButton;

    LinearLayout answerLayout;

    GamePreferences progressTracker;
    SoundManager soundPlayer;


    /**
     * Builds a default AdRequest and starts loading the interstitial; until loading finishes
     * isLoaded() returns false, and nextLevelButton then skips the ad.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
        Log.d("appdebug","ad is loading");
    }



    /**
     * Called once per tick with i from 0 to 9; it pairs shapeIds[i] with the current revealCount,
     * passes the drawable id and mainImageView to the r call chain, pulses mainImageView and then
     * advances revealCount, so the map gets positions 0 to 9 in reveal order.
     */
    public void revealShape(int i) {

        // Recording before revealCount++ gives the first shape position 0, which matches
        // correctTaps' starting value of 0.
        shapeOrder.put(shapeIds[i],revealCount);
        r.a(this)
                .a(shapeIds[i])
                .b()
                .a(mainImageView);

        YoYo.with(Techniques.Pulse)
                .duration(500)
                .playOn(mainImageView);

        revealCount++;

        // Silent while levelStopped is true, which holds from onStop until the next Play tap.
        if(!MemorizeApp.levelStopped)
            soundPlayer.playSwooshEffect();
    }

    /**
     * Called by the timer after the last reveal; re-enabling each button undoes the disabling that
     * showFailure may have done in an earlier round.
     */
    public void showAnswerButtons() {
        mainImageView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);

        shape1Button.setEnabled(true);
        shape2Button.setEnabled(true);
        shape3Button.setEnabled(true);
        shape4Button.setEnabled(true);
        shape5Button.setEnabled(true);
        shape6Button.setEnabled(true);
        shape7Button.setEnabled(true);
        shape8Button.setEnabled(true);
        shape9Button.setEnabled(true);
        shape10Button.setEnabled(true);
    }

    /**
     * Fisher–Yates shuffle in place: walking i from 9 down to 1, it swaps shapeIds[i] with a
     * random index in 0..i, so every ordering is equally likely. Example: at i = 9, nextInt(10)
     * might give 3, swapping the last and fourth ids; the index may equal i, which leaves that id
     * in place.
     */
    public void shuffleShapes() {
        Random rand = new Random();

        for (int i = shapeIds.length - 1; i > 0; i--)
        {
            int index = rand.nextInt(i + 1);
            // Simple swap
            int temp = shapeIds[index];
            shapeIds[index] = shapeIds[i];
            shapeIds[i] = temp;
        }
    }

    /**
     * Called after every correct tap; only when correctTaps reaches shapeCount (10) does it unlock
     * level 9, reset correctTaps and replace the answer grid with nextLevelButton and the success
     * image. Below ten it does nothing.
     */
    public void checkLevelComplete() {
        if(correctTaps == shapeCount) {
            progressTracker.unlockLevel(9);
            soundPlayer.playLevelCompleteEffect();
            correctTaps = 0;
            answerLayout.setVisibility(View.GONE);
            // onAdClosed checks this button's visibility before moving on, so it has to be made
            // visible here for the ad path to reach level 9.
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(500)
                    .playOn(nextLevelButton);
            successImageView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(1000)
                    .playOn(successImageView);

        }
    }

    /**
     * Plays the game-over sound and disables the buttons at once, then after 500 ms resets
     * correctTaps, hides the grid and slides in the failed image; during that delay the wrongly
     * tapped button's highlight2 background stays visible.
     */
    public void showFailure() {
        soundPlayer.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswerButtons enables them
        // again.
        shape1Button.setEnabled(false);
        shape2Button.setEnabled(false);
        shape3Button.setEnabled(false);
        shape4Button.setEnabled(false);
        shape5Button.setEnabled(false);
        shape6Button.setEnabled(false);
        shape7Button.setEnabled(false);
        shape8Button.setEnabled(false);
        shape9Button.setEnabled(false);
        shape10Button.setEnabled(false);

        // The Handler is bound to the main looper, so the delayed Runnable already runs on the UI
        // thread and the inner runOnUiThread executes its body directly.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                Level_8Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset here so the next round's taps are again compared against position
                        // 0.
                        correctTaps = 0;
                        answerLayout.setVisibility(View.GONE);
                        failedImageView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp)
                                .duration(500)
                                .playOn(failedImageView);
                    }
                });
            }
        }, 500);



    }

    /**
     * Called from Play before each round so the highlight and highlight2 backgrounds left by the
     * previous round's taps are removed.
     */
    public void clearHighlights() {

        shape1Button.setBackgroundColor(Color.TRANSPARENT);
        shape2Button.setBackgroundColor(Color.TRANSPARENT);
        shape3Button.setBackgroundColor(Color.TRANSPARENT);
        shape4Button.setBackgroundColor(Color.TRANSPARENT);
        shape5Button.setBackgroundColor(Color.TRANSPARENT);
        shape6Button.setBackgroundColor(Color.TRANSPARENT);
        shape7Button.setBackgroundColor(Color.TRANSPARENT);
        shape8Button.setBackgroundColor(Color.TRANSPARENT);
        shape9Button.setBackgroundColor(Color.TRANSPARENT);
        shape10Button.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_8);

        // Set up an exception handler
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);

        progressTracker = new GamePreferences(this);
        soundPlayer = new SoundManager(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The ad is shown only from nextLevelButton, and this listener moves to Level_9Activity
        // only while that button is visible, that is after checkLevelComplete has succeeded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("appdebug","ad closed");
                if(nextLevelButton.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(Level_8Activity.this, Level_9Activity.class);
                    // No transition animation is played, and finish() removes this level from the
                    // back stack so Back from level 9 does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }
        });

        loadAd();


        playButton = findViewById(R.id.playimages);
        mainImageView = findViewById(R.id.imageview);

        failedImageView = findViewById(R.id.failed);
        successImageView = findViewById(R.id.success);

        // shapes apppearance order tracker
        revealCount = 0;
        // Both counters are static and may still hold values from an earlier instance, so they are
        // zeroed here; shapeOrder starts empty and is filled by revealShape.
        correctTaps = 0;
        shapeOrder = new HashMap<>();

        // The fixed order below is only the starting order, since shuffleShapes reorders the array
        // on every Play.
        shapeIds = new int[shapeCount];

        shapeIds[0] = R.drawable.shape40;
        shapeIds[1] = R.drawable.shape41;
        shapeIds[2] = R.drawable.shape42;
        shapeIds[3] = R.drawable.shape43;
        shapeIds[4] = R.drawable.shape44;
        shapeIds[5] = R.drawable.shape45;
        shapeIds[6] = R.drawable.shape46;
        shapeIds[7] = R.drawable.shape47;
        shapeIds[8] = R.drawable.shape48;
        shapeIds[9] = R.drawable.shape49;

        answerLayout = findViewById(R.id.answerlayout);
        shape1Button = findViewById(R.id.shape1);
        shape2Button = findViewById(R.id.shape2);
        shape3Button = findViewById(R.id.shape3);
        shape4Button = findViewById(R.id.shape4);
        shape5Button = findViewById(R.id.shape5);
        shape6Button = findViewById(R.id.shape6);
        shape7Button = findViewById(R.id.shape7);
        shape8Button = findViewById(R.id.shape8);
        shape9Button = findViewById(R.id.shape9);
        shape10Button = findViewById(R.id.shape10);
        nextLevelButton = findViewById(R.id.nextlevel);

        // Each of the ten click listeners repeats one pattern for its own drawable: if that
        // drawable's recorded position differs from correctTaps, the button gets highlight2 and
        // showFailure runs; otherwise it gets highlight, correctTaps grows by one and
        // checkLevelComplete runs. Example: with shape40 revealed first (position 0), tapping
        // shape1Button first passes, and tapping it a second time fails because correctTaps is now
        // 1.
        shape1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape1Button);

                // shapeOrder.get returns an Integer that is unboxed for the != comparison with the
                // int correctTaps, so the numbers are compared rather than object references.
                if(shapeOrder.get(R.drawable.shape40) != correctTaps) {
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        // Debug aid on shape1Button only: on finger-up it logs shapeOrder.get for each id from
        // shape40 up to the fixed bound in the loop, printing null for ids never revealed, and
        // returns false so the button still handles the touch and its click listener fires.
        shape1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    String debugStr = "";

                    for(int i=R.drawable.shape40;i<2130837697;i++)
                        debugStr += shapeOrder.get(i) + " ";

                    Log.d("appdebug", debugStr);


                }
                return false;
            }
        });

        shape2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape2Button);
                if(shapeOrder.get(R.drawable.shape41) != correctTaps) {
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape3Button);
                if(shapeOrder.get(R.drawable.shape42) != correctTaps) {
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape4Button);
                if(shapeOrder.get(R.drawable.shape43) != correctTaps) {
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape5Button);
                if(shapeOrder.get(R.drawable.shape44) != correctTaps) {
                    shape5Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape5Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape6Button);
                if(shapeOrder.get(R.drawable.shape45) != correctTaps) {
                    shape6Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape6Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape7Button);
                if(shapeOrder.get(R.drawable.shape46) != correctTaps) {
                    shape7Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape7Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape8Button);
                if(shapeOrder.get(R.drawable.shape47) != correctTaps) {
                    shape8Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape8Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        shape9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape9Button);
                if(shapeOrder.get(R.drawable.shape48) != correctTaps) {
                    shape9Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape9Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        // Last of the ten buttons, keyed to shape49; like the others it never reads shapeIds, so
        // the match depends only on the positions stored in shapeOrder.
        shape10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape10Button);
                if(shapeOrder.get(R.drawable.shape49) != correctTaps) {
                    shape10Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else {
                    soundPlayer.playClickEffect();
                    shape10Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctTaps++;
                    checkLevelComplete();
                }
            }
        });

        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(500)
                        .playOn(nextLevelButton);

                // When interstitialAd.isLoaded() returns true, show() is called and moving on is
                // left to the onAdClosed() callback set in onCreate. Otherwise Level_9Activity is
                // started here.
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        Log.d("appdebug","adloaded");
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(Level_8Activity.this, Level_9Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Starts a round. Play stays disabled until the timer either finishes the reveal or sees
        // levelStopped, so a second tap cannot start a timer that overlaps the running one.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cleared first so the timer started below is not cancelled on its first tick and
                // revealShape plays its sound.
                MemorizeApp.levelStopped = false;
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .playOn(playButton);

                clearHighlights();
                // mainImageView is GONE only after an answer phase, so this restores the reveal
                // view and hides whatever that round left showing: the grid, the failed or success
                // image, or the next-level button.
                if(mainImageView.getVisibility() == View.GONE) {
                    answerLayout.setVisibility(View.GONE);
                    failedImageView.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    successImageView.setVisibility(View.GONE);
                    mainImageView.setVisibility(View.VISIBLE);
                }

                shuffleShapes();

                revealStep = 0;
                // revealCount is not reset here; it was set back to 0 when the previous timer
                // ended or was cancelled, so numbering restarts at 0.
                correctTaps = 0;
                playButton.setEnabled(false);

                // A new Timer per round; its own thread runs the task first with no delay and then
                // every revealPeriod ms, and each tick is posted to the UI thread because views
                // may only be changed there. If revealPeriod were 1000, the shapes would appear at
                // 0 to 9 s and the grid at 10 s.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        Level_8Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // onStop sets levelStopped, so leaving the screen stops the timer
                                // and its thread at the next tick. That round is given up and Play
                                // is enabled again, so a new one can start on return.
                                if (MemorizeApp.levelStopped) {
                                    timer.cancel();
                                    revealCount = 0;
                                    playButton.setEnabled(true);
                                    return;
                                }

                                // Incremented before the check so that revealStep - 1 runs from 0
                                // to 9 over ticks 1 to 10.
                                revealStep++;
                                if (revealStep > shapeCount) {
                                    timer.cancel();
                                    showAnswerButtons();
                                    // Reset so the next round's numbering starts at 0; Play
                                    // becomes usable again only once the grid is up.
                                    revealCount = 0;
                                    playButton.setEnabled(true);
                                } else {
                                    revealShape(revealStep - 1);
                                }
                            }
                        });
                    }
                }, 0, revealPeriod);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, dropping the drawables and helper references through
        // releaseViews.
        releaseViews();
    }

    /**
     * SoundManager is released through its static method, and levelStopped makes a running timer
     * cancel itself at its next tick and stops revealShape from playing sound.
     */
    @Override
    protected void onStop() {
        super.onStop();
        SoundManager.release();
        MemorizeApp.levelStopped = true;
    }

    /**
     * Clears the image drawable of every button and view plus the backgrounds of the ten shape
     * buttons, then drops soundPlayer and progressTracker so the destroyed activity stops
     * referencing them.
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
        shape8Button.setImageDrawable(null);
        shape8Button.setBackground(null);
        shape9Button.setImageDrawable(null);
        shape9Button.setBackground(null);
        shape10Button.setImageDrawable(null);
        shape10Button.setBackground(null);
        nextLevelButton.setImageDrawable(null);

        mainImageView.setImageDrawable(null);

        failedImageView.setImageDrawable(null);
        successImageView.setImageDrawable(null);

        soundPlayer = null;
        progressTracker = null;
    }
}
