// Stand-in for Google Analytics v4 (Play services), shrunk name of HitBuilders.AppViewBuilder:
// builds the field map of a screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {

	/** Builds the hit. */
	public Map<String, String> a() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("type", "screenview");
		return fields;
	}
}
