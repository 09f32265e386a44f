package com.mk.zombie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

public class FastCallServiceTest extends Launcher {

	private String dial(String number) {
		String[] dialled = new String[1];
		context.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						dialled[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		ShadowLooper.idleMainLooper();
		return dialled[0];
	}

	@Test
	public void tapStartsAndStopsService() {
		writePrefs("toggle_callerID=true");
		place();
		tap();
		assertEquals(FastCallService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		shadowOf(context).getNextStoppedService();
		tap();
		assertEquals(FastCallService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void outgoingCallsGetPrefixWhileServiceRuns() {
		ServiceController<FastCallService> service = Robolectric.buildService(FastCallService.class).create();
		assertEquals("#31#5551234", dial("5551234"));
		service.destroy();
		assertEquals("5551234", dial("5551234"));
	}
}
