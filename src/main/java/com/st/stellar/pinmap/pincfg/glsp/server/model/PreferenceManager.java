package com.st.stellar.pinmap.pincfg.glsp.server.model;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

import com.st.stellar.pinmap.pincfg.glsp.editor.Activator;

/**
 * Reads the plug-in's preferences (the store of its instance scope). Outside a running platform,
 * where the plug-in has not started, every key has its default.
 */
public final class PreferenceManager {
	private PreferenceManager() {
	}

	public static String getPreference(String key, String defaultValue) {
		Activator plugin = Activator.getDefault();
		if (plugin == null || !Platform.isRunning()) {
			return defaultValue;
		}
		IPreferenceStore store = plugin.getPreferenceStore();
		// A key the store holds is returned as stored, even when empty. Only an absent key gives
		// the default.
		return store.contains(key) ? store.getString(key) : defaultValue;
	}
}
