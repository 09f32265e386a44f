package com.mk.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class BrightnessTest extends Launcher {

	private void assertDummyActivityStarted() {
		assertEquals(DummyActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}

	/** Sets the camera's flash modes, then taps the flashlight on, which lights the screen. */
	private void tapFlashlightWithFlashModes(Consumer<Camera.Parameters> setFlashModes) {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		setFlashModes.accept(parameters);
		camera.setParameters(parameters);
		camera.release();
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 80);
		putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		writePrefs("toggle_flashlight=true");
		place();
		tap();
		assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void brightnessGoesLowAndBackToBaseline() {
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 80);
		writePrefs("toggle_brightness=true");
		place();
		tap();
		assertEquals(1, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertDummyActivityStarted();
		tap();
		assertEquals(80, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertDummyActivityStarted();
	}

	@Test
	public void dummyActivityAppliesStoredBrightnessAndFinishes() {
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 51);
		Activity activity = Robolectric.buildActivity(DummyActivity.class).setup().get();
		assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void flashlightWithoutLedUsesTheScreen() {
		tapFlashlightWithFlashModes(parameters -> parameters.remove("flash-mode-values"));
		assertEquals(1000000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertDummyActivityStarted();
		tap();
		assertEquals(80, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertDummyActivityStarted();
	}

	@Test
	public void flashWithoutTorchOrOnUsesTheScreenAndRestoresItAfterARestart() throws IllegalAccessException {
		tapFlashlightWithFlashModes(parameters -> parameters.set("flash-mode-values", Camera.Parameters.FLASH_MODE_OFF));
		View button = shown().findViewById(R.id.on_off_button);
		startProcess();
		button.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(80, setting(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
	}
}
