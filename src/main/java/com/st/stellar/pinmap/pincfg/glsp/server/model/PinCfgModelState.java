// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.server.model;

import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.emf.EMFModelState;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;

public class PinCfgModelState extends EMFModelState {
	public PinConfiguration getPinConfiguration() {
		return null;
	}

	public Optional<GModelElement> getModelElement(EObject eObject) {
		return Optional.empty();
	}
}
