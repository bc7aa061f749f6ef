package com.st.stellar.pinmap.pincfg.glsp.server.operations;

import org.eclipse.glsp.server.operations.Operation;

/** Tells the server that the pin menu opened or closed. */
public class PopupStateChangeOperation extends Operation {
	public static final String KIND = "popupStateChange";

	private boolean open;

	/**
	 * Made without an argument, the operation says the menu closed.
	 */
	public PopupStateChangeOperation() {
		super(KIND);
	}

	public PopupStateChangeOperation(boolean open) {
		super(KIND);
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}
}
