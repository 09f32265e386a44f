package com.mk.zombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher's part, as the tests and LauncherExample play it: the settings a settings screen
 * would write, the system's widget broadcasts, placing the widget and the user's tap on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launcher {

	/** BatterySaver's static fields as first loaded: they would otherwise live on from test to test. */
	private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();
	static {
		for (Field field : BatterySaver.class.getDeclaredFields())
			if (Modifier.isStatic(field.getModifiers()))
				try {
					field.setAccessible(true);
					FIRST_VALUES.put(field, field.get(null));
				} catch (IllegalAccessException ex) {
					throw new AssertionError(ex);
				}
	}

	protected final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void startProcess() throws IllegalAccessException {
		for (Map.Entry<Field, Object> first : FIRST_VALUES.entrySet())
			first.getKey().set(null, first.getValue());
	}

	protected SharedPreferences prefs() {
		return context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	}

	/** Writes key=value settings into "myPrefs": true and false as booleans, the rest as strings. */
	protected void writePrefs(String... settings) {
		SharedPreferences.Editor e = prefs().edit();
		for (String setting : settings) {
			String[] keyValue = setting.split("=", 2);
			if (keyValue[1].equals("true") || keyValue[1].equals("false"))
				e.putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1]));
			else
				e.putString(keyValue[0], keyValue[1]);
		}
		e.commit();
	}

	protected int setting(String name) {
		return Settings.System.getInt(context.getContentResolver(), name, -1);
	}

	protected void putSetting(String name, int value) {
		Settings.System.putInt(context.getContentResolver(), name, value);
	}

	/** Sends a system broadcast to the widget's receiver. */
	protected void broadcast(Intent intent) {
		context.sendBroadcast(intent.setComponent(new ComponentName(context, BatterySaver.class)));
		ShadowLooper.idleMainLooper();
	}

	/** APPWIDGET_ENABLED, as Android sends it for a first widget, then the widget placed. */
	protected int place() {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		return shadowOf(AppWidgetManager.getInstance(context)).createWidget(BatterySaver.class, R.layout.main);
	}

	/** The views that BatterySaver drew last, as the launcher shows them. */
	protected View shown() {
		return BatterySaver.remoteViews.apply(context, new FrameLayout(context));
	}

	protected int shownImage() {
		ImageView button = shown().findViewById(R.id.on_off_button);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	protected void tap() {
		shown().findViewById(R.id.on_off_button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
