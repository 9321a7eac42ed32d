/*
 * Builds one image button per level, each with a thumbnail and a background marking it unlocked or
 * locked from GamePreferences. A tap plays a swoosh and a wave animation. For an unlocked level,
 * after 500 ms it opens the activity whose class name is built from the level number, then closes
 * this screen. onResume rebuilds the whole screen when MemorizeApp.levelUnlocked has been set.
 * onDestroy drops the button images.
 */
package com.lorrebex.memorize;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.a.a.g_2;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * allows the user to select which level to play 
 * loads all levels initially and shows which of them are locked
 */

public class LevelSelectActivity extends AppCompatActivity {

	LinearLayout levelsLayout;
	ImageButton levelButtons[];
	int thumbnailIds[];
	
	GamePreferences settings;	
	
	SoundManager soundPlayer;
		
	AdView bannerAd;
	
	/**
	 * Sizes the button and thumbnail arrays and the build loop, so it must match the number of
	 * thumbnail ids filled in onCreate.
	 */
	int levelCount = 15;
	
	/**
	 * Leaves thumbnailIds null, so it is only fit for teardown; only onCreate fills the array
	 * again.
	 */
	public void releaseLevelImages(){		
		
		//clear bitmap images
		for(int i=0;i<levelButtons.length;i++){	
			levelButtons[i].setImageDrawable(null);
			levelButtons[i].setBackground(null);
		}
		
		thumbnailIds = null;
		
		Log.d("jdoe","level select act,res freed");
		
	}	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_select);		
	
		levelsLayout = findViewById(R.id.levelslayout);
		
		levelButtons = new ImageButton[levelCount];
		settings = new GamePreferences(this);				
		soundPlayer = new SoundManager(this);
	
		bannerAd = findViewById(R.id.bannerad);
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		
		bannerAd.loadAd(adRequest);
								
		// Entry i holds the thumbnail of level i+1.
		thumbnailIds = new int[levelCount];
		
		//load thumbnails
		thumbnailIds[0] = R.drawable.thumblevel1;
		thumbnailIds[1] = R.drawable.thumblevel2;
		thumbnailIds[2] = R.drawable.thumblevel3;
		thumbnailIds[3] = R.drawable.thumblevel4;
		thumbnailIds[4] = R.drawable.thumblevel5;
		thumbnailIds[5] = R.drawable.thumblevel6;
		thumbnailIds[6] = R.drawable.thumblevel7;
		thumbnailIds[7] = R.drawable.thumblevel8;
		thumbnailIds[8] = R.drawable.thumblevel9;
		thumbnailIds[9] = R.drawable.thumblevel10;
		thumbnailIds[10] = R.drawable.thumblevel11;
		thumbnailIds[11] = R.drawable.thumblevel12;
		thumbnailIds[12] = R.drawable.thumblevel13;
		thumbnailIds[13] = R.drawable.thumblevel14;
		thumbnailIds[14] = R.drawable.thumblevel15;

		
		for(int i=0;i<levelCount;i++){
			
			// The width of 600 is in pixels, since LayoutParams take raw pixels, and each button
			// fills the parent's height with 10 px side margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(600,LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(10,0,10,0);
			params.gravity = Gravity.CENTER;
			
			levelButtons[i] = new ImageButton(this);
			
			levelButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			//load scaled images
			g_2.a(this).a(Integer.valueOf(thumbnailIds[i])).a(levelButtons[i]);
			// Levels are numbered from one and the loop from zero, so i = 0 checks level 1.
			if(settings.isLevelUnlocked(i+1)){
				//enabled level
				levelButtons[i].setBackground(getResources().getDrawable(R.drawable.highlight));
			}					
			else{
				levelButtons[i].setBackground(getResources().getDrawable(R.drawable.locked));				
			}			
			
			levelButtons[i].setLayoutParams(params);
			
			// A final copy is needed so each listener keeps this iteration's level instead of the
			// shared loop counter.
			final int index = i;
			
			levelButtons[i].setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					//play animation
					soundPlayer.playSwooshEffect();
					YoYo.with(Techniques.Wave)
			        .duration(500)
			        .playOn(levelButtons[index]);
					
					// The lock is checked again at tap time, so it reads the current preferences
					// rather than the state when the button was built.
					if(settings.isLevelUnlocked(index+1))
					{
						
						//make a delay for animation to finish
						Handler hnd=new Handler(Looper.getMainLooper());
						// The 500 ms delay equals the Wave animation's duration, so the animation
						// ends before the screen changes.
						hnd.postDelayed(new Runnable() {
							
							@Override
							public void run() {
							
								runOnUiThread(new Runnable(){
									@Override
									public void run() {
										
										// For example, index 9 gives
										// com.lorrebex.memorize.Level_10Activity; if no such class
										// exists, the stack trace is printed and this screen
										// stays.
										String levelName = "com.lorrebex.memorize."+"Level_"+(index+1)+"Activity";
									
										try{
											Class c = Class.forName(levelName);									
											
											Intent levelIntent = new Intent(LevelSelectActivity.this,c);
											startActivity(levelIntent);
											finish();
										}
										catch(ClassNotFoundException e){
											e.printStackTrace();
										}
									}
								});
							}
						}, 500);
							
					}
					else{
						Toast.makeText(getApplicationContext(),"Level is locked",Toast.LENGTH_SHORT).show();
					}
				}				
			});	
			
																			
			levelsLayout.addView(levelButtons[i]);
		}		
		
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		
		System.gc();//call gc
		
		Log.d("jdoe","memory low,gc called,frm levelsel");	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		//reset activity if level is unlocked
		if(MemorizeApp.levelUnlocked){
						
			//restart activity
			Intent refresh = getIntent();
			// setFlags replaces any flags the original intent carried, leaving only the
			// no-animation flag.
			refresh.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(refresh);
			finish();
			
			// The flag is cleared before the new instance resumes, so its onResume sees false and
			// does not restart again in a loop.
			MemorizeApp.levelUnlocked = false;
		}		
	}	
	
	@Override 
	protected void onDestroy(){
		super.onDestroy();
		// Clears every button image and sets thumbnailIds to null once the screen is gone; only
		// onCreate fills them, so a screen that is only stopped keeps them.
		releaseLevelImages();
	}	

}
