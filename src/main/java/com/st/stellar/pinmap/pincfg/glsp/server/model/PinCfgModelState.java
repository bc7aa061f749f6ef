package com.st.stellar.pinmap.pincfg.glsp.server.model;

import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.emf.EMFModelState;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;

/**
 * The state of one pin configuration diagram: the configuration loaded from the .pincfg file (with
 * its device and board in the same resource set), the graph drawn from it, and whether the pin menu
 * is open.
 */
public class PinCfgModelState extends EMFModelState {

	/**
	 * Replaced on each load; setting it flushes the command stack, so undo never reaches commands
	 * made on the configuration read before.
	 */
	protected PinConfiguration pinConfiguration;

	protected boolean popupOpen;

	public PinConfiguration getPinConfiguration() {
		return pinConfiguration;
	}

	/** A configuration read anew: the commands done on the one read before no longer apply. */
	public void setPinConfiguration(PinConfiguration pinConfiguration) {
		commandStack.flush();
		this.pinConfiguration = pinConfiguration;
	}

	/** The first element of the current graph whose id stands for the object. */
	public Optional<GModelElement> getModelElement(EObject eObject) {
		// Matched by identity, so an equal copy of the object finds nothing. Every id of the index
		// is walked in order, and an object without an element gives empty.
		return getIndex().allIds().stream() //
				.filter(id -> getIndex().getEObject(id).orElse(null) == eObject) //
				.findFirst() //
				.flatMap(getIndex()::get);
	}

	public void setPopupOpen(boolean popupOpen) {
		this.popupOpen = popupOpen;
	}
}
