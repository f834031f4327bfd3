/*
 * Forwards widget update requests to BackendService as an ACTION_APPWIDGET_UPDATE intent.
 */
package com.drarara.android.commons.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.drarara.android.commons.backend.BackendService;

public class PlayerWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context.getApplicationContext(), BackendService.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Only the first id in appWidgetIds is sent, under widget_id; the remaining ids are not
		// passed on.
		intent.putExtra("widget_id", appWidgetIds[0]);
		context.startService(intent);
	}
	
}
