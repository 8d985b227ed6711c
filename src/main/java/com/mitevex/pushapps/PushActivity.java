/*
 * Relays a notification tap to the app's own launch activity, copying the tap intent's action and
 * extras onto it, then finishes without showing anything.
 */
package com.mitevex.pushapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PushActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getLaunchIntentForPackage returns null when the package declares no launcher activity;
		// in that case nothing is started and the activity only finishes.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

		if (launchIntent != null) {
			launchIntent.setAction(getIntent().getAction());
			launchIntent.putExtras(getIntent());
			startActivity(launchIntent);
		}

		finish();
	}
}
