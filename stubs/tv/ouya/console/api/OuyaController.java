// Stand-in for the OUYA console API: OuyaController (init). This host has no OUYA
// controller service; the buttons arrive as plain key events.
package tv.ouya.console.api;

import android.content.Context;
import android.util.Log;

public class OuyaController {

	private static Context context;

	/** Sets up controller handling for the application. */
	public static synchronized void init(Context ctx) {
		if (context == null) {
			context = ctx.getApplicationContext();
			Log.i("OuyaController", "No OUYA controller service on this host; using key events");
		}
	}
}
