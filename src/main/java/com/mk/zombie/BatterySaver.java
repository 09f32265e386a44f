package com.mk.zombie;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Home-screen widget with one button that flips a user-chosen set of device settings on and off.
 * Which settings take part is read from the "myPrefs" preferences on every press.
 */
public class BatterySaver extends AppWidgetProvider {

	public	static RemoteViews     	remoteViews;
	public	static ComponentName   	onOffWidget;
	public	static Camera 			camera;

	public static String		pic 				= "init";	
	public static String		widgetLabel 		= "";	
	public static String		recordsDir 			= "GTW_Records";
	// MISC SETTINGS
	public static String		switch_type			= "default";
	public static boolean		toggle_flashlight	= false;
	public static int			brightness 			= 100;
	public static boolean		toggle_brightness	= false;
	private static int			screenTimeOut 		= 100000;
	public static boolean		toggle_timeout		= false;
	private static int			ringMode 			= AudioManager.RINGER_MODE_NORMAL;
	public static boolean		toggle_silent		= false;
	public static boolean		toggle_vibrate		= false;
	public static boolean		toggle_callerID		= false;
	
	//CONNECTIVITY	 (2G_ONLY setting is for the option to open the mobile network settings screen)
	public static boolean		toggle_wifi			= false;
	public static boolean		toggle_flight_mode	= false;	
	public static boolean		toggle_bluetooth	= false;	
	public static boolean		toggle_sip			= false;
	public static boolean		toggle_NFC			= false;
	public static boolean		toggle_sync			= false;
	public static boolean		toggle_2Gonly		= false;
	public static boolean		toggle_gps			= false;
	public static boolean		toggle_autoRotate	= false;
	public static boolean		toggle_data			= false;
	
	// Call recording
	public static boolean		toggle_record		= false;
	public static boolean		toggle_voice		= false;
	
	public static boolean		toggle_battery		= false;
	// START APP
	public static boolean 		toggle_AppLaunch 	= false;
	public static String 		app_to_launch 		= "";
	
	private static int 			appWidgetId 		= 0;
	
	public  static String 		notif 				= null;
	public  static SharedPreferences prefs 			= null;
	public  static boolean 		prefs_saved 		= false;
	public  SharedPreferences.Editor e 				= null;
	public  static ComponentName cmp 				= null;
	public  static int 			sdk 				= Build.VERSION.SDK_INT;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		// Assumes at least one id. Only the first is kept, and later clicks are bound to it.
		appWidgetId = appWidgetIds[0];
		
		prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		e = prefs.edit();
		e.putInt("appWidgetId", appWidgetId);
		e.commit();
		
