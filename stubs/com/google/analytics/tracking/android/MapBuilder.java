// Stand-in for Google Analytics v3 MapBuilder: builds the hit's fields; nothing is sent.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createException(String description, Boolean fatal) {
		MapBuilder b = new MapBuilder();
		b.map.put("exDescription", description);
		b.map.put("exFatal", String.valueOf(fatal));
		return b;
	}

	public Map<String, String> build() {
		return map;
	}
}
