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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

/**
 * One memory level. Shapes are shown one at a time in a random order, then the player must tap
 * them back in that order on a grid of buttons whose layout stays the same.
 */
public class Level_11Activity extends AppCompatActivity {

	/**
	 * Milliseconds between reveal ticks, so each shape stays in the preview this long before the
	 * next one replaces it.
	 */
	int revealDelay = MemorizeApp.levelTimeLimit+300;

    int shapeCount = 13;

	/*
	 * store each shape id of this level in the following array
	 */

	int[] shapeIds;
	/*
	 * unshuffled copy of the shape ids, used for the order of the answer
	 * options
	 */
	int[] shuffledIds;

	/*
	 * number of shapes the player has selected in the right order so far
	 */
	static int matchedCount;

	/*
	 * used to track if the player selects the shape in the right order
	 */
	static int showCounter;

	GamePreferences progressTracker;

	ImageButton[] shapeButtons;
	ImageButton playButton, nextLevelButton;

	ImageView previewView, failedView, successView;

	LinearLayout answerLayout;

	// index of the next shape to reveal, advanced by the timer
	int revealIndex;

	SoundManager soundPlayer;

	HashMap<Integer, Integer> orderMap;

	InterstitialAd interstitialAd;

	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		Log.d("rifas", "ad is loading");
	}

	/**
	 * Records the reveal position of shape i in orderMap before showing it, so a later tap can be
	 * checked against matchedCount. It is called with i running from 0 to shapeCount-1 over the
	 * shuffled shapeIds.
	 */
	public void revealShape(int i) {

		orderMap.put(shapeIds[i], showCounter);
		// preview this question shape

		r.a(this).a(shapeIds[i]).b()
				.a(previewView);
		YoYo.with(Techniques.Pulse).duration(500).playOn(previewView);

		// This counter must restart at 0 each round, or the stored positions would never equal
		// matchedCount. It is reset when the reveal ends.
		showCounter++;
		if (!MemorizeApp.levelStopped)
			soundPlayer.playSwooshEffect();

	}

	/**
	 * Replaces the preview with the answer grid once every shape has been shown.
	 */
	public void finishReveal() {

		previewView.setVisibility(View.GONE);

		answerLayout.setVisibility(View.VISIBLE);

		// show the answer shapes
		loadAnswerImages();

		for (int i = 0; i < shapeCount; i++)
			shapeButtons[i].setEnabled(true);
	}

	/**
	 * Shuffles shapeIds in place (Fisher-Yates). Only shapeIds changes, so the reveal order
	 * differs each round while shuffledIds, and with it the button layout, stays fixed.
	 */
	public void shuffleIds() {
		// Shuffle the `shapeIds` array.
		Random rnd = new Random();
		for (int i = shapeIds.length - 1; i > 0; i--) {
			// The bound i+1 lets an element stay in place, which every position needs for an even
			// shuffle.
			int index = rnd.nextInt(i + 1);
			// Simple swap
			int t = shapeIds[index];
			shapeIds[index] = shapeIds[i];
			shapeIds[i] = t;
		}
	}

	/**
	 * When all shapeCount taps have matched in order, this unlocks level 12 and shows the
	 * next-level button. That button's visibility is also what onAdClosed checks to tell that the
	 * level was won.
	 */
	public void checkLevelComplete() {
		// User pressed the correct shape
		  if (matchedCount == shapeCount) {

			progressTracker.unlockLevel(12);

			soundPlayer.playLevelCompleteEffect();
			matchedCount = 0;
			answerLayout.setVisibility(View.GONE);

			nextLevelButton.setVisibility(View.VISIBLE);
			YoYo.with(Techniques.SlideInUp).duration(500).playOn(nextLevelButton);

			successView.setVisibility(View.VISIBLE);
			YoYo.with(Techniques.FadeIn).duration(1000).playOn(successView);
		}
	}
	
	/*
	 * a method to handle the failed playing ,should be invoked when an error is detected from the user's selection 
	 */
	public void handleWrongAnswer()
	{
		
		soundPlayer.playGameOverEffect();
		// The answer buttons take no more taps once one is wrong; finishReveal enables them again.
		for (int i = 0; i < shapeCount; i++)
			shapeButtons[i].setEnabled(false);
		
		

		  // The failure view appears 500 ms after the game-over sound. matchedCount is cleared
		  // only at that point.
		  new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	runOnUiThread(new Runnable() {
	        	        @Override
	        	        public void run() {
	        	        	matchedCount = 0;
	    	    			answerLayout.setVisibility(View.GONE);

	    	    			failedView.setVisibility(View.VISIBLE);
	    	    			YoYo.with(Techniques.SlideInUp).duration(500).playOn(failedView)  ;
	        	        }
	        	   });
	            }
	        },500L);	
	}
	
	public void clearButtonBackgrounds()
	{
		//remove any highlight backgrounds set by earlier answers
		for (int i = 0; i < shapeCount; i++) 
			shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_level_11);

		// Replaces the process-wide default handler each time a level activity is created.
		Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);
		// activate progresss tracker for this app
		progressTracker = new GamePreferences(this);

		soundPlayer = new SoundManager(this);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {

				Log.d("rifas", "ad closed");
				// Closing the ad moves on only after a win. An ad closed at any other time leaves
				// the player on this level.
				if (nextLevelButton.getVisibility() == View.VISIBLE) {

					Intent i = new Intent(Level_11Activity.this, Level_12Activity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

					startActivity(i);
					finish();

				}
			}
		});
		// load ad for this interstitial
		loadAd();
		
		playButton = findViewById(R.id.playimages);
		previewView = findViewById(R.id.imageview);
		failedView = findViewById(R.id.failed);
		successView = findViewById(R.id.success);

		showCounter = 0;
		matchedCount = 0;

		orderMap = new HashMap<Integer, Integer>();

		shapeIds = new int[shapeCount];
		shuffledIds = new int[shapeCount];
		// initialize the shapeIds` array
		shapeIds[0] = R.drawable.shape73;
		shapeIds[1] = R.drawable.shape74;
		shapeIds[2] = R.drawable.shape75;
		shapeIds[3] =R.drawable.shape76;
		shapeIds[4] = R.drawable.shape77;
		shapeIds[5] = R.drawable.shape78;
		shapeIds[6] = R.drawable.shape79;
		shapeIds[7] = R.drawable.shape80;
		shapeIds[8] = R.drawable.shape81;
		shapeIds[9] = R.drawable.shape82;
		shapeIds[10] =R.drawable.shape83;
		shapeIds[11] = R.drawable.shape84;
		shapeIds[12] = R.drawable.shape85;

		// A copy in the declared order that is never shuffled. Button i always shows
		// shuffledIds[i] and is checked against it, while shapeIds is reshuffled every round.
		shuffledIds = Arrays.copyOf(shapeIds, shapeIds.length);

		shapeButtons = new ImageButton[shapeCount];

		answerLayout = findViewById(R.id.answerlayout);

		shapeButtons[0] = findViewById(R.id.shape1);
		shapeButtons[1] = findViewById(R.id.shape2);
		shapeButtons[2] = findViewById(R.id.shape3);
		shapeButtons[3] = findViewById(R.id.shape4);
		shapeButtons[4] = findViewById(R.id.shape5);
		shapeButtons[5] = findViewById(R.id.shape6);
		shapeButtons[6] = findViewById(R.id.shape7);
		shapeButtons[7] = findViewById(R.id.shape8);
		shapeButtons[8] = findViewById(R.id.shape9);
		shapeButtons[9] = findViewById(R.id.shape10);
		shapeButtons[10] = findViewById(R.id.shape11);
		shapeButtons[11] = findViewById(R.id.shape12);
		shapeButtons[12] = findViewById(R.id.shape13);

		nextLevelButton = findViewById(R.id.nextlevel);

		for (int i = 0; i < shapeCount; i++) {

			// A final copy of i for the listener to capture, since the loop variable itself cannot
			// be captured.
			final int fi = i;

			shapeButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Techniques zommInm = Techniques.BounceIn;
					YoYo.with(zommInm).duration(800).playOn(shapeButtons[fi]);

					// A tap is right when the shape's reveal position equals the number of shapes
					// already matched. For example, the third correct tap needs the shape revealed
					// at position 2.
					if (orderMap.get(shuffledIds[fi]) != matchedCount) {//<<<<< player pressed the wrong shape, so end the level immediately

						shapeButtons[fi]
								.setBackground(getResources().getDrawable(
										R.drawable.highlight2));
						handleWrongAnswer();
						
						
					} else {//<<<<< we have a match between player selection and the previous showing time

						soundPlayer.playClickEffect();

						shapeButtons[fi]
								.setBackground(getResources().getDrawable(
										R.drawable.highlight));
						matchedCount++;

						checkLevelComplete();
					}

				}
			});

		}
		// On release, logs each button's expected position in button order. Returning false passes
		// the event on to the click listener.
		playButton.setOnTouchListener(new OnTouchListener() {

			 @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        if(event.getAction() == MotionEvent.ACTION_UP)
			        {
			            //RELEASED
			        	if(orderMap!=null)
			        		{
			        		String l ="";
			        		for (int i = 0; i < shapeCount; i++) 
			        			l += String.valueOf(orderMap.get(shuffledIds[i])) +" ";
			        		Log.d("rifas",l);	
			        		}
			        	

			        }
			        return false;
			    }
			
			
		});
		
		nextLevelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Techniques zommInm = Techniques.BounceIn;
				YoYo.with(zommInm).duration(500).playOn(nextLevelButton);

				// With a loaded ad, the level change waits for onAdClosed. Otherwise it happens at
				// once.
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) {
						Log.d("rifas", "adloaded");
						interstitialAd.show();
					} else {
						Intent i = new Intent(Level_11Activity.this, Level_12Activity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

						startActivity(i);
						finish();
					}
				}
			}
		});
		
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

                // Kept false while a round runs. onStop sets it back to true, which cancels a
                // running reveal timer and silences the swoosh effect.
                MemorizeApp.levelStopped = false;
				Techniques zommInm = Techniques.Pulse;
				YoYo.with(zommInm).duration(500).playOn(playButton);
				clearButtonBackgrounds();
				// close all other views
				if (previewView.getVisibility() == View.GONE) {//>>>> check first if the question shapes is shown

					// A previous round has ended, so its answer grid and result views are hidden
					// before the preview returns.
					answerLayout.setVisibility(View.GONE);
					failedView.setVisibility(View.GONE);
					nextLevelButton.setVisibility(View.GONE);
					successView.setVisibility(View.GONE);

					previewView.setVisibility(View.VISIBLE);

				}
				// shuffle the shapeids array
				shuffleIds();

				// reset any current progress

				revealIndex = 0;
			

				// Also clears a round that was failed or left unfinished.
				matchedCount = 0;

				// disable the button before starting animation
				playButton.setEnabled(false);

				// get the timer ready
				Timer timer = new Timer();

				// The first tick fires at once and revealIndex runs from 1 to shapeCount+1. With
				// 13 shapes, ticks 1 to 13 show shapes 0 to 12 and tick 14 ends the reveal, so the
				// last shape stays up for one full period. The play button stays disabled until
				// that final tick, so only one timer runs per round.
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
									showCounter = 0;
									playButton.setEnabled(true);
									return;
								}

								revealIndex++;

								if (revealIndex > shapeCount) {
									timer.cancel();
									
									// stop the timer , hide the current level image
									
									finishReveal();

									// Must be 0 before the next round's reveal writes fresh
									// positions into orderMap.
									showCounter = 0;
									

									// enable back the playbutton
									playButton.setEnabled(true);
								} else {
									// show the current shape to the player
									revealShape(revealIndex - 1);
								}

							}
						});

					}

				}, 0L, revealDelay);

			}
		});

	}

	

	@Override
	protected void onDestroy() {

		super.onDestroy();

		releaseImages();
	}

	@Override
	protected void onStop() {

		super.onStop();

		// release the sounds
		SoundManager.release();
		
		// Makes any running reveal timer cancel itself on its next tick.
		MemorizeApp.levelStopped = true;

	}

	/**
	 * Button i gets shuffledIds[i], the same index the click check uses.
	 */
	public void loadAnswerImages() {
		// method to show ids from the array

		for (int i = 0; i < shapeCount; i++) {

			r.a(this).a(shuffledIds[i]).b()
					.a(shapeButtons[i]);

		}

	}

	/**
	 * Called from onDestroy to drop the drawables held by the views, along with the sound and
	 * progress helpers.
	 */
	public void releaseImages() {
		playButton.setImageDrawable(null);

		for (int i = 0; i < shapeButtons.length; i++) {

			shapeButtons[i].setImageDrawable(null);
			shapeButtons[i].setBackground(null);
		}

		nextLevelButton.setImageDrawable(null);
		previewView.setImageDrawable(null);

		failedView.setImageDrawable(null);
		successView.setImageDrawable(null);

		soundPlayer = null;
		progressTracker = null;
	}


}