		remoteViews = new RemoteViews(context.getPackageName(),	R.layout.main);
		onOffWidget = new ComponentName(context, BatterySaver.class);
		Intent intentClick = new Intent(context, BatterySaver.class);
		// The id is stored as a String extra. Its presence is what lets onReceive recognise a
		// click.
		intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, "" + appWidgetId);
		// The request code is the widget id and the flags are 0, so a repeat call for the same id
		// reuses the existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				appWidgetId, intentClick, 0);
		remoteViews.setOnClickPendingIntent(R.id.on_off_button, pendingIntent);
		
		// The saved image is applied on every update, since these RemoteViews replace the
		// widget's whole view.
		pic = prefs.getString("last_pic", pic);
		if (pic.equals("on"))
			setOnPic(remoteViews);
		else
			setOffPic(remoteViews);
        widgetLabel = prefs.getString("widgetLabel", widgetLabel);
        remoteViews.setTextViewText(R.id.on_off_button_label, widgetLabel);
		appWidgetManager.updateAppWidget(onOffWidget, remoteViews);
	}
	
	/**
	 * Skin comes from "switch_type": "default", "off_red", or any other value, which falls through
	 * to neon. prefs must already be loaded.
	 */
	public void setOnPic(RemoteViews remoteViews){
    	switch_type = prefs.getString("switch_type", switch_type);
		if (switch_type.equals("default"))
			remoteViews.setImageViewResource (R.id.on_off_button, R.drawable.on_small);
		else if (switch_type.equals("off_red"))
			remoteViews.setImageViewResource (R.id.on_off_button, R.drawable.on);
		else
			remoteViews.setImageViewResource (R.id.on_off_button, R.drawable.neon_on);
	}

	public void setOffPic(RemoteViews remoteViews){
		switch_type = prefs.getString("switch_type", switch_type);
		if (switch_type.equals("default"))
			remoteViews.setImageViewResource (R.id.on_off_button, R.drawable.off_small);
		else if (switch_type.equals("off_red"))
			remoteViews.setImageViewResource (R.id.on_off_button, R.drawable.off);
		else
			remoteViews.setImageViewResource (R.id.on_off_button, R.drawable.neon_off);
	}
			
	@Override
    public void onReceive(Context context, Intent intent) {

		remoteViews = new RemoteViews(context.getPackageName(),	R.layout.main);
		onOffWidget = new ComponentName(context, BatterySaver.class);
		Intent intentClick = new Intent(context, BatterySaver.class);
		intentClick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, "" + appWidgetId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
			appWidgetId, intentClick, 0);
		remoteViews.setOnClickPendingIntent(R.id.on_off_button, pendingIntent);
			
        prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		pic = prefs.getString("last_pic", pic);
		// Anything but "on", including a stored value that leaves pic at "init", is saved as
		// "off". The toggle below then sees only "on" or "off".
		if (pic.equals("on"))
			setOnPic(remoteViews);
		else {
			setOffPic(remoteViews);
			pic = "off";
			e = prefs.edit();
			e.putString("last_pic", pic);
			e.commit();
		}
    	widgetLabel = prefs.getString("widgetLabel", widgetLabel);
		remoteViews.setTextViewText(R.id.on_off_button_label, widgetLabel);
		AppWidgetManager appMgr = AppWidgetManager.getInstance(context);
		appMgr.updateAppWidget(onOffWidget, remoteViews);
		// The widget is redrawn from the stored state before the base class dispatches update,
		// enable or delete callbacks for system actions.
		super.onReceive(context, intent);
		
		// Click broadcasts from the PendingIntent built above carry no action but do carry the
		// widget id extra. System widget broadcasts always have an action, so they never flip the
		// state.
		if (intent.getAction() == null) {
			Bundle extras = intent.getExtras();
			if (extras!=null) {
				GetSettings(context);
				if (pic.equals("off")) {
					setOnPic(remoteViews);
					pic = "on";
					// The new state is saved and drawn before TurnOn runs, because TurnOn can
					// block for a long time. With airplane mode on API 17+, Wi-Fi and Bluetooth
					// all selected, it sleeps 5000 + 200 ms, about 5.2 s.
					e = prefs.edit();
					e.putString("last_pic", pic);
					e.commit();
					appMgr = AppWidgetManager.getInstance(context);
					appMgr.updateAppWidget(onOffWidget, remoteViews);

					TurnOn(context);
				}
				else if (pic.equals("on")) {
					setOffPic(remoteViews);
					pic = "off";
					e = prefs.edit();
					e.putString("last_pic", pic);
					e.commit();
					appMgr = AppWidgetManager.getInstance(context);
					appMgr.updateAppWidget(onOffWidget, remoteViews);
					TurnOff(context);
				}
				else if(pic.equals("init"))
					pic = prefs.getString("last_pic", "off");
            }
		}
	}

	/**
	 * Reloads every toggle from "myPrefs". Each field's current value is the default, so a missing
	 * key leaves the field unchanged.
	 */
	public static void GetSettings(Context context){
		prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    	switch_type = prefs.getString("switch_type", switch_type);
		widgetLabel = prefs.getString("widgetLabel", widgetLabel);

		toggle_flashlight = prefs.getBoolean("toggle_flashlight", toggle_flashlight);
		toggle_flight_mode = prefs.getBoolean("toggle_flight_mode", toggle_flight_mode);
		toggle_wifi = prefs.getBoolean("toggle_wifi", toggle_wifi);
		toggle_brightness = prefs.getBoolean("toggle_brightness", toggle_brightness);
		toggle_timeout = prefs.getBoolean("toggle_timeout", toggle_timeout);
		toggle_bluetooth = prefs.getBoolean("toggle_bluetooth", toggle_bluetooth);
		toggle_sip = prefs.getBoolean("toggle_sip", toggle_sip);
		toggle_NFC = prefs.getBoolean("toggle_NFC", toggle_NFC);
		toggle_silent = prefs.getBoolean("toggle_silent", toggle_silent);
		toggle_vibrate = prefs.getBoolean("toggle_vibrate", toggle_vibrate);
		toggle_callerID = prefs.getBoolean("toggle_callerID", toggle_callerID);
		toggle_sync = prefs.getBoolean("toggle_sync", toggle_sync);
		toggle_2Gonly = prefs.getBoolean("toggle_2Gonly", toggle_2Gonly);
		toggle_gps = prefs.getBoolean("toggle_gps", toggle_gps);
		toggle_autoRotate = prefs.getBoolean("toggle_autoRotate", toggle_autoRotate);
		toggle_data = prefs.getBoolean("toggle_data", toggle_data);

		toggle_record = prefs.getBoolean("toggle_record", toggle_record);
		toggle_voice = prefs.getBoolean("toggle_voice", toggle_voice);
		toggle_battery = prefs.getBoolean("toggle_battery", toggle_battery);
		toggle_AppLaunch = prefs.getBoolean("toggle_AppLaunch", toggle_AppLaunch);
		app_to_launch = prefs.getString("app_to_launch", app_to_launch);
		// Returns null for a string without '/', such as the empty default. StartMyApp treats a
		// null cmp as "no app chosen".
		cmp = ComponentName.unflattenFromString(app_to_launch);

		// Notification sound saved elsewhere, written back when muting is undone. It stays null if
		// the key was never stored.
		notif = prefs.getString("notif", notif);
    }

	/**
	 * Runs when the first instance is added. Brightness, timeout and ringer mode are captured
	 * once, guarded by "prefs_saved", as the baseline TurnOff restores.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		// first save settings
		prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		prefs_saved = prefs.getBoolean("prefs_saved", prefs_saved);
		if (!prefs_saved) {
			 	try {
	                // If the setting is missing, the field keeps 100 and that value is saved.
	                brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
	            }
	            catch(Settings.SettingNotFoundException ex) {
	                ex.printStackTrace();
	            }
	            e = prefs.edit();
	            e.putInt("brightness", brightness);
	            
	            // 100000 ms is used when the setting is absent.
	            screenTimeOut = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 100000);
	            e.putInt("screenTimeOut", screenTimeOut);
	           
	            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            ringMode = am.getRingerMode();
	            e.putInt("ringMode", ringMode);
	            
	            prefs_saved = true;
	            e.putBoolean("prefs_saved", prefs_saved);
	            e.commit();
			}

		remoteViews = new RemoteViews(context.getPackageName(),	R.layout.main);
		onOffWidget = new ComponentName(context, BatterySaver.class);
		widgetLabel = prefs.getString("widgetLabel", widgetLabel);
		remoteViews.setTextViewText(R.id.on_off_button_label, widgetLabel);
		AppWidgetManager appMgr = AppWidgetManager.getInstance(context);
		appMgr.updateAppWidget(onOffWidget, remoteViews);
		
	}

	/**
	 * NewApi is suppressed because SurfaceTexture is reached only from API 11 on.
	 */
	@SuppressLint("NewApi")
	private void TurnOn(Context context) {

		/* TURN CAMERA FLASH ON */
		if (toggle_flashlight) {
			// Kept in the static field so TurnOff can reset the flash and release the same camera.
			camera = Camera.open();
			if(camera!= null) {
	            if (sdk > Build.VERSION_CODES.GINGERBREAD_MR1) 
	            	try {
				    	// On API 11+ the preview gets a texture target, so startPreview can run
				    	// with no visible view.
				    	camera.setPreviewTexture(new SurfaceTexture(0));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				Camera.Parameters p = camera.getParameters();

				List<String> flashModes = p.getSupportedFlashModes();
				// Torch keeps the LED lit for as long as the preview runs. Parameters are applied
				// before startPreview.
				if((flashModes != null) && (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))) {
				        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				        camera.setParameters(p);
						camera.startPreview();
						Toast.makeText(context, "FLASH MODE TORCH", Toast.LENGTH_SHORT).show();
				}
				else if((flashModes != null) && (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))) {
						// Without torch, preview and autofocus are started, then flash mode is set
						// ON and immediately back OFF.
						camera.startPreview();
					 	camera.autoFocus(new Camera.AutoFocusCallback() {
						public void onAutoFocus(boolean success, Camera camera){
						   }
						});
						p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						camera.setParameters(p);
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(p);
						Toast.makeText(context, "FLASH MODE ON", Toast.LENGTH_SHORT).show();
					}
				else {
					// With no usable flash, the screen is the light. The current brightness goes
					// into the field, then 255, the top of the 0–255 range, is written.
					// DummyActivity is started after every brightness write in this class.
					Toast.makeText(context, "No LED flash found. Using max brightness.", Toast.LENGTH_LONG).show();
					try {
						brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		            }
		            catch(Settings.SettingNotFoundException ex) {
		            	Toast.makeText(context, "WARNING! Unable to retrieve brightness setting.", Toast.LENGTH_SHORT).show();
		                ex.printStackTrace();
		            }
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
					Intent i = new Intent(context, DummyActivity.class);
			    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
		        	}
			}
			// Set a long screen timeout
			screenTimeOut = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 100000);
            // The old value is read into screenTimeOut first, then 1000000 ms (about 16.7 min) is
            // set. TurnOff writes the field back.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000000);
            // Both fields are saved too, as TurnOff may run in a new process whose fields hold defaults.
            e = prefs.edit();
            e.putInt("flash_brightness", brightness);
            e.putInt("flash_screenTimeOut", screenTimeOut);
            e.commit();
		}

		if (toggle_timeout) {
			// Only lowers the timeout to 10000 ms (10 s). screenTimeOut holds whatever was last
			// read: the onEnabled snapshot, the flashlight branch above, or 100000.
			if (screenTimeOut > 10000) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 10000);
				Toast.makeText(context, "Screen timeout set to 10 sec", Toast.LENGTH_SHORT).show();
			}
		}
		// FLIGHT MODE
		if (toggle_flight_mode) {
			// Writing AIRPLANE_MODE_ON and broadcasting the change is done only below API 17. From
			// 17 on, the settings screen opens for the user to switch it.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", true);
				context.sendBroadcast(intent);
				Toast.makeText(context, "Airplane mode ON", Toast.LENGTH_SHORT).show();
				try {
				    Thread.sleep(200);
				} catch(InterruptedException ex) {
				    ex.printStackTrace();
				}
			}
			else { // FLIGHT MODE SETTINGS SCREEN
				Intent i = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
      	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	    	context.startActivity(i);
			}
		}

		// ENABLE WIFI
		if (toggle_wifi) {
			// Waits only when the airplane-mode screen was opened.
			if (toggle_flight_mode && sdk > Build.VERSION_CODES.JELLY_BEAN) // Enough time to turn off FLIGHT MODE
				try {
				    Thread.sleep(5000);
				} catch(InterruptedException ex) {
				    ex.printStackTrace();
				}
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
			try {
			    Thread.sleep(200);
			} catch(InterruptedException ex) {
			    ex.printStackTrace();
			}

			// After 200 ms, a state other than ENABLED, including ENABLING, triggers a second
			// enable request whose result is reported.
			final int current_state = wifiManager.getWifiState();
			if(current_state != WifiManager.WIFI_STATE_ENABLED){
				if(!wifiManager.setWifiEnabled(true))
					Toast.makeText(context, "Failed to enable WiFi", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "WiFi enabled", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(context, "Enabling WiFi", Toast.LENGTH_SHORT).show();
		}
		
		// ENABLE BLUETOOTH
		if (toggle_bluetooth) {
			// The Wi-Fi step above has already waited when it ran.
			if (toggle_flight_mode && !toggle_wifi && sdk > Build.VERSION_CODES.JELLY_BEAN) // Enough time to turn off FLIGHT MODE
				try {
				    Thread.sleep(5000);
				} catch(InterruptedException ex) {
				    ex.printStackTrace();
				}
			final BluetoothAdapter mBluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
			    Toast.makeText(context, "ERROR: Bluetooth not supported on this device!", Toast.LENGTH_SHORT).show();
			}
			else {
				if (!mBluetoothAdapter.isEnabled())
					if (mBluetoothAdapter.enable()) {
						Toast.makeText(context, "Enabling Bluetooth", Toast.LENGTH_SHORT).show();
					}
			}
		}

		// SIP RECEIVE CALLS
		if (toggle_sip) {			
			String	sipReceiveCalls = Settings.System.getString(context.getContentResolver(), Settings.System.SIP_RECEIVE_CALLS);

			// A null value means this device has no such setting, and nothing is written.
			if (sipReceiveCalls == null) {
				Toast.makeText(context, "ERROR: sip_receive_calls not found", Toast.LENGTH_SHORT).show();
			} else {
				Settings.System.putString(context.getContentResolver(), Settings.System.SIP_RECEIVE_CALLS, "1");
				Settings.System.putInt(context.getContentResolver(), Settings.System.SIP_RECEIVE_CALLS, 1);
				Toast.makeText(context, "SIP_RECEIVE_CALLS enabled", Toast.LENGTH_SHORT).show();
			}
		}
		
		// MUTE NOTIFICATIONS
		if (toggle_NFC) {
			NotifShortcut(context, true);
		}
		if (toggle_sync) {
            // Sync is switched on only if off, while TurnOff always switches it off.
            if (!ContentResolver.getMasterSyncAutomatically()) {
            	ContentResolver.setMasterSyncAutomatically(true);
        		Toast.makeText(context, "Enabling auto-sync", Toast.LENGTH_SHORT).show();
            }
		}
		
		// DECREASE BRIGHTNESS
		if (toggle_brightness) {
			// 1 is the lowest non-zero value on the 0–255 scale.
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
			Toast.makeText(context, "Brightness set low", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(context, DummyActivity.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		
		// SILENT MODE
		if (toggle_silent) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			Toast.makeText(context, "Silent mode ON", Toast.LENGTH_SHORT).show();
		}
		
		// VIBRATE MODE
		if (toggle_vibrate) {
			// If silent and vibrate are both selected, this runs last and vibrate wins.
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			Toast.makeText(context, "Vibrate ringer mode", Toast.LENGTH_SHORT).show();
		}
		
		// CLOAK CALLER
		if (toggle_callerID) {
			// Stopping first makes the service start as a new instance instead of receiving a
			// second start while running.
			Intent myIntent = new Intent(context, FastCallService.class);
			context.stopService(myIntent);
			context.startService(myIntent);
			Toast.makeText(context, "Using prefix for outgoing calls to block your caller ID", Toast.LENGTH_LONG).show();
		}

		if (toggle_AppLaunch) {
			StartMyApp(context);
		}
		if (toggle_2Gonly) {
			OpenMobileNetworkSettings(context);
		}
		if (toggle_data) {
			// The reflective call is used only for API 9–20. Other levels get the network settings
			// screen.
			if (sdk > Build.VERSION_CODES.FROYO && sdk < Build.VERSION_CODES.LOLLIPOP) {
				setMobileDataEnabled(context, true);
				Toast.makeText(context, "Mobile Data Enabled", Toast.LENGTH_SHORT).show();
			}
			else {
				OpenMobileNetworkSettings(context);
			}
		}
		if (toggle_voice) {
			CallReceiver.StartRecording(context,"VoiceRecord");
		}
		if (toggle_record) {
			Intent myIntent = new Intent(context, RecordCallService.class);
			context.stopService(myIntent);
			context.startService(myIntent);

            TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = tele.getCallState();
            // During a call, any voice recording started above is stopped so the call recording
            // replaces it.
            if(callState != TelephonyManager.CALL_STATE_IDLE){
				if(toggle_voice)
					CallReceiver.StopRecording(context);
				CallReceiver.StartRecording(context, "CallRecord");
			}
            else {
            	Toast.makeText(context, "All calls will be recorded", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (toggle_battery) {
			// ACTION_BATTERY_SAVER_SETTINGS needs API 22, the level after LOLLIPOP.
			if (sdk > Build.VERSION_CODES.LOLLIPOP) {
				Intent i = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
      	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	    	context.startActivity(i);
			}
			else
				Toast.makeText(context, "ACTION_BATTERY_SAVER_SETTINGS not found, sorry.", Toast.LENGTH_SHORT).show();
		}
		
		// TURN GPS ON
		if (toggle_gps) {
			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
  	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	    	context.startActivity(i);
		}
		
		// TURN AUTO ROTATE ON
		if (toggle_autoRotate) {
			Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 1);
			Toast.makeText(context, "Screen auto-rotate on", Toast.LENGTH_SHORT).show();
		}
	} // TurnOn

	/**
	 * Launches the component parsed from "app_to_launch". A null cmp, whether unset or unparsable,
	 * shows the hint toasts instead.
	 */
	private void StartMyApp(Context context) {
		if (cmp != null) {
			Toast.makeText(context, "Starting "+cmp.getShortClassName(), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setComponent(cmp);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(context, "Warning: "+cmp.getShortClassName()+" not installed!", Toast.LENGTH_LONG).show();
			}
		}
        else {
    		Toast.makeText(context, "GTW+: select which app to launch", Toast.LENGTH_LONG).show();
    		Toast.makeText(context, "by rechecking 'Start an app of your choice' checkbox", Toast.LENGTH_LONG).show();
    	}
	}
	/**
	 * Reverses each selected TurnOn step. Restored values come from the onEnabled snapshot in
	 * prefs or from values that TurnOn read and saved.
	 */
	private void TurnOff(Context context) {

		// Flashlight
		if (toggle_flashlight) {
			brightness = prefs.getInt("flash_brightness", brightness);
			screenTimeOut = prefs.getInt("flash_screenTimeOut", screenTimeOut);
			// The field is null if the process started after TurnOn, or once a TurnOff released the
			// camera, so the camera is opened again to reset its flash mode.
			if(camera == null)
				camera = Camera.open();
			if(camera!= null) {
				Camera.Parameters p =  camera.getParameters();
				List<String> flashModes = p.getSupportedFlashModes();
				if ((flashModes != null) && (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
						|| flashModes.contains(Camera.Parameters.FLASH_MODE_ON))) {
			        // AUTO takes the flash out of torch mode. The preview is then stopped and the
			        // camera released.
			        p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			        camera.setParameters(p);
					Toast.makeText(context, "Flashlight OFF", Toast.LENGTH_SHORT).show();
				}
				else {
					// Without torch or on in the mode list, TurnOn used the screen at 255, so the
					// brightness it saved is written back.
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);			    
					Intent i = new Intent(context, DummyActivity.class);
			    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					Toast.makeText(context, "Screen brightness restored", Toast.LENGTH_SHORT).show();
				}
				
				camera.stopPreview();
		        camera.release();
		        camera = null;
			}
			// Restore screen timeout
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeOut);
		}
		
		if (toggle_timeout) { // Restore the saved timeout
			// Reads the snapshot taken in onEnabled. The field is the fallback when it is absent.
			screenTimeOut = prefs.getInt("screenTimeOut", screenTimeOut);
    		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeOut);
    		Toast.makeText(context, "Screen timeout restored", Toast.LENGTH_SHORT).show();
		}
		// FLIGHT MODE
		if (toggle_flight_mode) {
			if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
				Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intent.putExtra("state", false);
				context.sendBroadcast(intent);
				Toast.makeText(context, "Airplane mode OFF", Toast.LENGTH_SHORT).show();
			}
			else { // FLIGHT MODE SETTINGS SCREEN
				Intent i = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
      	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	    	context.startActivity(i);
			}
		}

		if (toggle_wifi) {
			if (toggle_flight_mode  && sdk > Build.VERSION_CODES.JELLY_BEAN) // Enough time to turn off FLIGHT MODE
				try {
				    Thread.sleep(5000);
				} catch(InterruptedException ex) {
				    ex.printStackTrace();
				}
			// DISABLE WIFI
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager.setWifiEnabled(false))
				Toast.makeText(context, "WiFi disabled",
						Toast.LENGTH_SHORT).show();
		}
		if (toggle_bluetooth) {
			if (toggle_flight_mode && !toggle_wifi && sdk > Build.VERSION_CODES.JELLY_BEAN) // Enough time to turn off FLIGHT MODE
				try {
				    Thread.sleep(5000);
				} catch(InterruptedException ex) {
				    ex.printStackTrace();
				}
			// DISABLE BLUETOOTH
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
			    Toast.makeText(context, "ERROR: Bluetooth not supported on this device!", Toast.LENGTH_SHORT).show();
			} else {
				if (mBluetoothAdapter.isEnabled())
					if (mBluetoothAdapter.disable()) {
						Toast.makeText(context, "Bluetooth disabled", Toast.LENGTH_SHORT).show();
					}
			}
		}
		
		// SIP RECEIVE CALLS
		if (toggle_sip) {
			String	sipReceiveCalls = Settings.System.getString(context.getContentResolver(), Settings.System.SIP_RECEIVE_CALLS);

			if (sipReceiveCalls == null) {
				Toast.makeText(context, "ERROR: sip_receive_calls not found", Toast.LENGTH_SHORT).show();
			} else {
				Settings.System.putString(context.getContentResolver(), Settings.System.SIP_RECEIVE_CALLS, "0");
				Settings.System.putInt(context.getContentResolver(), Settings.System.SIP_RECEIVE_CALLS, 0);
				Toast.makeText(context, "SIP_RECEIVE_CALLS disabled", Toast.LENGTH_SHORT).show();
			}
		}
		
		if (toggle_NFC) {
			NotifShortcut(context, false);
		}
		if (toggle_sync) {
        	// Runs whatever sync's state was before TurnOn.
        	ContentResolver.setMasterSyncAutomatically(false);
        	Toast.makeText(context, "Disabling auto-sync", Toast.LENGTH_SHORT).show();
		}
		
		// BRIGHTNESS
		if (toggle_brightness) {
			prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			brightness = prefs.getInt("brightness", brightness);
			
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
			Toast.makeText(context, "Brightness restored", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(context, DummyActivity.class);
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		
		// RING MODE
		if (toggle_silent || toggle_vibrate) {
			// Silent and vibrate both restore the single ringer mode saved in onEnabled. The
			// field defaults to RINGER_MODE_NORMAL.
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			prefs = context.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
			ringMode = prefs.getInt("ringMode", ringMode);
			am.setRingerMode(ringMode);
			Toast.makeText(context, "Restored ring mode", Toast.LENGTH_SHORT).show();
		}
		// CLOAK CALLER
		if (toggle_callerID) {
			Intent myIntent = new Intent(context, FastCallService.class);
			context.stopService(myIntent);
			Toast.makeText(context, "Stopped adding prefix to outgoing calls", Toast.LENGTH_SHORT).show();
		}
		if (toggle_2Gonly) {
			OpenMobileNetworkSettings(context);
		}
		if (toggle_voice) {
			CallReceiver.StopRecording(context);
		}
		if (toggle_battery) {
			if (sdk > Build.VERSION_CODES.LOLLIPOP) {
				Intent i = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
      	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	    	context.startActivity(i);
			}
			else
				Toast.makeText(context, "ACTION_BATTERY_SAVER_SETTINGS not found, sorry.", Toast.LENGTH_SHORT).show();
		}
		if (toggle_record) {
            TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = tele.getCallState();
            // Recording is stopped only during a call, but the service is stopped either way.
            if(callState != TelephonyManager.CALL_STATE_IDLE){
				CallReceiver.StopRecording(context);
			}
			Intent myIntent = new Intent(context, RecordCallService.class);
			context.stopService(myIntent);
			Toast.makeText(context, "Stopped recording calls", Toast.LENGTH_SHORT).show();
		}

		if (toggle_data) {
			if (sdk > Build.VERSION_CODES.FROYO && sdk < Build.VERSION_CODES.LOLLIPOP) {
				setMobileDataEnabled(context, false);
				Toast.makeText(context, "Mobile Data Disabled", Toast.LENGTH_SHORT).show();
			}
			else {
				OpenMobileNetworkSettings(context);
			}
		}

		if (toggle_gps) {
			Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS  );
  	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	    	context.startActivity(i);
		}		

		// TURN OFF AUTO ROTATE 
		if (toggle_autoRotate) {
			Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
			Toast.makeText(context, "Screen auto-rotate off", Toast.LENGTH_SHORT).show();
		}
	} // TurnOff

	/**
	 * Opens the mobile network screen, with a target that depends on API level. 21+ uses the
	 * Settings data usage activity, 16–20 uses MobileNetworkSettings in the phone app, and lower
	 * levels use the phone app's Settings activity.
	 */
	private void OpenMobileNetworkSettings(Context context) {
		if (sdk > Build.VERSION_CODES.KITKAT_WATCH) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
			context.startActivity(intent);
		}
		else if (sdk > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.MobileNetworkSettings");
			intent.setComponent(cName);
			context.startActivity(intent);
		}
		else {
			Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS); 
			ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.Settings");
			intent.setComponent(cName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
 	 /**
 	  * mute true clears NOTIFICATION_SOUND. mute false writes back "notif" as loaded by
 	  * GetSettings.
 	  */
 	 private void NotifShortcut(Context context, boolean mute) {
 		 
         if (mute) {
             Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, null);
             Toast.makeText(context, "Mute Notifications", Toast.LENGTH_SHORT).show();
         } else {
             Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, notif);
             Toast.makeText(context, "Restored Default Notification Sound", Toast.LENGTH_SHORT).show();
         }
         
 	 }
	 
	 @Override
	 public void onDeleted(Context context, int[] appWidgetIds) {
	       for (int appWidgetId : appWidgetIds) {
	           WidgetPrefs.delete(context, appWidgetId);
	       }
	 }
	 
	   /**
	    * Calls setMobileDataEnabled(boolean) by reflection on the object held in
	    * ConnectivityManager's "mService" field. Only a missing method falls through to the
	    * (String, boolean) form; other failures are just logged, so TurnOn's toast still shows.
	    */
	   private void setMobileDataEnabled(Context context, boolean enabled) {

		   ConnectivityManager conman = null;
		   // Toggle mobile internet connection DATA
		   try {
			conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Class conmanClass = Class.forName(conman.getClass().getName());
			Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
	  		Object iConnectivityManager = iConnectivityManagerField.get(conman);
	  		@SuppressWarnings({ "rawtypes", "unchecked" })
	  		Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
	  		@SuppressWarnings("unchecked")
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
	  		setMobileDataEnabledMethod.setAccessible(true);

	  		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			// Fall back to the (String, boolean) signature
			setMobileDataEnabledWithPackageName(context, enabled);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		 
	  	}
	  
	   /**
	    * Same lookup for the two-argument form. Every failure is only logged.
	    */
	   private void setMobileDataEnabledWithPackageName(Context context, boolean enabled) {

		   ConnectivityManager conman = null;
		   // Toggle mobile internet connection DATA
		   try {

			conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Class conmanClass = Class.forName(conman.getClass().getName());
			Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
	  		Object iConnectivityManager = iConnectivityManagerField.get(conman);
	  		@SuppressWarnings({ "rawtypes", "unchecked" })
	  		Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Class[] cArg = new Class[2];
			cArg[0] = String.class;
			cArg[1] = Boolean.TYPE;
			@SuppressWarnings("unchecked")
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", cArg);
			Object[] pArg = new Object[2];
			// The caller's package name is the first argument.
			pArg[0] = context.getPackageName();
			pArg[1] = enabled;
	  		setMobileDataEnabledMethod.setAccessible(true);

	  		setMobileDataEnabledMethod.invoke(iConnectivityManager, pArg);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	  	}

}
