/*
 * Lets the player turn sound on or off and pick one of three hardness levels on a slider, saving
 * both through GamePreferences. The audio button reads the stored flag to draw itself and, on each
 * tap, to decide which way to flip, then mirrors the new value into MemorizeApp.musicEnabled. The
 * slider's indices start at zero while stored hardness starts at one, so values are shifted by one
 * in each direction.
 */
package com.lorrebex.memorize;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.channguyen.rsv.RangeSliderView;

public class GameSettingsActivity extends AppCompatActivity {
		
	RangeSliderView levelSlider;	
	GamePreferences settings;	
	
	Button hardnessButton;
	Button audioButton;
	
	LinearLayout settingsLayout;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_settings);	
		
		settings = new GamePreferences(this);
		// This one instance supplies the default handler for uncaught exceptions on every thread
		// and is also used by the slide listener to apply hardness.
		final MemorizeApp app = new MemorizeApp();
		Thread.setDefaultUncaughtExceptionHandler(app.uncaughtHandler);
		
		levelSlider=findViewById(R.id.hardnesslevel);
		hardnessButton = findViewById(R.id.hardness);
		
		audioButton = findViewById(R.id.audio);
		settingsLayout = findViewById(R.id.ll);
		
		if(settings.isAudioEnabled()){
			audioButton.setText("Sound ON");
			audioButton.setBackground(getResources().getDrawable(R.drawable.highlight3));
		}	
		
		else{
			audioButton.setText("Sound OFF");
			audioButton.setBackground(getResources().getDrawable(R.drawable.highlight));
		}		
		
		audioButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// The stored flag, not the button text, decides the new state, so the button and
				// the preference cannot drift apart.
				if(settings.isAudioEnabled()){
					settings.disableAudio();
					MemorizeApp.musicEnabled = false;
					audioButton.setText("Sound OFF");
					audioButton.setBackground(getResources().getDrawable(R.drawable.highlight));
				}
				else{
					settings.enableAudio();
					MemorizeApp.musicEnabled = true;
					audioButton.setText("Sound ON");
					audioButton.setBackground(getResources().getDrawable(R.drawable.highlight3));
				}
			}		
			
		});		
		
		int defaultIndex = settings.getHardness();
		
		// Stored hardness 1 to 3 maps to slider index 0 to 2; for example, hardness 2 starts the
		// slider at index 1.
		levelSlider.setInitialIndex(defaultIndex - 1);
		levelSlider.setRangeCount(3);
		levelSlider.setOnSlideListener(new RangeSliderView.OnSlideListener(){

			@Override
			public void onSlide(int index) {
				Log.d("jdoe","ind : "+index);
				// Index 0 saves hardness 1, and index 2 saves hardness 3, before app.applyHardness
				// is called.
				settings.setHardness(index + 1);
				app.applyHardness();
			}						
			
		});
	}
}
