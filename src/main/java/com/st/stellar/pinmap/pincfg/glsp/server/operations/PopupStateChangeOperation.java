// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import org.eclipse.glsp.server.operations.Operation;

public class PopupStateChangeOperation extends Operation {
	public static final String KIND = "popupStateChange";

	public PopupStateChangeOperation(boolean open) {
		super(KIND);
	}
}
