/*
 * Plays one memory level with 16 shapes. Play shuffles shapeIds, and a Timer sends one id per tick
 * to showShape, which records its show position in orderMap. The grid of 16 buttons then appears
 * in a fixed order. Each tap is checked against matchedCount, the position expected next. A wrong
 * tap shows the failed image. Sixteen right taps unlock level 15 and show a next-level button,
 * which plays a loaded interstitial before opening Level_15Activity, or opens it directly. The
 * timer stops early when onStop sets MemorizeApp.levelStopped.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Level_14Activity extends AppCompatActivity {

    /**
     * Tick counter for the running round. Ticks 1 to shapeCount show shapes, and tick shapeCount+1
     * shows the answers. Play sets it back to 0.
     */
    int stepIndex;

    ImageButton playButton;
    ImageButton[] shapeButtons;
    ImageView shownImage;
    ImageView failedImage;
    ImageView successImage;
    LinearLayout answerLayout;
    ImageButton nextLevelButton;
    /**
     * Drawable id to zero-based show position for the latest round. The same 16 ids are reused, so
     * each round overwrites every entry.
     */
    HashMap<Integer, Integer> orderMap;

    GamePreferences tracker;
    SoundManager soundManager;
    InterstitialAd interstitialAd;

    /**
     * Show order for the round, permuted in place by shuffle each time Play is pressed.
     */
    int[] shapeIds;
    /**
     * Unshuffled copy made in onCreate. Index i is the id tied to shapeButtons[i], so the grid
     * layout stays the same across rounds.
     */
    int[] shuffledIds;
    int shapeCount = 16;
    /**
     * Timer period in milliseconds. With a levelTimeLimit of 700, this is 1000 ms, and the 16
     * shapes are followed by the answers 16 s after the first one.
     */
    int stepDelay = (MemorizeApp.levelTimeLimit + 300);
    /**
     * Correct taps so far, which is also the show position the next tap must have. Being static,
     * it is shared by every instance of this class.
     */
    static int matchedCount;
    /**
     * Position handed to the next shown shape. It goes back to 0 when a round finishes or is
     * abandoned.
     */
    static int showCounter;

    /**
     * Loads one interstitial per onCreate. The next-level button shows it only if loading has
     * completed.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Log.d("memorize", "ad is loading");
    }


    /**
     * Receives stepIndex-1, walking shapeIds from 0 to 15 over a round. orderMap gets the position
     * before showCounter grows, so the first shape is 0, matching matchedCount at the first tap.
     */
    public void showShape(int index) {

        orderMap.put(shapeIds[index], showCounter);

        r.a(this)
                .a(shapeIds[index])
                .b()
                .a(shownImage);

        YoYo.with(Techniques.Pulse)
                .duration(500)
                .playOn(shownImage);

        ++showCounter;
        // No swoosh is requested after onStop, which releases SoundManager and then sets
        // levelStopped.
        if(!MemorizeApp.levelStopped)
            soundManager.playSwooshEffect();
    }

    /**
     * Switches from playback to answering: hides shownImage, shows the grid, calls
     * loadAnswerImages and re-enables all buttons, which a wrong tap last round disabled.
     */
    public void showAnswers() {
        shownImage.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        loadAnswerImages();
        for (int i = 0; i < shapeCount; ++i) {
            shapeButtons[i].setEnabled(true);
        }
    }

    /**
     * Fisher-Yates shuffle of shapeIds in place, swapping position i with a random position in
     * 0..i. For 16 ids, the first swap draws from 0..15 and the last from 0..1. shuffledIds, and
     * so the grid, is left alone.
     */
    public void shuffle() {
        Random random = new Random();
        for (int i = shapeIds.length - 1; i > 0; i--){
            int index = random.nextInt(i + 1);
            int temp = shapeIds[index];
            shapeIds[index] = shapeIds[i];
            shapeIds[i] = temp;
        }
    }

    /**
     * Checked after every correct tap. At matchedCount 16, it unlocks level 15, zeroes the count,
     * hides the grid, and shows the success image and the next-level button that onAdClosed looks
     * for.
     */
    public void checkCompletion() {

        if (matchedCount == shapeCount) {
            tracker.unlockLevel(15);
            matchedCount = 0;
            soundManager.playLevelCompleteEffect();
            answerLayout.setVisibility(View.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);
            successImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successImage);
        }
    }

    public void onWrongAnswer() {

        soundManager.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswers enables them again.
        for (int i = 0; i < shapeCount; ++i) {
            shapeButtons[i].setEnabled(false);
        }

        // Waits 500 ms so the highlight2 background and bounce on the tapped button are visible
        // before the grid gives way to the failed image.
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
     * Removes highlight backgrounds from the previous round's taps.
     */
    public void clearButtonBackgrounds() {
        for (int i = 0; i < shapeCount; ++i) {
            shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_14);

        //Exception handler
        MemorizeApp application = new MemorizeApp();
        // Makes a new MemorizeApp instance's uncaughtHandler the process-wide default for all
        // threads, so it also covers the Timer thread.
        Thread.setDefaultUncaughtExceptionHandler(application.uncaughtHandler);

        //Init
        soundManager = new SoundManager(this);
        tracker = new GamePreferences(this);

        //Setup interstitialAd load ad and goto next level on closed
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Continues to level 15 when the ad is dismissed, but only if the next-level button is
        // visible, meaning the level was completed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("memorize", "ad closed");
                if(nextLevelButton.getVisibility() == View.VISIBLE){
                    Intent nextLevel = new Intent(Level_14Activity.this, Level_15Activity.class);
                    nextLevel.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(nextLevel);
                    finish();
                }
            }
        });
        loadAd();


        //References
        playButton = findViewById(R.id.playimages);
        shownImage = findViewById(R.id.imageview);
        failedImage = findViewById(R.id.failed);
        successImage = findViewById(R.id.success);
        // The counters are static and may hold values from an earlier instance, so they start at 0
        // here.
        showCounter = 0;
        matchedCount = 0;
        orderMap = new HashMap<Integer, Integer>();

        shapeIds = new int[shapeCount];
        shuffledIds = new int[shapeCount];
        // Listed order of the 16 ids. Through the copy below, it fixes the grid layout, and only
        // shapeIds is reshuffled later.
        shapeIds[0] = R.drawable.shape115;
        shapeIds[1] = R.drawable.shape116;
        shapeIds[2] = R.drawable.shape117;
        shapeIds[3] = R.drawable.shape118;
        shapeIds[4] = R.drawable.shape119;

        shapeIds[5] = R.drawable.shape120;
        shapeIds[6] = R.drawable.shape121;
        shapeIds[7] = R.drawable.shape122;
        shapeIds[8] = R.drawable.shape123;
        shapeIds[9] = R.drawable.shape124;

        shapeIds[10] = R.drawable.shape125;
        shapeIds[11] = R.drawable.shape126;
        shapeIds[12] = R.drawable.shape127;
        shapeIds[13] = R.drawable.shape128;
        shapeIds[14] = R.drawable.shape129;
        shapeIds[15] = R.drawable.shape130;

        // Copied before the first shuffle, so shuffledIds keeps the listed order permanently.
        shuffledIds = Arrays.copyOf(shapeIds, shapeIds.length);


        // Index i links a button to shuffledIds[i] in both loadAnswerImages and the click check.
        shapeButtons = new ImageButton[shapeCount];
        answerLayout = findViewById(R.id.answerlayout);
        shapeButtons[0] =  findViewById(R.id.shape1);
        shapeButtons[1] =  findViewById(R.id.shape2);
        shapeButtons[2] =  findViewById(R.id.shape3);
        shapeButtons[3] =  findViewById(R.id.shape4);
        shapeButtons[4] =  findViewById(R.id.shape5);

        shapeButtons[5] =  findViewById(R.id.shape6);
        shapeButtons[6] =  findViewById(R.id.shape7);
        shapeButtons[7] =  findViewById(R.id.shape8);
        shapeButtons[8] =  findViewById(R.id.shape9);
        shapeButtons[9] =  findViewById(R.id.shape10);

        shapeButtons[10] =  findViewById(R.id.shape11);
        shapeButtons[11] =  findViewById(R.id.shape12);
        shapeButtons[12] =  findViewById(R.id.shape13);
        shapeButtons[13] =  findViewById(R.id.shape14);
        shapeButtons[14] =  findViewById(R.id.shape15);
        shapeButtons[15] =  findViewById(R.id.shape16);

        nextLevelButton = findViewById(R.id.nextlevel);

        for (int i = 0; i < shapeCount; i++) {
            // Final copy of the loop index for the anonymous listener.
            final int index = i;
            shapeButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.BounceIn).duration(800).playOn(shapeButtons[index]);
                    // The tapped id must have been shown at position matchedCount. For example,
                    // with 5 right taps made, only the id shown sixth (position 5) counts as
                    // right.
                    if(orderMap.get(shuffledIds[index]) != matchedCount) {
                        shapeButtons[index].setBackground(getResources().getDrawable(R.drawable.highlight2));
                        // The wrong background is applied before onWrongAnswer disables all
                        // buttons.
                        onWrongAnswer();
                    }else{
                        soundManager.playClickEffect();
                        shapeButtons[index].setBackground(getResources().getDrawable(R.drawable.highlight));
                        // Counted before checkCompletion, so the sixteenth right tap reaches 16
                        // and finishes the level.
                        ++matchedCount;
                        checkCompletion();
                    }
                }
            });
        }


        //PlayButton touch listener
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Logs each grid button's show position on ACTION_UP. This fires before the click
                // listener reshuffles, so it reflects the round just played. Returning false keeps
                // the click listener working.
                if(event.getAction() == MotionEvent.ACTION_UP && orderMap != null) {
                    String output = "";
                    for(int i = 0; i < shapeCount; ++i) {
                        output += orderMap.get(shuffledIds[i])+" ";
                    }
                    Log.d("memorize", output);
                }
                return false;
            }
        });


        //NextLevel Button
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);
                if(interstitialAd != null) {
                    // A loaded ad defers navigation to onAdClosed. Otherwise Level_15Activity
                    // starts immediately.
                    if (interstitialAd.isLoaded()) {
                        Log.d("memorize", "adloaded");
                        interstitialAd.show();
                    } else {
                        Intent nextLevel = new Intent(Level_14Activity.this, Level_15Activity.class);
                        nextLevel.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(nextLevel);
                        finish();
                    }
                }
            }
        });


        playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the flag onStop may have set, so the new round's ticks do not
                        // cancel themselves.
                        MemorizeApp.levelStopped = false;
                        clearButtonBackgrounds();
                        YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);

                        //Restore result images if they are in visible state
                        if(shownImage.getVisibility() == View.GONE) {
                            // Only after showAnswers is shownImage GONE, so this branch resets the
                            // layout after a completed or failed round and does nothing on the
                            // first.
                            answerLayout.setVisibility(View.GONE);
                            failedImage.setVisibility(View.GONE);
                            nextLevelButton.setVisibility(View.GONE);
                            successImage.setVisibility(View.GONE);
                            shownImage.setVisibility(View.VISIBLE);
                        }


                        shuffle();
                        stepIndex = 0;
                        matchedCount = 0;
                        // Disabled for the whole playback and re-enabled when the timer ends or is
                        // abandoned, keeping one timer per round.
                        playButton.setEnabled(false);

                        // Each round gets a new Timer running on its own thread. Ticks hop to the
                        // UI thread through runOnUiThread because they touch views.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onStop sets levelStopped, so leaving the screen stops the
                                        // timer and its thread at the next tick. That round is
                                        // given up and Play is enabled again, so a new one can
                                        // start on return.
                                        if(MemorizeApp.levelStopped) {
                                            timer.cancel();
                                            showCounter = 0;
                                            playButton.setEnabled(true);
                                            return;
                                        }

                                        // With 16 shapes, ticks 1 to 16 show shapeIds[0] to
                                        // shapeIds[15], and tick 17 cancels the timer and shows
                                        // the answers.
                                        ++stepIndex;
                                        if(stepIndex > shapeCount) {
                                            timer.cancel();
                                            showAnswers();
                                            showCounter = 0;
                                            playButton.setEnabled(true);
                                        }else {
                                            showShape(stepIndex-1);
                                        }
                                    }
                                });
                            }
                        }, 0, stepDelay);
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops drawables and helper references after super.onDestroy.
        releaseViews();
    }


    @Override
    protected void onStop() {
        super.onStop();

        SoundManager.release();
        // Set after sounds are released, so the timer stops at its next tick and showShape
        // requests no more sounds.
        MemorizeApp.levelStopped = true;
    }


    /**
     * Pairs shapeButtons[i] with shuffledIds[i] through the r chain, the same pairing the click
     * listener looks up in orderMap.
     */
    public void loadAnswerImages() {
        for(int i = 0; i < shapeCount; ++i){
            r.a(this)
                    .a(shuffledIds[i])
                    .b()
                    .a(shapeButtons[i]);
        }
    }


    /**
     * Nulls the drawables of every view and the grid backgrounds, and drops soundManager and
     * tracker. It is called only from onDestroy.
     */
    public void releaseViews() {

        playButton.setImageDrawable(null);
        for(int i = 0; i < shapeButtons.length; ++i) {
            shapeButtons[i].setImageDrawable(null);
            shapeButtons[i].setBackground(null);
        }

        nextLevelButton.setImageDrawable(null);
        shownImage.setImageDrawable(null);
        failedImage.setImageDrawable(null);
        successImage.setImageDrawable(null);

        soundManager = null;
        tracker = null;
    }

}
