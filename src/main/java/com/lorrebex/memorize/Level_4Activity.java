/*
 * Runs one memory level with six shapes. Play shuffles six shape drawables, and a Timer then shows
 * them one per tick in shapeView, recording each drawable's reveal position in shapeOrder. After
 * the last reveal the six answer buttons open, and each tap checks its fixed drawable's position
 * against matchedCount, the number of correct taps so far. Six correct taps in order unlock level
 * 5 and show the next-level button; a wrong tap disables the buttons and shows the failure image.
 * MemorizeApp.levelStopped is set in onStop and cleared by Play, and it ends a running reveal
 * early.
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

public class Level_4Activity extends AppCompatActivity {

    ImageView shapeView;
    /**
     * Sizes the shapes array, and is both the number of reveal ticks and the number of correct
     * taps needed to finish the level.
     */
    int shapeCount = 6;


    LinearLayout answerLayout;

    ImageButton playButton;


    /**
     * Static, so one value is shared by every instance of this activity. It counts shapes shown in
     * the current reveal and is the position stored for each drawable; it is set back to 0 when a
     * reveal ends or is stopped.
     */
    static int revealCount;
    /**
     * Static count of correct taps in this round, which is also the reveal position the next tap
     * must match: the first tap must be the shape stored at position 0.
     */
    static int matchedCount;

    ImageButton shape1, shape2, shape3, shape4 , shape5, shape6;

    ImageButton nextLevel;
    ImageView failedShape;
    ImageView successShape;
    /**
     * Period in milliseconds between reveal ticks, read from MemorizeApp.levelTimeLimit when the
     * activity instance is constructed.
     */
    int revealTimeDelay = MemorizeApp.levelTimeLimit;
    /**
     * Maps a drawable resource id to the 0-based position at which it was revealed; each reveal
     * overwrites the same six keys.
     */
    HashMap<Integer, Integer> shapeOrder;
    /**
     * The six drawable ids; their order after shuffleShapes is the reveal order.
     */
    int[] shapes;

    GamePreferences gamePreferences;
    SoundManager soundManager;
    InterstitialAd mInterstitialAd;
    /**
     * Counts timer ticks in the current reveal, starting from 1, while revealCount starts from 0.
     */
    int revealCurrent;

    /**
     * Called only from onCreate, so each activity instance requests one ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        Log.d("memorize", "ad is loading");
    }


    /**
     * Stores the position before revealCount is incremented. Example: with revealCount at 0,
     * showShape(0) maps shapes[0] to 0 and leaves revealCount at 1. The sound is skipped once the
     * level has been stopped.
     */
    public void showShape(int shapeId){
        shapeOrder.put(shapes[shapeId], revealCount);
        r.a(this).a(shapes[shapeId]).b().a(shapeView);
        YoYo.with(Techniques.Pulse)
                .duration(500)
                .playOn(shapeView);
        revealCount++;
        if (!MemorizeApp.levelStopped) {
            soundManager.playSwooshEffect();
        }
    }


    /**
     * Swaps the reveal image for the answer grid and enables the buttons again after showFailure
     * disabled them.
     */
    public void showAnswerLayout(){
        shapeView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        shape1.setEnabled(true);
        shape2.setEnabled(true);
        shape3.setEnabled(true);
        shape4.setEnabled(true);
        shape5.setEnabled(true);
        shape6.setEnabled(true);

    }
    /**
     * Fisher-Yates shuffle in place: each position i, counting down from the end, swaps with a
     * random index from 0 to i, so every order of the six ids is equally likely. Example: at i=5,
     * a draw of 2 swaps shapes[2] and shapes[5]; the loop stops after i=1.
     */
    public void  shuffleShapes(){
        Random rnd = new Random();
        for (int i = shapes.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            int a = shapes[index];
            shapes[index] = shapes[i];
            shapes[i] = a;
        }

    }
    /**
     * Called after each correct tap; it acts only when matchedCount reaches shapeCount, that is,
     * on the sixth correct tap.
     */
    public void checkCompletion(){
        if(matchedCount==shapeCount){
            //all done
            gamePreferences.unlockLevel(5);
            soundManager.playLevelCompleteEffect();
            // Reset here so a later round counts from position 0 again.
            matchedCount=0;
            answerLayout.setVisibility(View.GONE);
            nextLevel.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(500)
                    .playOn(nextLevel);

            successShape.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(1000)
                    .playOn(successShape);
        }
    }

    public void showFailure(){
        soundManager.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswerLayout enables them
        // again.
        shape1.setEnabled(false);
        shape2.setEnabled(false);
        shape3.setEnabled(false);
        shape4.setEnabled(false);
        shape5.setEnabled(false);
        shape6.setEnabled(false);
        // The delay keeps the tapped button's highlight2 background on screen for 500 ms before
        // the answer grid is hidden. The handler already runs on the main looper, so the inner
        // runOnUiThread runs its work at once.
        Handler handler = new Handler( Looper.getMainLooper());
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset so the next round starts matching from position 0.
                        matchedCount=0;
                        answerLayout.setVisibility(View.GONE);
                        failedShape.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp)
                                .duration(500)
                                .playOn(failedShape);

                    }
                });

            }
        },500);

    }

    /**
     * Clears the highlight and highlight2 backgrounds that taps left on the buttons in the
     * previous round.
     */
    public void resetButtonBackgrounds(){
        shape1.setBackgroundColor(Color.TRANSPARENT);
        shape2.setBackgroundColor(Color.TRANSPARENT);
        shape3.setBackgroundColor(Color.TRANSPARENT);
        shape4.setBackgroundColor(Color.TRANSPARENT);
        shape5.setBackgroundColor(Color.TRANSPARENT);
        shape6.setBackgroundColor(Color.TRANSPARENT);


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_4);


        // Installs the uncaughtHandler field of a newly constructed MemorizeApp as the default
        // handler for every thread in the process, the Timer thread included.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);


        gamePreferences = new GamePreferences(this);
        soundManager = new SoundManager(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Moves on to level 5 only when nextLevel is visible, meaning the ad was opened from the
        // completed-level screen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("memorize", "ad closed");
                if(nextLevel.getVisibility()==View.VISIBLE) {
                    Intent intent = new Intent(Level_4Activity.this, Level_5Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Requested at creation so the ad has time to load before the next-level tap; if it is
        // still loading then, that tap goes to level 5 without it.
        requestNewInterstitial();

        playButton = findViewById(R.id.playimages);
        shapeView = findViewById(R.id.imageview);
        failedShape = findViewById(R.id.failed);
        successShape = findViewById(R.id.success);

        // The counters are static and may still hold values from an earlier instance, so each new
        // instance starts them at zero.
        revealCount=0;
        matchedCount=0;
        shapeOrder = new HashMap<Integer, Integer>();
        // The ids are assigned in a fixed order here, and each answer button's listener checks one
        // fixed id, so the buttons keep their shapes whatever order shuffleShapes gives.
        shapes = new int[shapeCount];
        shapes[0]=R.drawable.shape10;
        shapes[1]=R.drawable.shape11;
        shapes[2]=R.drawable.shape12;
        shapes[3]=R.drawable.shape13;
        shapes[4]=R.drawable.shape14;
        shapes[5]=R.drawable.shape15;



        answerLayout = findViewById(R.id.answerlayout);
        shape1 = findViewById(R.id.shape1);
        shape2 = findViewById(R.id.shape2);
        shape3 = findViewById(R.id.shape3);
        shape4 = findViewById(R.id.shape4);
        shape5 = findViewById(R.id.shape5);
        shape6 = findViewById(R.id.shape6);

        nextLevel = findViewById(R.id.nextlevel);


        // A tap is correct when shape10's reveal position equals matchedCount. Example: shape10
        // was shown third (position 2) and two correct taps were made, so matchedCount is 2, the
        // tap passes and matchedCount becomes 3.
        shape1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape1);
                if(shapeOrder.get(R.drawable.shape10)!=matchedCount){
                    shape1.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundManager.playClickEffect();
                    shape1.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkCompletion();
                }
            }
        });
        // Same rule as shape1, checked against shape11's reveal position.
        shape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape2);
                if(shapeOrder.get(R.drawable.shape11)!=matchedCount){
                    shape2.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundManager.playClickEffect();
                    shape2.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkCompletion();
                }
            }
        });
        // Same rule, checked against shape12's reveal position.
        shape3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape3);
                if(shapeOrder.get(R.drawable.shape12)!=matchedCount){
                    shape3.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundManager.playClickEffect();
                    shape3.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkCompletion();
                }
            }
        });

        // Same rule, checked against shape13's reveal position.
        shape4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape4);
                if (shapeOrder.get(R.drawable.shape13) != matchedCount) {
                    shape4.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                } else {
                    soundManager.playClickEffect();
                    shape4.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkCompletion();
                }
            }
        });

        // Same rule, checked against shape14's reveal position.
        shape5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape5);
                if (shapeOrder.get(R.drawable.shape14) != matchedCount) {
                    shape5.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                } else {
                    soundManager.playClickEffect();
                    shape5.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkCompletion();
                }
            }
        });
        // Same rule, checked against shape15's reveal position.
        shape6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shape6);
                if (shapeOrder.get(R.drawable.shape15) != matchedCount) {
                    shape6.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                } else {
                    soundManager.playClickEffect();
                    shape6.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkCompletion();
                }
            }
        });
        // A loaded ad is shown, and the move to level 5 then happens in onAdClosed. Otherwise
        // Level_5Activity starts at once with no transition animation, and this activity finishes.
        nextLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(500)
                        .playOn(nextLevel);
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        Log.d("memorize", "adloaded");
                        mInterstitialAd.show();
                    } else {
                        Intent intent = new Intent(Level_4Activity.this, Level_5Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }
            }


        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared before the timer starts; a flag left from an earlier onStop would
                // otherwise cancel the reveal on its first tick and mute showShape.
                MemorizeApp.levelStopped = false;

                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .playOn(playButton);
                resetButtonBackgrounds();
                // A hidden shapeView means the previous round ended in the answer, success or
                // failure state, so all of those views are hidden and the reveal image comes back.
                if(shapeView.getVisibility()==View.GONE) {
                    answerLayout.setVisibility(View.GONE);
                    failedShape.setVisibility(View.GONE);
                    nextLevel.setVisibility(View.GONE);
                    successShape.setVisibility(View.GONE);
                    shapeView.setVisibility(View.VISIBLE);

                }
                // The shuffle and counter resets must come before scheduling, so that positions
                // recorded from the first tick describe the new order. revealCount is not reset
                // here because the end of every reveal, and onCreate, already leave it at 0.
                shuffleShapes();
                revealCurrent=0;
                matchedCount=0;
                // Play stays disabled until the timer finishes or is stopped, so two reveal timers
                // never run at once.
                playButton.setEnabled(false);
                // reveals one shape per tick, then shows the answer buttons
                Timer timerhide =new Timer();
                // Starts with no delay and ticks every revealTimeDelay ms. Ticks 1 to 6 show
                // shapes[0] to shapes[5]. Tick 7 finds revealCurrent at 7, cancels the timer and
                // opens the answer buttons. With a delay of 1000, the answers appear about 6
                // seconds after Play.
                timerhide.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so every view change and
                        // counter update is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onStop sets levelStopped, so leaving the screen stops the timer
                                // and its thread at the next tick. That round is given up and Play
                                // is enabled again, so a new one can start on return.
                                if(MemorizeApp.levelStopped) {
                                    timerhide.cancel();
                                    revealCount = 0;
                                    playButton.setEnabled(true);
                                    return;
                                }
                                revealCurrent++;
                                // With shapeCount at 6, this is true only on tick 7, after all six
                                // shapes have been shown.
                                if(revealCurrent>shapeCount){
                                    timerhide.cancel();
                                    showAnswerLayout();
                                    revealCount=0;
                                    playButton.setEnabled(true);

                                }else{
                                    // Turns ticks 1 to 6 into array indexes 0 to 5.
                                    showShape(revealCurrent-1);
                                }
                            }
                        });
                    }
                }, 0, revealTimeDelay);


            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, when the views are no longer shown.
        releaseResources();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls the static SoundManager.release and raises the shared stop flag, which a running
        // reveal reads on its next tick and showShape checks before playing sound.
        SoundManager.release();
        MemorizeApp.levelStopped = true;
    }

    /**
     * Clears the images and backgrounds held by the buttons and image views, and drops this
     * activity's references to the sound and preference helpers; it is called only from onDestroy.
     */
    public void releaseResources(){

        playButton.setImageDrawable(null);
        shape1.setImageDrawable(null);
        shape1.setBackground(null);
        shape2.setImageDrawable(null);
        shape2.setBackground(null);
        shape3.setImageDrawable(null);
        shape3.setBackground(null);
        shape4.setImageDrawable(null);
        shape4.setBackground(null);
        shape5.setImageDrawable(null);
        shape5.setBackground(null);
        shape6.setImageDrawable(null);
        shape6.setBackground(null);
        nextLevel.setImageDrawable(null);
        shapeView.setImageDrawable(null);
        failedShape.setImageDrawable(null);
        successShape.setImageDrawable(null);

        soundManager = null;
        gamePreferences = null;


    }
}
