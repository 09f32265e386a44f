package com.mk.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BatterySaverTest extends Launcher {

	private List<String> startedActivities() {
		List<String> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(context).getNextStartedActivity()) != null; )
			started.add(0, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
		return started;
	}

	@Test
	public void placedOrUpdatedWidgetDrawsSavedLabelAndStateInItsSkin() {
		writePrefs("widgetLabel=Night", "last_pic=on", "switch_type=off_red");
		int id = place();
		assertEquals("Night", ((TextView) shown().findViewById(R.id.on_off_button_label)).getText().toString());
		assertEquals(R.drawable.on, shownImage());
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		assertEquals(R.drawable.on, shownImage());
	}

	@Test
	public void firstEnableSavesBaselineOnce() {
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 80);
		putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		place();
		putSetting(Settings.System.SCREEN_BRIGHTNESS, 200);
		BatterySaver.prefs_saved = false; // as in a later process: the guard is read back from prefs
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		assertEquals(80, prefs().getInt("brightness", 0));
		assertEquals(30000, prefs().getInt("screenTimeOut", 0));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, prefs().getInt("ringMode", 0));
		assertTrue(prefs().getBoolean("prefs_saved", false));
	}

	@Test
	public void tapFlipsStateAndSystemBroadcastDoesNot() {
		int id = place();
		tap();
		assertEquals("on", prefs().getString("last_pic", null));
		assertEquals(R.drawable.on_small, shownImage());
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		assertEquals("on", prefs().getString("last_pic", null));
		tap();
		assertEquals("off", prefs().getString("last_pic", null));
		assertEquals(R.drawable.off_small, shownImage());
	}

	@Test
	public void skinsDrawTheirOwnImages() {
		place();
		String[][] skins = {{"default", "on_small", "off_small"}, {"off_red", "on", "off"}, {"blue", "neon_on", "neon_off"}};
		for (String[] skin : skins) {
			writePrefs("switch_type=" + skin[0]);
			tap();
			assertEquals(skin[1], context.getResources().getResourceEntryName(shownImage()));
			tap();
			assertEquals(skin[2], context.getResources().getResourceEntryName(shownImage()));
		}
	}

	@Test
	public void timeoutAndAutoRotateSwitchAndRestore() {
		putSetting(Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		writePrefs("toggle_timeout=true", "toggle_autoRotate=true");
		place();
		tap();
		assertEquals(10000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
		tap();
		assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
	}

	@Test
	public void ringerAndNotificationSoundSwitchAndRestore() {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		writePrefs("toggle_silent=true", "toggle_vibrate=true", "toggle_NFC=true", "notif=content://media/tone/3");
		place();
		tap();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		assertNull(Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
		tap();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
		assertEquals("content://media/tone/3", Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND));

		writePrefs("toggle_vibrate=false", "toggle_NFC=false");
		tap();
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		tap();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
	}

	@Test
	public void connectivitySwitchesOnAndOff() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		writePrefs("toggle_wifi=true", "toggle_bluetooth=true", "toggle_sip=true", "toggle_sync=true");
		place();
		tap();
		assertTrue(ShadowToast.showedToast("ERROR: sip_receive_calls not found"));
		assertTrue(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		tap();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());

		putSetting(Settings.System.SIP_RECEIVE_CALLS, 0);
		tap();
		assertEquals(1, setting(Settings.System.SIP_RECEIVE_CALLS));
		tap();
		assertEquals(0, setting(Settings.System.SIP_RECEIVE_CALLS));
	}

	@Test
	public void airplaneScreenWaitKeepsEachTapUnderTheBroadcastTimeout() {
		writePrefs("toggle_flight_mode=true", "toggle_wifi=true", "toggle_bluetooth=true");
		place();
		for (int t = 0; t < 2; t++) {
			long start = System.currentTimeMillis();
			tap();
			assertTrue(System.currentTimeMillis() - start < 10000);
		}
	}

	@Test
	public void settingsScreensOpen() {
		writePrefs("toggle_flight_mode=true", "toggle_data=true", "toggle_2Gonly=true", "toggle_gps=true", "toggle_battery=true");
		place();
		String dataUsage = "com.android.settings.Settings$DataUsageSummaryActivity";
		tap();
		assertEquals(List.of(Settings.ACTION_AIRPLANE_MODE_SETTINGS, dataUsage, dataUsage,
				Settings.ACTION_BATTERY_SAVER_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS), startedActivities());
		tap();
		assertEquals(List.of(Settings.ACTION_AIRPLANE_MODE_SETTINGS, dataUsage,
				Settings.ACTION_BATTERY_SAVER_SETTINGS, dataUsage, Settings.ACTION_LOCATION_SOURCE_SETTINGS), startedActivities());
	}

	@Test
	public void chosenAppStartsOrHintsOrWarns() {
		writePrefs("toggle_AppLaunch=true");
		place();
		tap();
		assertTrue(ShadowToast.showedToast("GTW+: select which app to launch"));
		assertTrue(ShadowToast.showedToast("by rechecking 'Start an app of your choice' checkbox"));
		tap();

		ComponentName app = new ComponentName("com.example.notes", "com.example.notes.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(context).checkActivities(true);
		writePrefs("app_to_launch=" + app.flattenToString());
		tap();
		assertEquals(app, shadowOf(context).getNextStartedActivity().getComponent());
		tap();

		writePrefs("app_to_launch=com.example.gone/.Main");
		tap();
		assertTrue(ShadowToast.showedToast("Warning: .Main not installed!"));
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
