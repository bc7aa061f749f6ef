package com.st.stellar.pinmap.helpers;

/**
 * Two values handed on together, for example a pad and the function it is assigned to.
 */
public class Pair<K, V> {
	/**
	 * The fields are final, but the values they hold may still change. Either value may be null.
	 */
	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
