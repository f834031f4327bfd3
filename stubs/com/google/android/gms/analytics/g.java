// Stand-in for Google Analytics v4 (Play services), shrunk name of HitBuilders.EventBuilder:
// builds the field map of an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {

	private final Map<String, String> fields = new HashMap<String, String>();

	public g() {
		fields.put("type", "event");
	}

	/** Category. */
	public g a(String category) {
		fields.put("category", category);
		return this;
	}

	/** Action. */
	public g b(String action) {
		fields.put("action", action);
		return this;
	}

	/** Label. */
	public g c(String label) {
		fields.put("label", label);
		return this;
	}

	/** Value. */
	public g a(long value) {
		fields.put("value", Long.toString(value));
		return this;
	}

	/** Builds the hit. */
	public Map<String, String> a() {
		return new HashMap<String, String>(fields);
	}
}
