package com.mk.zombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

public class CallRecordingTest extends Launcher {

	private void assertRecording(String name) {
		File file = new File(shadowOf(CallReceiver.recorder).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(CallReceiver.recorder).getState());
		assertEquals(BatterySaver.recordsDir, file.getParentFile().getName());
		assertTrue(file.getName(), file.getName().startsWith(name + "_"));
	}

	private void phoneState(String state) {
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tapRecordsVoiceAndStops() {
		writePrefs("toggle_voice=true");
		place();
		tap();
		assertRecording("VoiceRecord");
		tap();
		assertNull(CallReceiver.recorder);
	}

	@Test
	public void recordCallServiceRecordsEachCall() {
		ServiceController<RecordCallService> service = Robolectric.buildService(RecordCallService.class).create();
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertRecording("CallRecord");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(CallReceiver.recorder);
		service.destroy();
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull(CallReceiver.recorder);
	}

	@Test
	public void tapDuringCallRecordsItAtOnce() {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		writePrefs("toggle_record=true");
		place();
		tap();
		assertEquals(RecordCallService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		assertRecording("CallRecord");
		tap();
		assertNull(CallReceiver.recorder);
	}
}
