/*
 * Runs level 10 of a memory game. Play shuffles twelve shape drawables and flashes them one at a
 * time on a timer, recording in shapeOrder the position at which each was shown. Twelve answer
 * buttons then appear, and the player must tap them in the order shown, with correctCount as the
 * next expected position. A wrong tap ends the round. Twelve correct taps unlock level 11 and
 * reveal Next, which shows an interstitial ad when one is loaded before opening Level_11Activity.
 * MemorizeApp.levelStopped, set in onStop, halts the flashing.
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

public class Level_10Activity extends AppCompatActivity {
	
	/**
	 * shapeIds is shuffled in place each round and sets the flash order; shuffledIds keeps the
	 * fixed order used by the answer buttons.
	 */
	int[] shapeIds,shuffledIds;
	/**
	 * These are static, so they are shared by every instance of this class, which is why onCreate
	 * zeroes them. shownOrder counts flashed shapes, and correctCount counts correct taps and is
	 * the position expected next.
	 */
	static int shownOrder,correctCount;
	/**
	 * Counts timer ticks in a round: ticks 1 to 12 show shapeIds[0] to shapeIds[11], and tick 13
	 * ends the flashing.
	 */
	int revealIndex; 
	
	ImageButton[] shapeButtons;		
	
	ImageView shapeImage,failedImage,successImage;
	
	ImageButton playButton,nextLevelButton;
	LinearLayout answerLayout;
	
	/**
	 * Maps a drawable id to its position, 0 to 11, in the latest round; each round overwrites the
	 * same twelve keys.
	 */
	HashMap<Integer,Integer> shapeOrder;	
	
	/**
	 * Timer period in ms; for example, if levelTimeLimit were 700, a new shape would flash every
	 * 1000 ms.
	 */
	int flashInterval = MemorizeApp.levelTimeLimit+300;//interval between next shape flash
	int shapeCount = 12;
	
	SoundManager soundPlayer;
	GamePreferences settings;
	
	InterstitialAd interstitialAd;
	
	private void loadInterstitialAd(){
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		
		interstitialAd.loadAd(adRequest);
		Log.d("jdoe","ad is loading");
	}
	
	/**
	 * The position is stored before shownOrder is incremented, so the first shape gets 0. The
	 * swoosh is skipped once the level is stopped.
	 */
	public void showShape(int index){		
					
		shapeOrder.put(shapeIds[index],shownOrder);			
		
		r.a(Level_10Activity.this).a(shapeIds[index]).b().a(shapeImage);
							
		YoYo.with(Techniques.Pulse)
        .duration(500)
        .playOn(shapeImage);
		
		shownOrder++;
		
		if(!MemorizeApp.levelStopped){
			soundPlayer.playSwooshEffect();
		}		
	}	
	
	public void showAnswerLayout(){
		shapeImage.setVisibility(View.GONE);		
		
		answerLayout.setVisibility(View.VISIBLE);
				
		//load images to buttons
		loadAnswerImages();			
		for(int i=0;i<shapeCount;i++){
			shapeButtons[i].setEnabled(true);
		}
	}	
	
	/**
	 * Fisher-Yates shuffle: i runs from 11 down to 1 and swaps with a random index from 0 to i
	 * inclusive, which makes every order equally likely.
	 */
	public void shuffleShapes(){		
		
		Random rnd = new Random();
		
		for(int i=shapeIds.length-1;i>0;i--){
			int index = rnd.nextInt(i+1);
			
			int a = shapeIds[index];
			shapeIds[index] = shapeIds[i];
			shapeIds[i] = a;			
		}	
	}
	
	/**
	 * Called after every correct tap, but it acts only once correctCount reaches 12. It resets the
	 * count so a later tap starts from zero.
	 */
	public void onAllCorrect(){
		
		if(correctCount==shapeCount){
			//all correct answered
			//level complete
			
			correctCount =0;
			
			//save level progress
			settings.unlockLevel(11);
			
			soundPlayer.playLevelCompleteEffect();
			
			answerLayout.setVisibility(View.GONE);						
			nextLevelButton.setVisibility(View.VISIBLE);	
			
			YoYo.with(Techniques.SlideInUp)
	        .duration(500)
	        .playOn(nextLevelButton);		
				
			successImage.setVisibility(View.VISIBLE);
			
			YoYo.with(Techniques.FadeIn)
			.duration(1000)
			.playOn(successImage);			
		}
	}
	
	public void onWrongAnswer(){
		soundPlayer.playGameOverEffect();
		// The answer buttons take no more taps once one is wrong; showAnswerLayout enables them
		// again.
		for(int i=0;i<shapeCount;i++){
			shapeButtons[i].setEnabled(false);
		}
		
		//add a small delay
		Handler hnd=new Handler(Looper.getMainLooper());
		// After 500 ms the answers are hidden and the failure image slides up; Play was already
		// enabled again when flashing ended, so a new round can start.
		hnd.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						correctCount =0;						
						
						answerLayout.setVisibility(View.GONE);
						failedImage.setVisibility(View.VISIBLE);
						
						YoYo.with(Techniques.SlideInUp)
				        .duration(500)
				        .playOn(failedImage);						
						
					}
				});							
			}
		}, 500);
	}
	
	/**
	 * A transparent color replaces the highlight drawables that the last round's taps left on the
	 * buttons.
	 */
	public void resetButtonTints(){
		//reset all buttons tint		
		for(int i=0;i<shapeCount;i++){
			shapeButtons[i].setBackgroundColor(Color.TRANSPARENT);
		}			
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_10);
		
		// Installs the handler of a fresh MemorizeApp instance as the default for all threads.
		Thread.setDefaultUncaughtExceptionHandler(new MemorizeApp().uncaughtHandler);
		
		settings = new GamePreferences(this);		
		soundPlayer = new SoundManager(this);
		
		interstitialAd = new InterstitialAd(this);		
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				
		// Moves on only when Next is visible, meaning the level was completed; an ad closing at
		// any other time leaves the player here.
		interstitialAd.setAdListener(new AdListener(){
			
			@Override
			public void onAdClosed(){
				//load level 11
				Log.d("jdoe","ad closed");
				if(nextLevelButton.getVisibility()==View.VISIBLE){
					
					//load next activity level 11					
					Intent levelIntent = new Intent(Level_10Activity.this,Level_11Activity.class);
					levelIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(levelIntent);					
					finish();
				}
			}			
		});	
		
		loadInterstitialAd();
		
		playButton = findViewById(R.id.playimages);
		shapeImage = findViewById(R.id.imageview);
		
		failedImage = findViewById(R.id.failed);
		successImage = findViewById(R.id.success);
		
		shownOrder = 0;			
		correctCount = 0;
		
		shapeOrder = new HashMap<Integer,Integer>();
		
		shapeIds = new int[shapeCount];		
		shuffledIds = new int[shapeCount];				
		
		//shape image ids
		shapeIds[0] = R.drawable.shape61;
		shapeIds[1] = R.drawable.shape62;
		shapeIds[2] = R.drawable.shape63;
		shapeIds[3] = R.drawable.shape64;
		shapeIds[4] = R.drawable.shape65;
		shapeIds[5] = R.drawable.shape66;
		shapeIds[6] = R.drawable.shape67;
		shapeIds[7] = R.drawable.shape68;
		shapeIds[8] = R.drawable.shape69;
		shapeIds[9] = R.drawable.shape70;
		shapeIds[10] = R.drawable.shape71;
		shapeIds[11] = R.drawable.shape72;						
			
		//keep a copy of the original order
		shuffledIds = Arrays.copyOf(shapeIds,shapeIds.length);		
		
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
		
		nextLevelButton = findViewById(R.id.nextlevel);
			
		for(int i=0;i<shapeCount;i++){
			final int index=i;
			shapeButtons[i].setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					YoYo.with(Techniques.BounceIn)
			        .duration(800)
			        .playOn(shapeButtons[index]);
										
					//check if shape is in correct order
					if(shapeOrder.get(shuffledIds[index])!=correctCount){
						//wrong
						shapeButtons[index].setBackground(getResources().getDrawable(R.drawable.highlight2));						
						onWrongAnswer();
					}
					else{
						//correct						
						soundPlayer.playClickEffect();
						shapeButtons[index].setBackground(getResources().getDrawable(R.drawable.highlight));
						correctCount++;						
						//check if all correct,call level complete 
						onAllCorrect();
								
					}					
				}
			});			
		}
		
		//log the shown order when the play button is released
		playButton.setOnTouchListener(new View.OnTouchListener(){		
																				
			@Override
			public boolean onTouch(View view, MotionEvent event) {
												
					// Logs the shown position of each button's shape, in button order, when the
					// press is released.
					if(event.getAction()==MotionEvent.ACTION_UP&&shapeOrder!=null){
						//release on button only
						
						String loggerString="";
						
						for(int i=0;i<shapeCount;i++){		
							loggerString = loggerString+""+shapeOrder.get(shuffledIds[i])+" ";
						}		
						
						Log.d("jdoe",loggerString);									
					}
					
				// Returning false leaves the event unconsumed, so the click listener on the same
				// button still runs.
				return false;
			}			
		});
		
		nextLevelButton.setOnClickListener(new View.OnClickListener(){
					
			@Override
			public void onClick(View v) {
				
				YoYo.with(Techniques.BounceIn)
		        .duration(500)
		        .playOn(nextLevelButton);	
				
		        // If interstitialAd.isLoaded() is false, level 11 opens at once; otherwise show() is
		        // called and the listener set in onCreate handles moving on.
		        if(interstitialAd!=null){
					if(interstitialAd.isLoaded()){
						//show ad
						Log.d("jdoe","adloaded");
						interstitialAd.show();
					}
					else{						
						//load next activity level 11					
						Intent levelIntent = new Intent(Level_10Activity.this,Level_11Activity.class);
						levelIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(levelIntent);					
						finish();
					}
				}				
			}			
		});
					
		playButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				MemorizeApp.levelStopped =false;
				
				YoYo.with(Techniques.Pulse)
		        .duration(500)
		        .playOn(playButton);
				
				resetButtonTints();				
				
				// A hidden shape image means the previous round reached its answer stage, so the
				// result views are cleared and the flash view is restored.
				if(shapeImage.getVisibility()==View.GONE){
					//hide layout					
					answerLayout.setVisibility(View.GONE);
					failedImage.setVisibility(View.GONE);
					nextLevelButton.setVisibility(View.GONE);
					successImage.setVisibility(View.GONE);
					
					shapeImage.setVisibility(View.VISIBLE);					
				}
				
				shuffleShapes();
				
				revealIndex = 0;
				correctCount =0;
				
				// Play stays disabled while shapes flash, so a second timer cannot start; it is
				// enabled again when flashing ends or stops.
				playButton.setEnabled(false);
				
				Timer timer = new Timer();			    
				// The first tick runs at once and then every flashInterval. Timer ticks run on
				// their own thread, so UI work is posted with runOnUiThread.
				timer.schedule(new TimerTask(){
					@Override
			    	public void run(){
			    		
			    		runOnUiThread(new Runnable(){
							@Override
							public void run() {
								
								// onStop sets levelStopped, so leaving the screen stops the timer
								// and its thread at the next tick. That round is given up and Play
								// is enabled again, so a new one can start on return.
								if(MemorizeApp.levelStopped) {
									timer.cancel();
									shownOrder = 0;
									playButton.setEnabled(true);
									return;
								}
								
								revealIndex++;								
								
								// With 12 shapes, tick 13 lands here, so the last shape stays on
								// screen for one full interval before the answers appear.
								if(revealIndex>shapeCount){
									//end
									timer.cancel();								
									showAnswerLayout();
									shownOrder =0;
									playButton.setEnabled(true);
								}
								else{
									//show shape
									showShape(revealIndex-1);
								}
							}
						});						
					}
				},0,flashInterval);							
			}			
		});				
	}	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		releaseResources();
	}
		
	@Override 
	protected void onStop(){
		super.onStop();		
		SoundManager.release();
		// Read by the timer and by showShape to stop flashing and silence the swoosh.
		MemorizeApp.levelStopped=true;
	}
	
	/**
	 * Button i gets shuffledIds[i], the same mapping the click check uses.
	 */
	public void loadAnswerImages(){
	
		for(int i=0;i<shapeCount;i++){
			r.a(this).a(shuffledIds[i]).b().a(shapeButtons[i]);
		}
	}	
	
	/**
	 * Clears the drawables on every view and drops the sound and preference helpers; only
	 * onDestroy calls it.
	 */
	public void releaseResources(){
		
		//clear bitmap images
		playButton.setImageDrawable(null);
		for(int i=0;i<shapeButtons.length;i++){				
			shapeButtons[i].setImageDrawable(null);
			shapeButtons[i].setBackground(null);			
		}
		
		nextLevelButton.setImageDrawable(null);
		
		shapeImage.setImageDrawable(null);		
		failedImage.setImageDrawable(null);
		successImage.setImageDrawable(null);				
						
		soundPlayer = null;		
		settings = null;		
	}			
}
