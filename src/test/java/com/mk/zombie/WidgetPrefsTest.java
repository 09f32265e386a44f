package com.mk.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;

public class WidgetPrefsTest extends Launcher {

	private void delete(int id) {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	@Test
	public void removingTheWidgetForgetsItsIdOnly() {
		int id = place();
		tap();
		delete(id + 1);
		assertEquals(id, prefs().getInt("appWidgetId", 0));
		delete(id);
		assertFalse(prefs().contains("appWidgetId"));
		assertEquals("on", prefs().getString("last_pic", null));
	}
}
