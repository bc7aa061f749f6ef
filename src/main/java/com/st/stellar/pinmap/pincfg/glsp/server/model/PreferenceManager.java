// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.server.model;

public final class PreferenceManager {
	private PreferenceManager() {
	}

	public static String getPreference(String key, String defaultValue) {
		return defaultValue;
	}
}
