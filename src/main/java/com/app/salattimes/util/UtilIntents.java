/*
 * Builds explicit intents for five of the app's activities; each method names one target class,
 * adds the same flag and returns the intent without starting it, leaving that to the caller.
 */
package com.app.salattimes.util;

import android.content.Context;
import android.content.Intent;

import com.app.salattimes.activities.HelpActivity;
import com.app.salattimes.activities.MainActivity;
import com.app.salattimes.activities.PreferencesActivity;
import com.app.salattimes.activities.QiblaActivity;
import com.app.salattimes.activities.SettingsActivity;

/**
 * 
 * Util for intents instances creation: avoid duplication and reduce bugs potential.
 * Intents are created with the FLAG_ACTIVITY_REORDER_TO_FRONT flag.
 * 
 */
public class UtilIntents {

	public static Intent createHomeIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// REORDER_TO_FRONT moves an existing instance of the activity to the top of the task
		// instead of stacking a second one; a new method should add it too to keep that behavior.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	public static Intent createSettingsIntent(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	public static Intent createPreferencesIntent(Context context) {
		Intent intent = new Intent(context, PreferencesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	public static Intent createHelpIntent(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	public static Intent createQiblaIntent(Context context) {
		Intent intent = new Intent(context, QiblaActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
}
