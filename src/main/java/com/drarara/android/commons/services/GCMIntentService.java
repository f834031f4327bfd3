/*
 * Registers the device for Google Cloud Messaging and processes GCM intents. setupGCM checks that
 * Google Play services are usable, then either reports success or starts a GCMRegistrationThread,
 * which registers, sends the id through sendRegistrationIdToServer and stores it in private
 * preferences. onHandleIntent logs error and deleted-messages notices, passes non-empty gcm
 * payloads with their device id to BackendService.executeMessage, and finishes each handled intent
 * through OnAirGCMBroadcastReceiver.completeWakefulIntent.
 */
package com.drarara.android.commons.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.OnAirGCMBroadcastReceiver;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.util.HttpRequestQueue;

import java.util.logging.Logger;

public class GCMIntentService extends IntentService {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String 
	PROPERTY_REG_ID = "registration_id",
	PROPERTY_APP_VERSION = "appVersion",
	PROPERTY_APP_ACCOUNT = "account";

	static final Logger logger = Logger.getLogger(GCMIntentService.class.getName());

	public GCMIntentService() {
		super("OnAir_GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip all processing but still reach completeWakefulIntent below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Message types are the string values returned by gcm.getMessageType(intent). Only "gcm" carries a
			// payload.
			if ("send_error".equals(messageType)) {
				logger.severe("Send error: " + extras.toString());
			} else if ("deleted_messages".equals(messageType)) {
				logger.severe("Deleted messages on server: " + extras.toString());
			} else if ("gcm".equals(messageType)) {
				String message = intent.getStringExtra("onair_msg");
				String deviceIdString = intent.getStringExtra("device_id");
				
				if ( TextUtils.isEmpty(message)) {
					logger.warning("Ignoring empty GCM message!");
					// The intent is completed before this early return too, so every normal exit
					// hands it back.
					OnAirGCMBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}
				
				// deviceId stays null when the extra is missing or not a number.
				Long deviceId = null;
				try {
					deviceId = deviceIdString != null ? Long.parseLong(deviceIdString) : null;
				} catch (NumberFormatException e) {
					logger.warning("Invalid device id in GCM message: " + deviceIdString);
				}
				int msgCount = 0;
				int index = 0;
				// counts the "\r\n"-separated messages after the first one
				while (true) {
					// Searching from index+1 moves past the last match. For "a\r\nb\r\nc" the
					// search finds 1, then 4, then -1, so msgCount is 2. A separator at position 0
					// is not counted, because the first search starts at 1.
					index = message.indexOf("\r\n", index+1);
					if (index <= 0) break;
					msgCount++;
				}
				
				// The count is used only for this log line; the whole string goes to
				// executeMessage without being split.
				logger.info( "Executing " + msgCount + " GCM messages. Total size = " + message.length());
				BackendService.executeMessage( this, message, deviceId);
			}
		}
		// Reached for send errors, deleted messages, other message types and processed payloads
		// alike.
		OnAirGCMBroadcastReceiver.completeWakefulIntent(intent);
	}

// ===========================================================
// Static Methods
// ===========================================================
	
	private static boolean checkGCMSupported( Context context) {
		boolean canDoGCM = false;
		// Only status 0 returns true. A nonzero status is logged as a warning when isUserRecoverableError accepts it
		// and it is not 9, otherwise as severe.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (status != 0) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status) && status != 9) {
				logger.warning("Google Play Services not installed/updated...");
			} else {
				logger.severe("Device does not support GCM!");
			}
			canDoGCM = false;
		} else {
			canDoGCM = true;
		}
		
		return canDoGCM;
	}

	private static String getRegistrationId(Context context, String accountName) {
		return "";
	}

	private static SharedPreferences getGCMPreferences( Context context) {
		// The preferences live in a private file named after the class's simple name.
		return context.getSharedPreferences(
				GCMIntentService.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	private static int getAppVersion( Context context) {
		try {
			// The versionCode is stored together with the id; if the app's own package is not
			// found, the error becomes an unchecked RuntimeException.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	static void storeRegistrationId(Context context, String regId, String accountName) {
		final SharedPreferences prefs = getGCMPreferences(context);
		final int appVersion = getAppVersion(context);
		logger.info("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putString(PROPERTY_APP_ACCOUNT, accountName);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, so the values are stored by the time this returns.
		editor.commit();
	}

// ===========================================================
// Setup Methods
// ===========================================================
	
	public static void setupGCM( final Context context, final Long deviceId, final String accountName, final ResultCallback<Boolean> callback) {
		if (checkGCMSupported(context)) {
			String regid = getRegistrationId( context, accountName);

			// A null or empty id starts registration on a new thread, which reports through
			// callback later; a stored id reports true at once.
			if ( regid == null || regid.length() == 0) {
				(new GCMRegistrationThread( context, deviceId, callback, accountName) ).start();
			} else {
				callback.callFinished(true);
			}
		} else {
			logger.warning("No valid Google Play Services APK found.");
			// Without usable Play services, the callback gets false synchronously.
			callback.callFinished( false);
		}
	}

	static void sendRegistrationIdToServer( final String regid, Long deviceId, final ResultCallback<Boolean> callback, int retryCount) {
		// The body is an empty string, and the callback carries retryCount, so each failed send
		// can schedule the next attempt.
		HttpRequestQueue.getInstance(false).enqueuePutWithBody( RequestBuilder.setGcmInfoRequest( deviceId, regid), "", new GCMRegistrationCallback( callback, retryCount, regid, deviceId) );
	}

	public static void logout( Context context, String accountName) {
		// Logging out overwrites the stored id with an empty one and keeps the account and the
		// current app version.
		storeRegistrationId( context, "", accountName);
	}

}
