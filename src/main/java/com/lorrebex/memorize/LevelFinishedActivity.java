/*
 * Shows the level-finished layout and nothing else; it reads no extras and wires no buttons.
 */
package com.lorrebex.memorize;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LevelFinishedActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_finished);
	}

}
