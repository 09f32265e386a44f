package com.mk.zombie;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While it runs, every outgoing call is dialled with the prefix #31#, GSM's code that withholds
 * the caller's number for that call.
 */
public class FastCallService extends Service {

	private final BroadcastReceiver outgoingCall = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setResultData("#31#" + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(outgoingCall, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(outgoingCall);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
