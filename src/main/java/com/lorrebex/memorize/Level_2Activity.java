/*
 * Runs the second level of a memory game with four shapes. Play shuffles the shape drawables, and
 * a Timer then reveals them one per interval while showShape records each shape's reveal order in
 * positions. After that the answer buttons appear. A tap passes only when its shape's recorded
 * order equals matchCount, so the shapes must be tapped in the order they were shown. Four correct
 * taps unlock level 3 and show the next-level button, and one wrong tap ends the round. onStop
 * sets MemorizeApp.levelStopped so a running timer cancels itself, and the next-level path goes
 * through an interstitial ad when one has loaded.
 */
package com.lorrebex.memorize;

import android.content.Intent;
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

/**
 * Level 2 activity.
 * 4 shapes displayed for memorizing position
 */
public class Level_2Activity extends AppCompatActivity {

    /**
     * Number of shapes in a round. It sizes shapeIds, is the last tick that reveals a shape, and
     * is the count of correct taps checkCompletion needs.
     */
    int shapeCount = 4;
    /**
     * Drawable ids of the shapes. shuffleShapes reorders them in place at the start of each round,
     * and the array order is then the reveal order.
     */
    int[] shapeIds;
    /**
     * Timer ticks so far in the current round, set to 0 on Play. Ticks 1 to shapeCount reveal
     * shapeIds[revealIndex-1], and the next tick ends the reveal.
     */
    int revealIndex;
    /**
     * Order number given to the next revealed shape. It is static, so every instance of this class
     * shares it. It is set to 0 in onCreate and whenever the reveal timer stops.
     */
    static int revealCount;
    /**
     * Correct taps so far in this round, which is also the reveal order the next tap must match.
     * It is static and shared like revealCount. Play, completion and a wrong answer all reset it
     * to 0.
     */
    static int matchCount;
    /**
     * Timer period in milliseconds, as Timer.schedule reads it. It is copied from
     * MemorizeApp.levelTimeLimit when the instance is built, so a later change to that value does
     * not reach an existing activity.
     */
    int revealInterval = MemorizeApp.levelTimeLimit;

    ImageView  shownImage;
    ImageView  failedImage;
    ImageView  successImage;
    ImageButton playButton;
    ImageButton shape1Button;
    ImageButton shape2Button;
    ImageButton shape3Button;
    ImageButton shape4Button;
    ImageButton nextLevelButton;

    /**
     * Maps a shape drawable id to its reveal order in the latest round. A shuffle is a permutation
     * and the answer buttons appear only after every shape has been revealed, so by then all four
     * keys hold this round's numbers.
     */
    HashMap<Integer,Integer> positions;

    LinearLayout answerLayout;
    GamePreferences preferences;
    SoundManager gameSounds;
    InterstitialAd interstitialAd;

    /* load the interstitial ad */
    private void loadAd(){
        // The load runs asynchronously. isLoaded in the next-level handler reports whether it has
        // finished.
        AdRequest adRequest =  new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Log.d("memorize","ad is loading");
    }

    /**
     * Reveal a shape at particular position
     * save selected shape position
     * @param index - position of the shape
     */
    public void showShape(int index){
       // The order is stored before revealCount advances, so the first shape revealed in a round
       // gets 0 and the fourth gets 3, the same values matchCount takes in the tap handlers.
       positions.put(shapeIds[index],revealCount);
       r.a(this).a(shapeIds[index]).b().a(shownImage);
       YoYo.with(Techniques.Pulse).duration(500).playOn(shownImage);
       revealCount++;
        // not releal sound in debug mode
       if(!MemorizeApp.levelStopped)
         gameSounds.playSwooshEffect();
    }

    /**
     * Show mapping  answer buttons
     */
    public  void showAnswerButtons(){
        // Swaps the reveal image for the answer row. Enabling the buttons undoes the disabling
        // that onWrongAnswer may have done in an earlier round.
        shownImage.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        shape1Button.setEnabled(true);
        shape2Button.setEnabled(true);
        shape3Button.setEnabled(true);
        shape4Button.setEnabled(true);
    }

    /**
     * shuffle shapes array
     */
    public  void shuffleShapes(){
        Random random = new Random();
        // Fisher-Yates shuffle: walking i down from the last index, each slot swaps with a random
        // slot at or below it. With four ids, i=3 picks from 0..3, i=2 from 0..2 and i=1 from
        // 0..1, giving 4·3·2 = 24 equally likely orders.
        for(int i = shapeIds.length-1; i>0; i--){
            int dx = random.nextInt(i+1);
            int temp = shapeIds[dx];
            shapeIds[dx] = shapeIds[i];
            shapeIds[i] = temp;
        }
    }

