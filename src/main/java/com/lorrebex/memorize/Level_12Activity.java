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
 * The 14-shape memory level. Shapes are revealed one by one in random order, then the player taps
 * them back in that order on a fixed button grid.
 */
public class Level_12Activity extends AppCompatActivity {

	/**
	 * Milliseconds between reveal ticks, which is how long each shape stays in the preview.
	 */
	int revealDelay = MemorizeApp.levelTimeLimit+300;

    int shapeCount = 14;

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
	 * Stores shape i's reveal position in orderMap, which is what the click check compares with
	 * matchedCount. i runs from 0 to shapeCount-1 over the shuffled shapeIds.
	 */
	public void revealShape(int i) {

		orderMap.put(shapeIds[i], showCounter);
		// preview this question shape

		r.a(this).a(shapeIds[i]).b()
				.a(previewView);
		YoYo.with(Techniques.Pulse).duration(500).playOn(previewView);

		// Counts reveal positions from 0. It is reset after the reveal so that the next round's
		// positions again start at 0.
		showCounter++;
		if (!MemorizeApp.levelStopped)
			soundPlayer.playSwooshEffect();

	}

	/**
	 * Hides the preview and shows the answer grid after the last shape.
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
	 * Shuffles shapeIds in place (Fisher-Yates). shuffledIds is untouched, so the buttons keep
	 * their layout while the reveal order changes every round.
	 */
	public void shuffleIds() {
		// Shuffle the `shapeIds` array.
		Random rnd = new Random();
		for (int i = shapeIds.length - 1; i > 0; i--) {
			// Allowing index == i lets an element stay put, which an even shuffle requires.
			int index = rnd.nextInt(i + 1);
			// Simple swap
			int t = shapeIds[index];
			shapeIds[index] = shapeIds[i];
			shapeIds[i] = t;
		}
	}

	/**
	 * After shapeCount correct taps in a row, level 13 is unlocked and the next-level button is
	 * shown. onAdClosed relies on that visibility to know the level was won.
	 */
	public void checkLevelComplete() {
		// User pressed the correct shape
		  if (matchedCount == shapeCount) {

			progressTracker.unlockLevel(13);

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
	{//<<<<< player pressed the wrong shape, so end the level immediately
		
		// The failure view follows 500 ms after this sound, and matchedCount is reset only then.
		soundPlayer.playGameOverEffect();
		// The answer buttons take no more taps once one is wrong; finishReveal enables them again.
		for (int i = 0; i < shapeCount; i++)
			shapeButtons[i].setEnabled(false);
		
		//delay a bit before showing the failed view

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

		setContentView(R.layout.activity_level_12);

		// Installs a new process-wide default handler on every creation of a level activity.
		Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);
		// activate progresss tracker for this app
		progressTracker = new GamePreferences(this);

		soundPlayer = new SoundManager(this);

		// create new admob interstitial
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				Log.d("rifas", "ad closed");
				// Closing the ad leads to the next level only if this level was won.
				if (nextLevelButton.getVisibility() == View.VISIBLE) {

					Intent i = new Intent(Level_12Activity.this, Level_13Activity.class);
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
		shapeIds[0] = R.drawable.shape86;
		shapeIds[1] = R.drawable.shape87;
		shapeIds[2] = R.drawable.shape88;
		shapeIds[3] =R.drawable.shape89;
		shapeIds[4] = R.drawable.shape90;
		shapeIds[5] = R.drawable.shape91;
		shapeIds[6] = R.drawable.shape92;
		shapeIds[7] = R.drawable.shape93;
		shapeIds[8] = R.drawable.shape94;
		shapeIds[9] = R.drawable.shape95;
		shapeIds[10] =R.drawable.shape96;
		shapeIds[11] = R.drawable.shape97;
		shapeIds[12] = R.drawable.shape98;
		shapeIds[13] = R.drawable.shape99;
		
		// Kept in declared order and never shuffled. Button i shows and is checked against
		// shuffledIds[i] throughout.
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
		shapeButtons[13] = findViewById(R.id.shape14);

		nextLevelButton = findViewById(R.id.nextlevel);

		for (int i = 0; i < shapeCount; i++) {

			// A final copy of the loop index for the listener to capture.
			final int fi = i;

			shapeButtons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Techniques zommInm = Techniques.BounceIn;
					YoYo.with(zommInm).duration(800).playOn(shapeButtons[fi]);

					// The tapped shape must have been revealed at position matchedCount. For
					// example, the first tap needs position 0 and the fifth needs position 4.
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
		// Logs each button's expected position on release. Returning false still lets the click
		// listener run.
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

				// With a loaded ad, the move to level 13 waits for onAdClosed. Without one, it
				// happens immediately.
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded()) {
						Log.d("rifas", "adloaded");
						interstitialAd.show();
					} else {
						Intent i = new Intent(Level_12Activity.this, Level_13Activity.class);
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
                
				// Stays false during a round. onStop sets it to true, which stops a running reveal
				// timer and mutes the swoosh effect.
				MemorizeApp.levelStopped = false;
				Techniques zommInm = Techniques.Pulse;
				YoYo.with(zommInm).duration(500).playOn(playButton);
				clearButtonBackgrounds();
				// close all other views
				if (previewView.getVisibility() == View.GONE) {

					// The preview was hidden by a finished round, so that round's grid and result
					// views are cleared before it is shown again.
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
				
				// Also discards progress from a failed or unfinished round.
				matchedCount = 0;

				// disable the button before starting animation
				playButton.setEnabled(false);

				// get the timer ready
				Timer timer = new Timer();

				// Ticks start at once with revealIndex going from 1 to shapeCount+1. With 14
				// shapes, ticks 1 to 14 reveal shapes 0 to 13 and tick 15 ends the reveal. The
				// play button stays disabled until then, so rounds cannot overlap.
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
									

									finishReveal();

									// Reset so the next round records positions from 0 again.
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

		// A running reveal timer sees this and cancels itself on its next tick.
		MemorizeApp.levelStopped = true;

	}

	/**
	 * Fills button i from shuffledIds[i], matching the index used by the click check.
	 */
	public void loadAnswerImages() {
		// method to show ids from the array

		for (int i = 0; i < shapeCount; i++) {

			r.a(this).a(shuffledIds[i]).b()
					.a(shapeButtons[i]);

		}

	}

	/**
	 * Run from onDestroy to release the view drawables and drop the sound and progress helpers.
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
