package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most a given number of entries: adding one more drops the entry that was
 * used least recently (read or written).
 */
public class StellarObjectCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final int maxEntries;

	public StellarObjectCache(int maxEntries) {
		// Access order, so that a read moves the entry to the most recently used end.
		super(16, 0.75f, true);
		this.maxEntries = maxEntries;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insertion. With maxEntries 2, adding a third key drops the least
		// recently used one, and with 0 nothing is kept. Because a get reorders the entries, reads
		// also change the map.
		return size() > maxEntries;
	}
}
