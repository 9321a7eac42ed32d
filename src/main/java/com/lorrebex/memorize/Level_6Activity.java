/*
 * Runs one memory round of level 6: eight shape images are shuffled, shown one at a time on a
 * timer, and the player must then tap the eight answer buttons in the order the shapes appeared.
 * The Play handler shuffles shapeIds and starts a Timer whose ticks call revealShape, which
 * records each drawable id with its reveal position in shapeOrder. After the last shape,
 * showAnswerButtons swaps the image view for the answer layout. Each button's click handler
 * compares its shape's recorded position with matchedCount, the number of correct taps so far, and
 * either moves toward checkWin or ends the round through showFailure. A win unlocks level 7 and
 * shows a next-level button that opens Level_7Activity, after an interstitial ad when one has
 * loaded.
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

public class Level_6Activity extends AppCompatActivity {

    /**
     * Drawable ids of this level's eight shapes; shuffleShapes reorders them in place each round,
     * and an id's array position is the order in which it is revealed.
     */
    int[] shapeIds;
    /**
     * Counts timer ticks in the current round; tick n reveals shapeIds[n - 1], and the tick after
     * the last shape ends the reveal.
     */
    int revealIndex;

    ImageButton playButton;
    ImageButton shapeButton1;
    ImageButton shapeButton2;
    ImageButton shapeButton3;
    ImageButton shapeButton4;
    ImageButton shapeButton5;
    ImageButton shapeButton6;
    ImageButton shapeButton7;
    ImageButton shapeButton8;
    /**
     * Static, so it is shared by every instance of this activity; it holds the reveal position
     * given to the next shape and is set back to 0 at the end of each round.
     */
    static int shownCount;
    /**
     * Static count of correct taps in the current round, which is also the reveal position the
     * next correct tap must have.
     */
    static int matchedCount;
    int shapeCount = 8; // shapes count for this level

    ImageView imageView;
    ImageView failedView;
    ImageView successView;
    ImageButton nextLevelButton;
    /**
     * Maps a drawable id to its reveal position in the current round; the keys are the same eight
     * ids every round, so each new round overwrites the old positions.
     */
    HashMap<Integer,Integer> shapeOrder;

    LinearLayout answerLayout;
    /**
     * Used as the Timer period, in milliseconds, between shape reveals.
     */
    int revealDelay = MemorizeApp.levelTimeLimit;
    SoundManager soundPlayer;
    GamePreferences levelProgress;
    InterstitialAd interstitialAd;

    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Log.d("rifas", "ad is loading");
    }
    public void revealShape(int id){
        // The position stored here is what the click handlers later compare with matchedCount;
        // with shownCount at 0 for the first reveal, positions run 0 to 7.
        shapeOrder.put(shapeIds[id], shownCount); // push shape to order holder
        r.a(this)
                .a(shapeIds[id]).b() // push shape to image view
                .a(imageView);
        YoYo.with(Techniques.Pulse)
                .duration(500)
                .playOn(imageView); // play animation

        shownCount++; // increase index
        // levelStopped is true after onStop, so no swoosh plays after the activity has been left.
        if(!MemorizeApp.levelStopped){
            soundPlayer.playSwooshEffect(); // play swoosh sound
        }
    }
    public void showAnswerButtons(){
        // show the buttons layout
        imageView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);

        // enable button presses
        shapeButton1.setEnabled(true);
        shapeButton2.setEnabled(true);
        shapeButton3.setEnabled(true);
        shapeButton4.setEnabled(true);
        shapeButton5.setEnabled(true);
        shapeButton6.setEnabled(true);
        shapeButton7.setEnabled(true);
        shapeButton8.setEnabled(true);
    }
    /**
     * Fisher–Yates shuffle: walking i down from 7 to 1, each slot is swapped with a random slot in
     * 0..i, so every one of the 8! orders is equally likely.
     */
    public void shuffleShapes(){
        Random rnd = new Random();
        for (int i = shapeIds.length - 1; i > 0; i--)
        {
            // nextInt(i + 1) includes i itself, letting an element stay where it is; with i = 7
            // the index is drawn from 0..7.
            int index = rnd.nextInt(i + 1);
            int a = shapeIds[index];
            shapeIds[index] = shapeIds[i];
            shapeIds[i] = a;
        }
    }
    /**
     * Runs after every correct tap; the level is won only when all eight buttons were tapped in
     * reveal order, so matchedCount reaches shapeCount (8).
     */
    public void checkWin(){
        if(matchedCount == shapeCount){
            // Level 7 is unlocked here, before the player presses the next-level button.
            levelProgress.unlockLevel(7);
            soundPlayer.playLevelCompleteEffect();
            // Cleared so a further tap cannot push the count past 8 in this round.
            matchedCount = 0; // reset order match counter
            answerLayout.setVisibility(View.GONE); // hide answer buttons
            nextLevelButton.setVisibility(View.VISIBLE); // show next level button
            YoYo.with(Techniques.SlideInUp)
                    .duration(500)
                    .playOn(nextLevelButton);
            successView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(1000)
                    .playOn(successView);
        }
    }
    /**
     * Ends the round after a wrong tap: the failure sound plays and the buttons lock at once,
     * while the answer layout stays visible for 500 ms so the red highlight can be seen before the
     * failed image slides in.
     */
    public void showFailure(){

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
        // The delayed task is posted to the main looper, so it already runs on the UI thread and
        // the inner runOnUiThread executes its Runnable straight away.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // matchedCount is cleared only after the 500 ms delay.
                                matchedCount = 0; // reset order match counter
                                answerLayout.setVisibility(View.GONE);
                                failedView.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.SlideInUp)
                                        .duration(500)
                                        .playOn(failedView);
                            }
                        });
                    }
                }, 500);
    }
    /**
     * Called when Play is pressed so that the green and red highlights of the last round do not
     * carry over into the new one.
     */
    public void clearHighlights(){
        // clear the highlight background on all shape buttons
        shapeButton1.setBackgroundColor(Color.TRANSPARENT);
        shapeButton2.setBackgroundColor(Color.TRANSPARENT);
        shapeButton3.setBackgroundColor(Color.TRANSPARENT);
        shapeButton4.setBackgroundColor(Color.TRANSPARENT);
        shapeButton5.setBackgroundColor(Color.TRANSPARENT);
        shapeButton6.setBackgroundColor(Color.TRANSPARENT);
        shapeButton7.setBackgroundColor(Color.TRANSPARENT);
        shapeButton8.setBackgroundColor(Color.TRANSPARENT);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_6);

        // setup crash catcher
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);

        // create a levelProgress class instance
        levelProgress = new GamePreferences(Level_6Activity.this);

        // create a soundManager class instance
        soundPlayer = new SoundManager(Level_6Activity.this);

        // setup AD
        interstitialAd = new InterstitialAd(Level_6Activity.this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // When the ad is dismissed the player goes on to level 7 only if the next-level button is
        // showing, that is, only after a win.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("rifas", "ad closed");
                if(nextLevelButton.getVisibility() == View.VISIBLE){
                    Intent intent = new Intent(Level_6Activity.this, Level_7Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent); // open next level

                    finish();
                }
            }
        });
        // The ad starts loading at creation so it may be ready by the time the level is won.
        loadAd();
        // link play button handle.
        playButton = findViewById(R.id.playimages);

        // link image view handle.
        imageView = findViewById(R.id.imageview);
        failedView = findViewById(R.id.failed);
        successView = findViewById(R.id.success);

        // reset game variables state.
        shownCount = 0;
        matchedCount = 0;
        shapeOrder = new HashMap<>();
        // create shapes array
        shapeIds = new int[shapeCount];
        shapeIds[0] = R.drawable.shape23;
        shapeIds[1] = R.drawable.shape24;
        shapeIds[2] = R.drawable.shape25;
        shapeIds[3] = R.drawable.shape26;
        shapeIds[4] = R.drawable.shape27;
        shapeIds[5] = R.drawable.shape28;
        shapeIds[6] = R.drawable.shape29;
        shapeIds[7] = R.drawable.shape30;


        // link answer buttons layout
        answerLayout = findViewById(R.id.answerlayout);

        // link all shape buttons
        shapeButton1 = findViewById(R.id.shape1);
        shapeButton2 = findViewById(R.id.shape2);
        shapeButton3 = findViewById(R.id.shape3);
        shapeButton4 = findViewById(R.id.shape4);
        shapeButton5 = findViewById(R.id.shape5);
        shapeButton6 = findViewById(R.id.shape6);
        shapeButton7 = findViewById(R.id.shape7);
        shapeButton8 = findViewById(R.id.shape8);

        // link next level button
        nextLevelButton = findViewById(R.id.nextlevel);

        // set onpress shapeButton1 state and clicklistener
        shapeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every shape button runs the same steps: animate, then compare its fixed shape's
                // reveal position with matchedCount.
                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton1);

                // The Integer from the map is unboxed for the comparison. Example: if shape23 was
                // revealed third (position 2) and two correct taps came first, matchedCount is 2
                // and the tap counts; tapping an already matched button fails, since its position
                // is below matchedCount.
                if(shapeOrder.get(R.drawable.shape23) != matchedCount){
                    // highlight2 marks the wrong button; the correct branch uses highlight
                    // instead.
                    shapeButton1.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton1.setBackground(getResources().getDrawable(R.drawable.highlight));
                    // The increment comes before checkWin so that the eighth correct tap brings
                    // the count to 8 and completes the level.
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // Logs the order map and the eight drawable ids when the finger lifts; returning false
        // leaves the event unconsumed, so the click handler above still runs.
        shapeButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    Log.d("rifas", shapeOrder.toString());
                    Log.d("rifas", R.drawable.shape23 + " " + R.drawable.shape24 + " " + R.drawable.shape25
                            + " " + R.drawable.shape26 + " " + R.drawable.shape27 + " " + R.drawable.shape28 +
                            " " + R.drawable.shape29 + " " + R.drawable.shape30);
                }
                return false;
            }
        });
        // set onpress shapeButton2 state and clicklistener
        shapeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton2);

                // Same check as the first button, for shape24.
                if(shapeOrder.get(R.drawable.shape24) != matchedCount){
                    shapeButton2.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton2.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });

        // set onpress shapeButton3 state and clicklistener
        shapeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton3);

                // Same check as the first button, for shape25.
                if(shapeOrder.get(R.drawable.shape25) != matchedCount){
                    shapeButton3.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton3.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // set onpress shapeButton4 state and clicklistener
        shapeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton4);

                // Same check as the first button, for shape26.
                if(shapeOrder.get(R.drawable.shape26) != matchedCount){
                    shapeButton4.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton4.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // set onpress shapeButton5 state and clicklistener
        shapeButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton5);

                // Same check as the first button, for shape27.
                if(shapeOrder.get(R.drawable.shape27) != matchedCount){
                    shapeButton5.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton5.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // set onpress shapeButton6 state and clicklistener
        shapeButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton6);

                // Same check as the first button, for shape28.
                if(shapeOrder.get(R.drawable.shape28) != matchedCount){
                    shapeButton6.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton6.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // set onpress shapeButton7 state and clicklistener
        shapeButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton7);

                // Same check as the first button, for shape29.
                if(shapeOrder.get(R.drawable.shape29) != matchedCount){
                    shapeButton7.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton7.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // set onpress shapeButton8 state and clicklistener
        shapeButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.BounceIn)
                        .duration(800)
                        .playOn(shapeButton8);

                // Same check as the first button, for shape30.
                if(shapeOrder.get(R.drawable.shape30) != matchedCount){
                    shapeButton8.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }else{
                    soundPlayer.playClickEffect();
                    shapeButton8.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchedCount++;
                    checkWin();
                }
            }
        });
        // set onpress nextLevelButton state and clicklistener
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn)
                        .duration(500)
                        .playOn(nextLevelButton);

                // If an ad has loaded it is shown and the move to level 7 waits for onAdClosed;
                // otherwise level 7 opens at once.
                if(interstitialAd != null){
                    if(interstitialAd.isLoaded()){
                        Log.d("rifas", "adloaded");
                        interstitialAd.show();
                    }else{
                        Intent intent = new Intent(Level_6Activity.this, Level_7Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent); // open next level

                        finish();
                    }
                }
            }
        });
        // set onpress playbutton state and clicklistener
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first, or the timer would see the flag left by an earlier onStop and
                // abandon the round on its first tick.
                MemorizeApp.levelStopped = false;
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .playOn(playButton);
                clearHighlights();

                // The image view is GONE only once a round has reached the answer stage, so this
                // step hides the previous round's answers and result images and shows the image
                // view again.
                if(imageView.getVisibility() == View.GONE){
                    answerLayout.setVisibility(View.GONE); // hide answer buttons
                    failedView.setVisibility(View.GONE); // hide failed view
                    nextLevelButton.setVisibility(View.GONE); // hide next level button if exists
                    successView.setVisibility(View.GONE); // hide success view

                    imageView.setVisibility(View.VISIBLE);
                }
                // Shuffling before the timer starts gives each round a new reveal order; positions
                // recorded in shapeOrder follow this new order.
                shuffleShapes(); // shuffle order
                revealIndex = 0;
                matchedCount = 0;
                // Play stays disabled until the reveal ends or is abandoned, so two timers never
                // reveal shapes into the same counters at once.
                playButton.setEnabled(false); // disable button

                // Timer ticks run on a background thread, so each tick hands its work to the UI
                // thread before touching views or counters.
                Timer timer = new Timer();
                final TimerTask updateTimeTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onStop sets levelStopped, so leaving the screen stops the timer
                                // and its thread at the next tick. That round is given up and Play
                                // is enabled again, so a new one can start on return.
                                if(MemorizeApp.levelStopped){
                                    timer.cancel();
                                    shownCount = 0;
                                    playButton.setEnabled(true);
                                    return;
                                }
                                revealIndex++;
                                // With 8 shapes, ticks 1 to 8 reveal shapeIds[0] to shapeIds[7]
                                // and tick 9 ends the reveal; the first tick fires at once, so the
                                // answers appear after 8 × revealDelay ms and the last shape is on
                                // screen for one full period.
                                if(revealIndex > shapeCount) {
                                    timer.cancel(); // cancel the timer
                                    showAnswerButtons(); // show answer buttons
                                    // Resetting here lets the next round record positions from 0
                                    // again.
                                    shownCount = 0; // reset current revealed index
                                    playButton.setEnabled(true); // enable button
                                }else{
                                    revealShape(revealIndex -1); // reveal shape
                                }
                            }
                        });
                    }
                };
                timer.schedule(updateTimeTask, 0, revealDelay); // reveal one shape every revealDelay ms

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears images and drops the sound and preference helpers once the activity is destroyed.
        releaseViews();
    }

    @Override
    protected void onStop() {
        // Sound resources are released every time the activity leaves the screen, not only when it
        // is destroyed.
        super.onStop();

        // release sound resources
        SoundManager.release();
        // Read by the timer tick and by revealShape; Play clears it again when the next round
        // begins.
        MemorizeApp.levelStopped = true;
    }
    /**
     * Removes drawables from every button and image view, and drops the helper references, so this
     * activity no longer keeps them.
     */
    public void releaseViews(){
        playButton.setImageDrawable(null);
        shapeButton1.setImageDrawable(null);shapeButton1.setBackground(null);
        shapeButton2.setImageDrawable(null);shapeButton2.setBackground(null);
        shapeButton3.setImageDrawable(null);shapeButton3.setBackground(null);
        shapeButton4.setImageDrawable(null);shapeButton4.setBackground(null);
        shapeButton5.setImageDrawable(null);shapeButton5.setBackground(null);
        shapeButton6.setImageDrawable(null);shapeButton6.setBackground(null);
        shapeButton7.setImageDrawable(null);shapeButton7.setBackground(null);
        shapeButton8.setImageDrawable(null);shapeButton8.setBackground(null);
        nextLevelButton.setImageDrawable(null);
        imageView.setImageDrawable(null);
        failedView.setImageDrawable(null);
        successView.setImageDrawable(null);
        soundPlayer = null;
        levelProgress = null;
    }
}
