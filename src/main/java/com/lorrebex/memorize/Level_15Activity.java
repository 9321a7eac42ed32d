/*
 * Runs a ten-shape memory round. Play shuffles the shape ids, and a timer shows them one at a time
 * in the shape view before swapping in a panel of ten answer buttons. Each reveal records in
 * answerMap the position at which that shape must be tapped, counting back from the last shape
 * shown. Each answer tap compares that position with correctCount, the number of right taps so
 * far. A wrong tap locks the buttons and shows the failure image, while ten right taps show the
 * success image and a button to LevelFinishedActivity. onStop sets MemorizeApp.levelStopped, which
 * the timer checks at each tick to end the round early.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Level_15Activity extends AppCompatActivity {

    /**
     * Timer ticks so far in the current round: ticks 1 to shapeCount reveal a shape, and the next
     * tick opens the answer panel.
     */
    int revealStep;
    /**
     * Unshuffled copy of the ids. Answer button i always shows and answers for shuffledResIds[i],
     * while shapeResIds is reshuffled each round to set the reveal order.
     */
    int[] shuffledResIds;
    int[] shapeResIds;
    int shapeCount = 10;
    /**
     * Timer period in milliseconds, 300 ms longer than MemorizeApp.levelTimeLimit.
     */
    int revealDelay = MemorizeApp.levelTimeLimit + 300;

    ImageButton playButton;
    ImageView shapeView;
    ImageView failedView;
    ImageView successView;
    ImageButton nextLevelButton;

    /**
     * Right taps in this round, which is also the position the next tap must match. It is static,
     * so all instances of this class share one count.
     */
    static int correctCount;
    LinearLayout answerLayout;

    /**
     * Shapes revealed so far in this round. It is static and is set back to 0 when a round reaches
     * the panel or is abandoned.
     */
    static int revealIndex;
    ImageButton[] answerButtons;

    /**
     * Maps a drawable id to the tap position it must be picked at. A full reveal overwrites all
     * ten entries because every id is shown once per round.
     */
    HashMap<Integer,Integer> answerMap;

    SoundManager soundPlayer;

    public void revealShape(final int counter)
    {
        // shapes have to be picked in reverse order of their reveal
        answerMap.put(shapeResIds[counter], Math.abs(revealIndex - 9));

        r.a(this).a(shapeResIds[counter]).b().a(shapeView);
        YoYo.with(Techniques.Pulse).duration(500).playOn(shapeView);

        // This increment must come after the put, since the put reads the current value.
        revealIndex++;

        // onStop releases SoundManager and sets levelStopped, so no sound plays after the activity
        // stops.
        if (!MemorizeApp.levelStopped)
            soundPlayer.playSwooshEffect();
    }

    public void showAnswerPanel()
    {
        shapeView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        // Images are set each time the panel opens. They follow shuffledResIds, so the button
        // order is the same in every round.
        loadAnswerImages();
        for (int i=0; i < shapeCount; i++)
        {
            answerButtons[i].setEnabled(true);
        }
    }

    public void shuffle()
    {
        Random rand = new Random();

        // Fisher–Yates shuffle in place: each step swaps slot i with a random slot from 0 to i
        // inclusive, so no id is lost or duplicated.
        for (int i = shapeResIds.length - 1; i > 0 ; i--) {

            int index = rand.nextInt(i + 1);

            int a = shapeResIds[index];
            shapeResIds[index] = shapeResIds[i];
            shapeResIds[i] = a;
        }
    }

    public void checkCompletion()
    {
        // Runs after each right tap and acts only once correctCount reaches shapeCount, which is
        // ten here.
        if (correctCount == shapeCount)
        {
            correctCount = 0;
            soundPlayer.playLevelCompleteEffect();
            answerLayout.setVisibility(View.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            successView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successView);
        }
    }

    public void showFailure()
    {
        soundPlayer.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswerPanel enables them
        // again.
        for (int i=0; i < shapeCount; i++)
        {
            answerButtons[i].setEnabled(false);
        }

        // Hides the panel 500 ms after the game-over sound starts.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Cleared here as well as by Play, so a stale count cannot carry into a
                        // tap check before the next round.
                        correctCount = 0;
                        answerLayout.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedView);

                    }
                });

            }

        }, 500);
    }

    /**
     * Transparent clears the last round's highlights.
     */
    public void resetButtonBackgrounds()
    {
        for (int i=0; i < shapeCount; i++)
        {
            answerButtons[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_15);

        // Makes MemorizeApp's handler the default for uncaught exceptions on any thread without
        // its own handler, which includes the reveal timer's thread.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);

        soundPlayer = new SoundManager(this);

        playButton = this.findViewById(R.id.playimages);
        shapeView = this.findViewById(R.id.imageview);
        failedView = this.findViewById(R.id.failed);
        successView = this.findViewById(R.id.success);

        // The static counters outlive any single instance, so each new activity starts them from
        // zero.
        revealIndex = 0;
        correctCount = 0;
        answerMap = new HashMap<Integer, Integer>();


        shapeResIds = new int[shapeCount];
        shuffledResIds = new int[shapeCount];

        shapeResIds[0] = R.drawable.shape131;
        shapeResIds[1] = R.drawable.shape132;
        shapeResIds[2] = R.drawable.shape133;
        shapeResIds[3] = R.drawable.shape134;
        shapeResIds[4] = R.drawable.shape135;
        shapeResIds[5] = R.drawable.shape136;
        shapeResIds[6] = R.drawable.shape137;
        shapeResIds[7] = R.drawable.shape138;
        shapeResIds[8] = R.drawable.shape139;
        shapeResIds[9] = R.drawable.shape140;

        // The copy is made before any shuffle, so the answer buttons keep this order; shuffle
        // changes only shapeResIds.
        shuffledResIds = Arrays.copyOf(shapeResIds, shapeResIds.length);

        answerButtons = new ImageButton[shapeCount];
        answerLayout = this.findViewById(R.id.answerlayout);
        answerButtons[0] = this.findViewById(R.id.shape1);
        answerButtons[1] = this.findViewById(R.id.shape2);
        answerButtons[2] = this.findViewById(R.id.shape3);
        answerButtons[3] = this.findViewById(R.id.shape4);
        answerButtons[4] = this.findViewById(R.id.shape5);
        answerButtons[5] = this.findViewById(R.id.shape6);
        answerButtons[6] = this.findViewById(R.id.shape7);
        answerButtons[7] = this.findViewById(R.id.shape8);
        answerButtons[8] = this.findViewById(R.id.shape9);
        answerButtons[9] = this.findViewById(R.id.shape10);

        nextLevelButton = this.findViewById(R.id.nextlevel);

        for (int i=0; i < shapeCount; i++)
        {
            // Kept in a final local so each listener keeps its own button index.
            final int index = i;

            answerButtons[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    YoYo.with(Techniques.BounceIn).duration(800).playOn(answerButtons[index]);

                    // The stored position is unboxed and compared with correctCount. For example,
                    // after two right taps, only the shape with position 2 passes, which is the
                    // eighth one shown. The check relies on a full reveal having filled answerMap.
                    if (answerMap.get(shuffledResIds[index]) != correctCount)
                    {
                        answerButtons[index].setBackground(getResources().getDrawable(R.drawable.highlight2));
                        showFailure();
                    }
                    else
                    {
                        soundPlayer.playClickEffect();

                        answerButtons[index].setBackground(getResources().getDrawable(R.drawable.highlight));
                        correctCount++;
                        checkCompletion();
                    }

                }

            });
        }

        // On finger up this only logs the stored position of each answer button, in button order.
        // Returning false leaves the event to the click listener below.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP)
                {
                    if (answerMap != null)
                    {
                        String temp = "";
                        for (int i=0; i < shapeCount; i++)
                        {
                            temp += String.valueOf(answerMap.get(shuffledResIds[i])) + " ";
                        }
                        Log.d("rifas", temp);
                    }

                }

                return false;
            }
        });

        nextLevelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);
                // Finishing the level leads to LevelFinishedActivity, and finish() removes this
                // level from the back stack.
                Intent i = new Intent(Level_15Activity.this, LevelFinishedActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }

        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the flag first lets the new timer tick and lets revealShape play sounds
                // after a return to the screen.
                MemorizeApp.levelStopped = false;

                resetButtonBackgrounds();

                YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);

                // The shape view is GONE only after an earlier round reached the panel. In that
                // case the panel, the result images and the next button are hidden again.
                if (shapeView.getVisibility() == View.GONE)
                {
                    answerLayout.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    nextLevelButton.setVisibility(View.GONE);
                    successView.setVisibility(View.GONE);
                    shapeView.setVisibility(View.VISIBLE);
                }

                shuffle();
                revealStep = 0;
                correctCount = 0;
                // Play stays disabled until the round reaches the panel or is abandoned, so only
                // one reveal timer runs at a time.
                playButton.setEnabled(false);

                // The first tick fires at once, then one follows about every revealDelay ms on the
                // timer's own thread. runOnUiThread moves each tick onto the UI thread, where
                // views may be changed.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                // onStop sets levelStopped, so leaving the screen stops the timer
                                // and its thread at the next tick. That round is given up and Play
                                // is enabled again, so a new one can start on return.
                                if (MemorizeApp.levelStopped) {
                                    timer.cancel();
                                    revealIndex = 0;
                                    playButton.setEnabled(true);
                                    return;
                                }

                                revealStep++;

                                // With ten shapes, ticks 1 to 10 reveal shapeResIds[0] to [9], and
                                // tick 11 cancels the timer and opens the panel.
                                if (revealStep > shapeCount) {
                                    timer.cancel();
                                    showAnswerPanel();
                                    revealIndex = 0;
                                    playButton.setEnabled(true);
                                } else {
                                    revealShape(revealStep - 1);
                                }
                            }
                        });

                    }

                }, 0, revealDelay);

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases sounds through SoundManager's static method, then marks the level stopped so a
        // running reveal ends at its next tick.
        SoundManager.release();
        MemorizeApp.levelStopped = true;
    }

    public void loadAnswerImages()
    {
        for (int i=0; i < shapeCount; i++)
        {
            // Button i gets image shuffledResIds[i], the same id its click listener looks up in
            // answerMap.
            r.a(Level_15Activity.this).a(shuffledResIds[i]).b().a(answerButtons[i]);
        }
    }

    public void releaseViews()
    {
        // Runs from onDestroy and clears the image and background drawables from every view, then
        // drops the SoundManager reference.
        playButton.setImageDrawable(null);

        for (int i=0; i < answerButtons.length; i++)
        {
            answerButtons[i].setImageDrawable(null);
            answerButtons[i].setBackground(null);
        }

        nextLevelButton.setImageDrawable(null);

        shapeView.setImageDrawable(null);
        failedView.setImageDrawable(null);
        successView.setImageDrawable(null);

        soundPlayer = null;
    }

}
