package com.mk.zombie;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one value saved for a single widget is onUpdate's "appWidgetId". The on/off state and the
 * chosen settings stay, since the device keeps the settings that the last tap made.
 */
public class WidgetPrefs {

	public static void delete(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		if (prefs.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID) == appWidgetId)
			prefs.edit().remove("appWidgetId").commit();
	}
}
