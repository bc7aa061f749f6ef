// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
