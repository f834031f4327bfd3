/*
 * Registers the device for Amazon Device Messaging and passes incoming ADM messages to
 * BackendService. setupADM stores the result callback, the device id and the Fire TV flag in
 * static fields, then either reports a known registration id to the server or starts registration.
 * The later onRegistered or onRegistrationError calls, and the outcome of the server request,
 * report through that same static callback.
 */
package com.drarara.android.commons.services;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.logging.LogFormatter;
import com.drarara.util.HttpCallback;
import com.drarara.util.HttpRequestQueue;

import java.io.IOException;
import java.util.logging.Logger;

public class ADMIntentService extends ADMMessageHandlerBase {

	static final Logger logger = Logger.getLogger(ADMIntentService.class.getName());

	/**
	 * Static because setupADM runs outside any service instance, while registration results arrive
	 * later in the handler; setupADM must run before those callbacks.
	 */
	static ResultCallback<Boolean> registrationCB;
	private static Long deviceId;
	private static boolean isAmazonFireTV;

	public ADMIntentService() { super(ADMIntentService.class.getName()); }
	public ADMIntentService(String className) { super(className); }

	public static void setupADM(Context context, Long deviceId, ResultCallback<Boolean> callback) {
		ADMIntentService.registrationCB = callback;
		ADMIntentService.deviceId = deviceId;
		// True only when the package name ends with the Fire TV package string; a null context
		// gives false.
		ADMIntentService.isAmazonFireTV = context != null && 
				context.getPackageName() != null &&
				context.getPackageName().endsWith("com.drarara.android.tv.firetv");
		boolean hasADMClazz = false;
		// Probing for the class by name first means a device without the ADM library gets false,
		// instead of a class-loading error at new ADM.
		try {
			Class.forName("com.amazon.device.messaging.ADM");
			hasADMClazz = true; 
		} catch (ClassNotFoundException e) { }
		if (!hasADMClazz) {
			callback.callFinished(false);
			return;
		}

		try {
			ADM adm = new ADM(context);
			if (!adm.isSupported()) {
				callback.callFinished(false);
				return;
			}
			String registrationId = adm.getRegistrationId();
			if (registrationId == null) {
				adm.startRegister(); //Do NOT call CB here.
			} else {
				registerIdWithServer(registrationId);
				callback.callFinished(true);
			}
		} catch (RuntimeException e) {
			LogFormatter.logSevere(logger, e, "ADM not supported? " + e.getMessage());
			callback.callFinished(false);
		}
	}

	private static void registerIdWithServer(String registrationId) {
		// Uses the static deviceId and isAmazonFireTV set by setupADM, and reports to
		// registrationCB only if one was set.
		HttpRequestQueue.getInstance(false).enqueuePutWithBody( RequestBuilder.setAdmInfoRequest(deviceId, registrationId, isAmazonFireTV), 
				null, 
				new HttpCallback() {
			@Override public final void success( String response) {
				logger.info("ADM info successfully transmitted to server.");
				if ( registrationCB != null) registrationCB.callFinished(true);
			}
			@Override public final void error( IOException e) {
				logger.severe("Unable to transmit reg id to server! Assuming ADM not working...");
				if (registrationCB != null) registrationCB.callFinished(false);
			}
		});
	}

	@Override
	protected void onRegistered(String newRegistrationId) {
		registerIdWithServer(newRegistrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) { }

	@Override
	protected void onRegistrationError(String errorId) {
		logger.warning("Unable to register ADM! considering unavailable. " + errorId);
		if (ADMIntentService.registrationCB != null) ADMIntentService.registrationCB.callFinished(false);
	}

	@Override
	protected void onMessage(Intent intent) {
		// A missing or non-numeric device_id is passed on as null.
		BackendService.executeMessage( this, intent.getStringExtra("onair_msg"), parseDeviceId(intent.getStringExtra("device_id")));
	}

	private static Long parseDeviceId(String value) {
		if (value == null) return null;
		try {
			// For example, "42" gives 42, while "abc" logs a warning and gives null.
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			logger.warning("Invalid device id in ADM message: " + value);
			return null;
		}
	}

}
