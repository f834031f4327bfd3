/*
 * Stand-in for cling 1.0.5's org.teleal.cling.android.AndroidUpnpServiceImpl: an Android Service
 * that runs a stand-in UpnpService (UpnpServiceImpl) and hands it out through its binder.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;

public class AndroidUpnpServiceImpl extends Service {
	protected UpnpService upnpService;
	protected final Binder binder = new UpnpBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpServiceImpl();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (upnpService != null) {
			upnpService.shutdown();
		}
		super.onDestroy();
	}

	protected class UpnpBinder extends Binder implements AndroidUpnpService {
		@Override
		public UpnpService get() {
			return upnpService;
		}
	}
}
