/*
 * Runs one round of a memory level. Play shuffles eleven shape drawables, and a timer shows them
 * one at a time on a card while shapeOrder records each drawable's reveal position. Eleven answer
 * buttons then appear, each tied to one fixed drawable, and the player must tap them in reveal
 * order. matchIndex counts the correct taps so far. Eleven correct taps unlock level 10 and show
 * the next-level button; a wrong tap locks the buttons and shows the failure image. The static
 * flag MemorizeApp.levelStopped is set in onStop and cleared by Play, and it halts a running
 * reveal. Moving on to level 10 goes through an interstitial ad if one has loaded, otherwise it
 * happens directly.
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

public class Level_9Activity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares these values; onCreate and Play reset
     * them. revealCount is the position the next revealed shape will get, and matchIndex is the
     * position the next correct tap must have.
     */
    static int revealCount, matchIndex;
    /**
     * Drawable ids of the eleven shapes. shuffleShapes reorders them in place, so after a shuffle
     * their index order is the reveal order of that round.
     */
    int[] shapeResources;
    /**
     * Maps a drawable id to the 0-based position at which it was shown in the current round. Every
     * round reveals all eleven ids again, so each entry is overwritten with the new round's
     * position.
     */
    HashMap<Integer, Integer> shapeOrder;
    SoundManager soundPlayer;
    GamePreferences preferences;
    /**
     * Timer period in milliseconds between reveals, read once when the activity object is built.
     */
    int revealDelay = MemorizeApp.levelTimeLimit;
    /**
     * revealStep counts timer ticks in a round: ticks 1 to shapeCount show shapes, and the next
     * tick ends the reveal.
     */
    int revealStep, shapeCount =  11;
    ImageButton playButton,shape1Button, shape2Button, shape3Button, shape4Button,shape5Button,shape6Button,shape7Button,shape8Button,shape9Button,shape10Button,shape11Button,nextLevelButton;
    ImageView cardImage, failedImage, successImage;
    LinearLayout answerLayout;
    InterstitialAd interstitialAd;


    /**
     * Requests an interstitial ad; called only from onCreate, so the next-level button shows an ad
     * only if this single request has finished loading.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Log.d("memorize", "ad is loading");
    }


    /**
     * Shows shapeResources[index] on the card and records its position. The timer passes index =
     * revealStep - 1, so indices 0 to 10 are shown in order, and because revealCount starts each
     * round at 0, the drawable at index k gets position k.
     */
    public void showShape(int index) {
        // The position is stored before revealCount is incremented, so the first shape shown gets
        // 0, the value matchIndex starts from.
        shapeOrder.put(shapeResources[index], revealCount);
        r.a(this).a(shapeResources[index]).b().a(cardImage);
        YoYo.with(Techniques.Pulse).duration(500).playOn(cardImage);
        revealCount++;
        // levelStopped is set true in onStop, so no reveal sound plays after the screen is left.
        if (!MemorizeApp.levelStopped) {
            soundPlayer.playSwooshEffect();
        }
    }

    /**
     * Called by the timer on the tick after the last shape. It replaces the card with the answer
     * grid so the player can start tapping.
     */
    public void showAnswerButtons() {
        cardImage.setVisibility(ImageView.GONE);
        answerLayout.setVisibility(LinearLayout.VISIBLE);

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
        shape11Button.setEnabled(true);
    }

    /**
     * Fisher–Yates shuffle in place: i walks from 10 down to 1 and swaps slot i with a random slot
     * in 0..i. For i = 10, nextInt(11) yields 0 to 10; for i = 1, nextInt(2) only decides whether
     * the first two slots swap.
     */
    public void shuffleShapes() {
        Random randomPicker = new Random();
        for (int i = shapeResources.length - 1; i > 0; i--) {
            int currPosition = randomPicker.nextInt(i + 1);
            int temp = shapeResources[currPosition];
            shapeResources[currPosition] = shapeResources[i];
            shapeResources[i] = temp;
        }
    }

    /**
     * Called after each correct tap. Only when matchIndex reaches shapeCount, meaning all eleven
     * shapes were tapped in order, does it unlock level 10, reset matchIndex, hide the answers and
     * bring in the next-level button and success image.
     */
    public void checkLevelComplete() {
        if (matchIndex == shapeCount) {
            preferences.unlockLevel(10);
            soundPlayer.playLevelCompleteEffect();
            matchIndex = 0;
            answerLayout.setVisibility(LinearLayout.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);

            successImage.setVisibility(ImageView.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successImage);
        }
    }

    /**
     * Plays the failure sound and locks every answer button at once, so no further tap can change
     * matchIndex while the failure is pending.
     */
    public void handleWrongAnswer() {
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
        shape11Button.setEnabled(false);
        // The 500 ms delay lets the tapped button's BounceIn animation and highlight2 background
        // be seen before the grid is hidden. The callback runs on the main looper, so it may touch
        // views.
        new Handler(Looper.getMainLooper()).postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reset so that counting starts again from the first revealed shape;
                            // Play also resets it before the next round.
                            matchIndex = 0;
                            answerLayout.setVisibility(LinearLayout.GONE);
                            failedImage.setVisibility(ImageView.VISIBLE);
                            YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedImage);
                        }
                    });
                }
            },500
        );
    }



    /**
     * Removes the highlight and highlight2 backgrounds that answer taps leave behind, so a new
     * round starts with plain buttons.
     */
    public void clearHighlights(){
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
        shape11Button.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the screen: helpers, ad, view lookups, the eleven drawables and every listener. The
     * static counters are reset here because values left by an earlier instance of this activity
     * would otherwise carry over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_9);

        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // only on this activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);

        preferences =  new  GamePreferences(this);
        soundPlayer =  new  SoundManager(this);

        // admob interstitial ad setup
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // When the ad closes, the activity moves to level 10 only if the next-level button is
        // visible, which checkLevelComplete arranges on success. Closing an ad in any other state
        // leaves the player on this screen.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                Log.d("memorize", "ad closed");
                if(nextLevelButton.getVisibility()  == View.VISIBLE){
                    Intent homeScreenIntent = new Intent(Level_9Activity.this,Level_10Activity.class);
                    homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(homeScreenIntent);
                    finish();
                }
            }
        });
        loadAd();


        playButton = findViewById(R.id.playimages);
        cardImage =  findViewById(R.id.imageview);
        failedImage =  findViewById(R.id.failed);
        successImage =  findViewById(R.id.success);

        revealCount = 0;
        matchIndex = 0;
        // A new map for each activity; it stays empty until the first reveal.
        shapeOrder =  new  HashMap();

        // This order is only the starting order, since shuffleShapes rearranges the array on every
        // Play.
        shapeResources = new int[shapeCount];
        shapeResources[0] = R.drawable.shape50;
        shapeResources[1] = R.drawable.shape51;
        shapeResources[2] = R.drawable.shape52;
        shapeResources[3] = R.drawable.shape53;
        shapeResources[4] = R.drawable.shape54;
        shapeResources[5] = R.drawable.shape55;
        shapeResources[6] = R.drawable.shape56;
        shapeResources[7] = R.drawable.shape57;
        shapeResources[8] = R.drawable.shape58;
        shapeResources[9] = R.drawable.shape59;
        shapeResources[10] = R.drawable.shape60;

        answerLayout = findViewById(R.id.answerlayout);
        // Each answer button is checked against one fixed drawable in its click listener:
        // shape1Button against shape50, and so on up to shape11Button against shape60. This holds
        // whatever order the shapes were revealed in.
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
        shape11Button = findViewById(R.id.shape11);
        nextLevelButton = findViewById(R.id.nextlevel);


        // A tap is correct when the drawable's recorded reveal position equals matchIndex.
        // Example: if the round revealed shape53 first and shape50 second, shapeOrder holds
        // shape53→0 and shape50→1. shape4Button must then be tapped first; tapping this button
        // first compares 1 with 0 and fails.
        shape1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape1Button);
                // shapeOrder.get returns an Integer, which is unboxed so it can be compared with
                // the int matchIndex.
                if (shapeOrder.get(R.drawable.shape50) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });


        // logs the reveal order of every shape when the touch is released
        shape1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String keysList = "";
                if(event.getAction() == MotionEvent.ACTION_UP){
                    for(int i = R.drawable.shape50;i < R.drawable.shape40 + shapeCount; i++){
                        keysList = keysList + shapeOrder.get(i) + " ";
                    }
                    Log.d("memorize",keysList);
                }
                // Returning false leaves the touch unconsumed, so the click listener on
                // shape1Button still runs after this logging.
                return false;
            }
        });


        // Each remaining answer button repeats the shape1Button logic with its own drawable, here
        // shape51. The sounds, highlights and matchIndex handling are the same for all of them.
        shape2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape2Button);
                if (shapeOrder.get(R.drawable.shape51) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });



        shape3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape3Button);
                if (shapeOrder.get(R.drawable.shape52) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });



                shape4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape4Button);
                if (shapeOrder.get(R.drawable.shape53) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });



        shape5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape5Button);
                if (shapeOrder.get(R.drawable.shape54) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape5Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape5Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });




        shape6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape6Button);
                if (shapeOrder.get(R.drawable.shape55) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape6Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape6Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });



        shape7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape7Button);
                if (shapeOrder.get(R.drawable.shape56) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape7Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape7Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });



        shape8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape8Button);
                if (shapeOrder.get(R.drawable.shape57) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape8Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape8Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });


        shape9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape9Button);
                if (shapeOrder.get(R.drawable.shape58) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape9Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape9Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });



        shape10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape10Button);
                if (shapeOrder.get(R.drawable.shape59) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape10Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape10Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });


        // Last answer button, tied to shape60. A correct tap here completes the level only if it
        // is the eleventh correct tap in order.
        shape11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape11Button);
                if (shapeOrder.get(R.drawable.shape60) == matchIndex) {
                    soundPlayer.playClickEffect();
                    shape11Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchIndex++;
                    checkLevelComplete();
                } else {
                    shape11Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    handleWrongAnswer();
                }
            }
        });




        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);
                // When isLoaded() returns true, show() is called and moving to level 10 is left
                // to the listener's onAdClosed(). Otherwise the move happens here at once.
                if(interstitialAd != null){
                    if( interstitialAd.isLoaded()){
                        Log.d("memorize","adloaded");
                        interstitialAd.show();

                    }else{
                        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition, and finish()
                        // closes this level, so pressing back from level 10 does not return to it.
                        Intent homeScreenIntent = new Intent(Level_9Activity.this,Level_10Activity.class);
                        homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(homeScreenIntent);
                        finish();
                    }
                }
            }
        });

        // Starts a round. It clears the stop flag set by onStop, removes old highlights, brings
        // back the card if the last round hid it, shuffles, and resets the counters. Play is then
        // disabled until the reveal ends or is stopped, so Play cannot start a second timer during
        // a reveal.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MemorizeApp.levelStopped  =  false;
                YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);
                clearHighlights();
                // A hidden card means an earlier round reached the answer phase, so any result
                // views it showed are hidden before the card returns.
                if (cardImage.getVisibility()  == ImageView.GONE) {
                    answerLayout.setVisibility(LinearLayout.GONE);
                    failedImage.setVisibility(ImageView.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    successImage.setVisibility(ImageView.GONE);
                    cardImage.setVisibility(ImageView.VISIBLE);
                }
                shuffleShapes();
                revealStep = 0;
                matchIndex = 0;
                playButton.setEnabled(false);

                // Each round gets a new Timer whose first tick comes at 0 ms and then one every
                // revealDelay ms. With eleven shapes that makes twelve ticks, the last one showing
                // the answers, so the answers appear 11 × revealDelay ms after Play.
                Timer timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the timer's own thread, so the work is
                                // posted to the UI thread because it touches views and activity
                                // fields.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onStop sets levelStopped, so leaving the screen stops the
                                        // timer and its thread at the next tick. That round is
                                        // given up and Play is enabled again, so a new one can
                                        // start on return.
                                        if (MemorizeApp.levelStopped) {
                                            timer.cancel();
                                            revealCount = 0;
                                            playButton.setEnabled(true);
                                            return;
                                        }
                                        // Ticks 1 to 11 call showShape with 0 to 10; on tick 12
                                        // revealStep becomes 12, which is greater than 11, and the
                                        // reveal ends.
                                        revealStep++;
                                        if (revealStep > shapeCount) {
                                            timer.cancel();
                                            showAnswerButtons();
                                            // Reset so the first shape of the next round again
                                            // gets position 0.
                                            revealCount = 0;
                                            playButton.setEnabled(true);
                                        } else {
                                            showShape(revealStep - 1);
                                        }
                                    }
                                });
                            }
                        },
                        0,
                        revealDelay
                );

            }
        });



    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        releaseViews();
    }

    /**
     * Runs when the screen is no longer visible. It calls the static SoundManager.release() and
     * raises the flag that the reveal timer and showShape check.
     */
    @Override
    protected void onStop(){
        super.onStop();
        SoundManager.release();
        MemorizeApp.levelStopped = true;
    }

    /**
     * Called from onDestroy. It clears the image and background drawables from the views and drops
     * the sound and preference helpers.
     */
    public void releaseViews(){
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
        shape11Button.setImageDrawable(null);
        shape11Button.setBackground(null);
        nextLevelButton.setImageDrawable(null);
        cardImage.setImageDrawable(null);
        failedImage.setImageDrawable(null);
        successImage.setImageDrawable(null);


        soundPlayer =  null;
        preferences =  null;
    }

}
