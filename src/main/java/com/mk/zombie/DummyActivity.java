package com.mk.zombie;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Started by BatterySaver after each write of SCREEN_BRIGHTNESS. Applies the stored value to its
 * own window, so that it takes effect at once, and finishes. Translucent, so nothing shows.
 */
public class DummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BatterySaver.brightness);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness / 255f;
		getWindow().setAttributes(lp);
		finish();
	}
}
