package com.mk.zombie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the launcher's part and no more. Writes the settings given as -Dprefs=key=value,...
 * into "myPrefs", enables and places the widget, then taps it -Dtaps times (default 2), printing
 * what each tap did. Run with: mvn -B test -Dtest=LauncherExample -Dprefs=toggle_wifi=true
 */
public class LauncherExample extends Launcher {

	@Test
	public void placeAndTap() {
		String given = System.getProperty("prefs", "");
		if (!given.isEmpty())
			writePrefs(given.split(","));
		System.out.println("Placed widget " + place());
		List<Toast> toasts = shadowOf(context).getShownToasts();
		int printed = toasts.size();
		for (int t = 1; t <= Integer.getInteger("taps", 2); t++) {
			tap();
			System.out.println("Tap " + t + ": last_pic=" + prefs().getString("last_pic", null));
			for (; printed < toasts.size(); printed++)
				System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(printed)), "text"));
			for (Intent i; (i = shadowOf(context).getNextStartedActivity()) != null; )
				System.out.println("  activity started: " + i);
			for (Intent i; (i = shadowOf(context).getNextStartedService()) != null; )
				System.out.println("  service started: " + i);
		}
	}
}
