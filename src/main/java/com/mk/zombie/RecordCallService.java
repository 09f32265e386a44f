package com.mk.zombie;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * While it runs, a CallReceiver records every call.
 */
public class RecordCallService extends Service {

	private final CallReceiver callReceiver = new CallReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(callReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