    /*
    Check if user completed all shapes
     */
    public  void checkCompletion(){
        // 4 in a row, success/unlock next level
        if(matchCount == shapeCount) {
            // Reaching four needs four correct taps in a row, because onWrongAnswer resets
            // matchCount to 0. Level 3 is recorded as unlocked, and the answer row gives way to
            // the next-level button and the success image.
            preferences.unlockLevel(3);
            gameSounds.playLevelCompleteEffect();
            matchCount = 0;
            answerLayout.setVisibility(View.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);
            successImage.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successImage);
        }
    }

    /**
     * Wrong answer, play wrong sound
     */
    public void onWrongAnswer(){
       // The failure sound plays at once and the tapped button keeps its highlight2 background.
       // The end of the round waits.
       gameSounds.playGameOverEffect();
       // The answer buttons take no more taps once one is wrong; showAnswerButtons enables them
       // again.
       shape1Button.setEnabled(false);
       shape2Button.setEnabled(false);
       shape3Button.setEnabled(false);
       shape4Button.setEnabled(false);
       // The end of the round is posted to the main looper with a 500 ms delay. runOnUiThread then
       // runs its body straight away, since the code is already on the UI thread. matchCount
       // returns to 0, and the answer row is replaced by the failed image.
       new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        matchCount = 0;
                        answerLayout.setVisibility(View.GONE);
                        failedImage.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedImage);
                    }
                });
            }
        },500);
    }

    /**
     * Clear button highlights
     */
    public void clearHighlights(){
        // A transparent colour replaces any highlight or highlight2 drawable a tap left on a
        // button, so a new round starts with plain buttons.
        shape1Button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        shape2Button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        shape3Button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        shape4Button.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Back pressed close current activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_2);
        // Sets the handler from a new MemorizeApp object as the process-wide default for all
        // threads, including the Timer thread a round starts.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);
        preferences = new GamePreferences(this);
        gameSounds = new SoundManager(this);

        // interstitial ad shown before moving to the next level
        interstitialAd =  new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // When an ad is shown, this listener is where navigation happens. The next-level handler
        // only calls show, and onAdClosed opens level 3 only while the next-level button is
        // visible, which is the case after a completed round.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("memorize", "ad closed");
                if(nextLevelButton.getVisibility() == View.VISIBLE) {
                    Intent i = new Intent(Level_2Activity.this, Level_3Activity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                }
            }
        });
        // Begin loading your interstitial.
        loadAd();
        playButton = findViewById(R.id.playimages);
        shownImage = findViewById(R.id.imageview);
        failedImage = findViewById(R.id.failed);
        successImage = findViewById(R.id.success);
        // Both counters are static, so they are reset here in case another instance left them
        // non-zero.
        revealCount = 0;
        matchCount = 0;
        positions = new HashMap<Integer,Integer>();

        // These ids are the keys the tap handlers look up in positions. Each button checks the
        // shape that starts at the index one below its number.
        shapeIds = new int[this.shapeCount];
        shapeIds[0] = R.drawable.level1shape1;
        shapeIds[1] = R.drawable.level1shape2;
        shapeIds[2] = R.drawable.level1shape3;
        shapeIds[3] = R.drawable.shape4;

        // answer buttons
        answerLayout = findViewById(R.id.answerlayout);
        shape1Button = findViewById(R.id.shape1);
        shape2Button = findViewById(R.id.shape2);
        shape3Button = findViewById(R.id.shape3);
        shape4Button = findViewById(R.id.shape4);
        nextLevelButton = findViewById(R.id.nextlevel);

        // match selected shape position with number of shapes revealed & its position
        shape1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape1Button);
                // The stored Integer is unboxed and compared with the tap count. Example: if the
                // reveal order is level1shape3, level1shape1, shape4, level1shape2, their orders
                // are 0, 1, 2, 3. This button is then right only as the second tap, when
                // matchCount is 1.
                if( positions.get(R.drawable.level1shape1) != matchCount){
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                }else {
                    gameSounds.playClickEffect();
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    // The count advances before checkCompletion, so the fourth correct tap makes
                    // it 4 and completes the level.
                    matchCount++;
                    checkCompletion();
                }
            }
        });

        shape2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape2Button);
                // Same test for level1shape2: it passes only when its reveal order equals the
                // number of correct taps so far.
                if(positions.get(R.drawable.level1shape2) != matchCount){
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                }else {
                    gameSounds.playClickEffect();
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchCount++;
                    checkCompletion();
                }
            }
        });

        shape3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape3Button);
                // Same test for level1shape3.
                if(positions.get(R.drawable.level1shape3) != matchCount){
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                }else {
                    gameSounds.playClickEffect();
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchCount++;
                    checkCompletion();
                }
            }
        });
        shape4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape4Button);
                // Same test for the shape4 drawable, the one id in the array without the level1
                // prefix.
                if(positions.get(R.drawable.shape4) != matchCount){
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    onWrongAnswer();
                }else {
                    gameSounds.playClickEffect();
                    shape4Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    matchCount++;
                    checkCompletion();
                }
            }
        });

		/* next level button, will be displayed when successfully completed current level */
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);
                // With an ad loaded, this handler only shows it, and onAdClosed does the
                // navigation. Otherwise level 3 opens at once without a transition animation, and
                // this activity finishes.
                if(interstitialAd!=null) {
                    if (interstitialAd.isLoaded()) {
                        Log.d("memorize", "adloaded");
                        interstitialAd.show();
                    } else {
                        Intent i = new Intent(Level_2Activity.this, Level_3Activity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make it false for showing images
                MemorizeApp.levelStopped = false;
                YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);
                clearHighlights();
                // shownImage is GONE after a round has reached its answer phase. The result views
                // are then hidden and the reveal image is brought back.
                if(shownImage.getVisibility() == View.GONE){
                    answerLayout.setVisibility(View.GONE);
                    failedImage.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    successImage.setVisibility(View.GONE);
                    shownImage.setVisibility(View.VISIBLE);
                }
                // The shuffle and counter resets come before the timer starts, so its first tick
                // reveals shapeIds[0] of the new order.
                shuffleShapes();
                revealIndex = 0;
                matchCount = 0;
                // Play is enabled again only from inside the timer when it ends or stops itself,
                // so a second tap cannot start another timer over the same counters.
                playButton.setEnabled(false);
                // reveal shapes from array as per reveal interval
                Timer timer = new Timer();
                // Delay 0 and period revealInterval T make ticks fire at 0, T, 2T and so on, on
                // the Timer's own thread. Each tick hands its work to the UI thread. With four
                // shapes, ticks one to four reveal shapes, and the fifth, at 4T, shows the
                // answers.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               // onStop sets levelStopped, so leaving the screen stops the timer
                               // and its thread at the next tick. That round is given up and Play
                               // is enabled again, so a new one can start on return.
                               if(MemorizeApp.levelStopped) {
                                   timer.cancel();
                                   revealCount = 0;
                                   playButton.setEnabled(true);
                                   return;
                               }
                                revealIndex++;
                                // revealIndex is incremented first, so ticks 1..4 call
                                // showShape(0..3) and only tick 5 exceeds shapeCount.
                                if(revealIndex>shapeCount){
                                    timer.cancel();
                                    showAnswerButtons();
                                    // revealCount returns to 0 so the next round numbers its
                                    // reveals from 0 again.
                                    revealCount = 0;
                                    playButton.setEnabled(true);
                                }else {
                                    showShape(revealIndex-1);
                                }
                            }
                        });
                    }
                }, 0, revealInterval);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // releaseViews runs after super.onDestroy and relies on onCreate having assigned every
        // view it touches.
        super.onDestroy();
        // release views and resources
        releaseViews();
    }

    @Override
    protected void onStop() {
        // levelStopped is set back to true so a running reveal timer stops and reveal sounds stay
        // silent until Play is tapped again.
        super.onStop();
        // release sounds
        SoundManager.release();
        // by default open in play mode
        MemorizeApp.levelStopped = true;
    }

    /* release views and resources */
    public void releaseViews(){
        // The drawables held by each view are cleared. Afterwards this instance's gameSounds and
        // preferences are null.
        playButton.setImageDrawable(null);
        shape1Button.setImageDrawable(null); shape1Button.setBackground(null);
        shape2Button.setImageDrawable(null); shape2Button.setBackground(null);
        shape3Button.setImageDrawable(null); shape3Button.setBackground(null);
        shape4Button.setImageDrawable(null); shape4Button.setBackground(null);
        nextLevelButton.setImageDrawable(null);
        shownImage.setImageDrawable(null);
        failedImage.setImageDrawable(null);
        successImage.setImageDrawable(null);
        gameSounds = null;
        preferences = null;
    }
}
