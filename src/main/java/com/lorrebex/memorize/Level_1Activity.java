/*
 * Runs the first memory level with three shapes. Play shuffles them, and a timer shows one every
 * 1500 ms in the shape view before a panel of three answer buttons appears. Each reveal stores in
 * answerMap the order in which that shape was shown, and a tap passes only if that order equals
 * correctCount. So the shapes must be tapped in the order they appeared. A wrong tap locks the
 * buttons and shows the failure image, while three right taps unlock level 2 and show a button to
 * Level_2Activity. onStop sets MemorizeApp.levelStopped, which ends a running reveal at its next
 * tick.
 */
package com.lorrebex.memorize;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b.a.r;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Level_1Activity extends AppCompatActivity {

    /**
     * Timer ticks so far this round: ticks 1 to shapeCount reveal a shape, and the next tick opens
     * the answer panel.
     */
    int revealStep;
    /**
     * Shuffled in place at each Play, and its order is the reveal order. Each button, by contrast,
     * stays tied to one fixed drawable.
     */
    int[] shapeResIds;
    int shapeCount = 3;
    /**
     * Timer period in milliseconds between reveals.
     */
    int revealDelay = 1500;

    ImageButton playButton;
    ImageView shapeView;
    ImageView failedView;
    ImageView successView;
    ImageButton nextLevelButton;

    /**
     * Right taps this round, which is also the reveal order the next tap must match. It is static,
     * so all instances share it.
     */
    static int correctCount;
    LinearLayout answerLayout;
    ImageButton shape1Button;
    ImageButton shape2Button;
    ImageButton shape3Button;

    /**
     * Shapes revealed so far in this round. It is static and is set back to 0 when a round reaches
     * the panel or is abandoned.
     */
    static int revealIndex;
    /**
     * Maps a drawable id to its reveal order. Each full reveal rewrites all three entries, since
     * every id is shown once.
     */
    HashMap<Integer,Integer> answerMap;

    GamePreferences preferences;
    SoundManager soundPlayer;

    public void revealShape(final int counter)
    {
        // The order is stored as it comes: the first shape shown gets 0 and the third gets 2.
        answerMap.put(shapeResIds[counter], revealIndex);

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
        // Buttons are enabled again here after a failure disabled them.
        shape1Button.setEnabled(true);
        shape2Button.setEnabled(true);
        shape3Button.setEnabled(true);
    }

    public void shuffle()
    {
        Random rand = new Random();

        // Fisher–Yates shuffle in place: each step swaps slot i with a random slot from 0 to i
        // inclusive, so each id appears once.
        for (int i = shapeResIds.length - 1; i > 0 ; i--) {

            int index = rand.nextInt(i + 1);

            int a = shapeResIds[index];
            shapeResIds[index] = shapeResIds[i];
            shapeResIds[i] = a;
        }
    }

    public void checkCompletion()
    {
        // Acts only once all three taps were right; a wrong tap goes to showFailure and never
        // reaches this check.
        if (correctCount == shapeCount)
        {
            soundPlayer.playLevelCompleteEffect();
            correctCount = 0;
            // Records in GamePreferences that level 2 may be played.
            preferences.unlockLevel(2);
            answerLayout.setVisibility(View.GONE);
            nextLevelButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);
            successView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn).duration(1000).playOn(successView);
        }
    }

    public void showFailure()
    {
        soundPlayer.playGameOverEffect();
        // The answer buttons take no more taps once one is wrong; showAnswerPanel enables them
        // again.
        shape1Button.setEnabled(false);
        shape2Button.setEnabled(false);
        shape3Button.setEnabled(false);

        // Hides the panel 500 ms after the game-over sound starts.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                      public void run() {
                          // Cleared here as well as by Play, so a stale count cannot reach a tap
                          // check before the next round.
                          correctCount = 0;
                          answerLayout.setVisibility(View.GONE);
                          failedView.setVisibility(View.VISIBLE);
                          YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedView);

                      }
                 });

            }

        }, 500);
    }

    public void resetButtonBackgrounds()
    {
        // Transparent clears the last round's highlights.
        shape1Button.setBackgroundColor(Color.TRANSPARENT);
        shape2Button.setBackgroundColor(Color.TRANSPARENT);
        shape3Button.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_1);

        // Makes MemorizeApp's handler the default for uncaught exceptions on any thread without
        // its own handler, which includes the reveal timer's thread.
        Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);

        soundPlayer = new SoundManager(this);
        preferences = new GamePreferences(this);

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

        shapeResIds[0] = R.drawable.level1shape1;
        shapeResIds[1] = R.drawable.level1shape2;
        shapeResIds[2] = R.drawable.level1shape3;

        answerLayout = this.findViewById(R.id.answerlayout);
        shape1Button = this.findViewById(R.id.shape1);
        shape2Button = this.findViewById(R.id.shape2);
        shape3Button = this.findViewById(R.id.shape3);

        nextLevelButton = this.findViewById(R.id.nextlevel);

        // Button 1 always answers for level1shape1, whatever the reveal order. Buttons 2 and 3
        // work the same way for their own shapes.
        shape1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape1Button);

                // Example: if the reveal went shape3, shape1, shape2, answerMap holds shape1→1.
                // Tapping this button first (correctCount 0) then fails, and tapping it second
                // passes. The check relies on a full reveal having filled answerMap.
                if (answerMap.get(R.drawable.level1shape1) != correctCount)
                {
                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else
                {
                    soundPlayer.playClickEffect();

                    shape1Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    correctCount++;
                    checkCompletion();
                }

            }

        });

        shape2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape2Button);

                if (answerMap.get(R.drawable.level1shape2) != correctCount)
                {
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else
                {
                    shape2Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    soundPlayer.playClickEffect();

                    correctCount++;
                    checkCompletion();
                }

            }

        });

        shape3Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(800).playOn(shape3Button);

                if (answerMap.get(R.drawable.level1shape3) != correctCount)
                {
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight2));
                    showFailure();
                }
                else
                {
                    shape3Button.setBackground(getResources().getDrawable(R.drawable.highlight));
                    soundPlayer.playClickEffect();
                    correctCount++;
                    checkCompletion();
                }

            }

        });

        nextLevelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.BounceIn).duration(500).playOn(nextLevelButton);
                // finish() removes level 1 from the back stack once Level_2Activity starts.
                Intent i = new Intent(Level_1Activity.this, Level_2Activity.class);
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

                YoYo.with(Techniques.Pulse).duration(500).playOn(playButton);

                resetButtonBackgrounds();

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

                // The first tick fires at once, then one follows about every 1500 ms on the
                // timer's thread. runOnUiThread moves each tick onto the UI thread, where views
                // may be changed.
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

                                // Three shapes show at about 0, 1500 and 3000 ms, and the fourth
                                // tick, near 4500 ms, cancels the timer and opens the panel.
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

    public void releaseViews()
    {
        // Runs from onDestroy and clears the image and background drawables from every view, then
        // drops the SoundManager and GamePreferences references.
        playButton.setImageDrawable(null);

        shape1Button.setImageDrawable(null);
        shape1Button.setBackground(null);
        shape2Button.setImageDrawable(null);
        shape2Button.setBackground(null);
        shape3Button.setImageDrawable(null);
        shape3Button.setBackground(null);

        nextLevelButton.setImageDrawable(null);

        shapeView.setImageDrawable(null);
        failedView.setImageDrawable(null);
        successView.setImageDrawable(null);

        soundPlayer = null;
        preferences = null;
    }

}
