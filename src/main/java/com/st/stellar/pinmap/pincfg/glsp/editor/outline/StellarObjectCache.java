// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import java.util.LinkedHashMap;

public class StellarObjectCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final int maxEntries;

	public StellarObjectCache(int maxEntries) {
		this.maxEntries = maxEntries;
	}
}
