/*
 * Forwards the launch straight to MainActivity and finishes itself, so going back from the menu
 * does not return here.
 */
package com.gartevio.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartevio.MainActivity;

/**
 * The launcher: opens the main menu.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
