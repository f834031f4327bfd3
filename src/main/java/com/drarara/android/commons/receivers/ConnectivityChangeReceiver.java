/*
 * Turns connectivity broadcasts into a connectivity_change request for BackendService that carries
 * whether Wi-Fi is connected.
 */
package com.drarara.android.commons.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;

import com.drarara.android.commons.backend.BackendService;

import java.util.logging.Logger;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	private static final Logger logger = Logger.getLogger(ConnectivityChangeReceiver.class.getName());
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		// A null intent, or one without extras, sends nothing.
		if (extras != null) {
			Boolean isWifiConnected = false;
			
			// Both the current network and the other network are checked. Wi-Fi counts as
			// connected if either entry is a Wi-Fi network in the CONNECTED state, and a null
			// entry is skipped.
			NetworkInfo[] networkInfos = {
					(NetworkInfo) extras.get( ConnectivityManager.EXTRA_NETWORK_INFO),
					(NetworkInfo) extras.get( ConnectivityManager.EXTRA_OTHER_NETWORK_INFO)
			};
			
			for (NetworkInfo tmpInfo : networkInfos) {
				if (tmpInfo != null && tmpInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (tmpInfo.getState() != null && tmpInfo.getState().equals(State.CONNECTED)) {
						isWifiConnected = true;
					}
				}
			}
			
			logger.info("Wifi Connectivity Change: Wifi = " + isWifiConnected);
			
			Intent serviceIntent = new Intent(context, BackendService.class);
			serviceIntent.setAction("connectivity_change");
			serviceIntent.putExtra( "wifi", isWifiConnected);
			
			// The service gets a request for every broadcast that has extras, whether or not the
			// Wi-Fi state changed.
			context.startService(serviceIntent);
		}
	}

}
