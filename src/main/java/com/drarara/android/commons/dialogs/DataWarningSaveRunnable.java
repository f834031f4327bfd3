/*
 * Records on a worker thread that the data warning was accepted, by setting the "data_warning"
 * device flag and then persisting the device data.
 */
package com.drarara.android.commons.dialogs;

import com.drarara.util.LocalDataStorage;

	final class DataWarningSaveRunnable implements Runnable {
		final DataWarningOkListener listener;
		
		DataWarningSaveRunnable(DataWarningOkListener listener) {
			this.listener = listener;
		}
		@Override
		public final void run() {
			LocalDataStorage ds = listener.activity.getBackendService().getLocalData();
			ds.getDeviceData().setFlag("data_warning");
			ds.persistDeviceData();
		}		
	}
