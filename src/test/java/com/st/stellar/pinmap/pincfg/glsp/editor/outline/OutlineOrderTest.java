/*
 * Checks NaturalOrderComparator and StellarObjectCache. For example, "pa2" sorts before "pa10"
 * because 2 is less than 10, and "pa" sorts before "pa2". With a capacity of 2, reading "a" leaves
 * "b" least recently used, so adding "c" drops "b".
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OutlineOrderTest {

	@Test
	void numbersInNamesCompareByValue() {
		List<String> names = new ArrayList<>(List.of("pa10", "pb1", "pa2", "pa", "pa2b", "p9"));
		names.sort(new NaturalOrderComparator());
		assertEquals(List.of("p9", "pa", "pa2", "pa2b", "pa10", "pb1"), names);
	}

	@Test
	void cacheDropsTheLeastRecentlyUsed() {
		Map<String, Integer> cache = new StellarObjectCache<>(2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.get("a");
		cache.put("c", 3);
		assertEquals(List.of("a", "c"), List.copyOf(cache.keySet()));
	}
}
