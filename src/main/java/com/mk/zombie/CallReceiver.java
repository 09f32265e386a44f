package com.mk.zombie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records a call from OFFHOOK to IDLE. The one recorder, also used for voice recording, is kept
 * in a static field so that a later call can stop it.
 */
public class CallReceiver extends BroadcastReceiver {

	static MediaRecorder recorder = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			StartRecording(context, "CallRecord");
		else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			StopRecording(context);
	}

	/**
	 * Records the microphone into BatterySaver.recordsDir on external storage, in a file named
	 * from name and the date and time.
	 */
	public static void StartRecording(Context context, String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), BatterySaver.recordsDir);
		if (!dir.exists())
			dir.mkdirs();
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(dir, name + "_" + date + ".3gp");

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getPath());
		try {
			recorder.prepare();
			recorder.start();
			Toast.makeText(context, "Recording to " + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (IOException ex) {
			Toast.makeText(context, "ERROR: unable to record " + file.getName(), Toast.LENGTH_SHORT).show();
			recorder.release();
			recorder = null;
		}
	}

	public static void StopRecording(Context context) {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			Toast.makeText(context, "Recording stopped", Toast.LENGTH_SHORT).show();
		}
	}
}
