// Stand-in for Google Analytics v4 (Play services): HitBuilders. AppViewBuilder builds the field
// map of a screen-view hit, EventBuilder the field map of an event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		/** Builds the hit. */
		public Map<String, String> build() {
			Map<String, String> fields = new HashMap<String, String>();
			fields.put("type", "screenview");
			return fields;
		}
	}

	public static class EventBuilder {

		private final Map<String, String> fields = new HashMap<String, String>();

		public EventBuilder() {
			fields.put("type", "event");
		}

		/** Category. */
		public EventBuilder setCategory(String category) {
			fields.put("category", category);
			return this;
		}

		/** Action. */
		public EventBuilder setAction(String action) {
			fields.put("action", action);
			return this;
		}

		/** Label. */
		public EventBuilder setLabel(String label) {
			fields.put("label", label);
			return this;
		}

		/** Value. */
		public EventBuilder setValue(long value) {
			fields.put("value", Long.toString(value));
			return this;
		}

		/** Builds the hit. */
		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}
}
