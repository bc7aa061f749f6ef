// SKELETON: to be written
package org.eclipse.glsp.server.emf;

import org.eclipse.glsp.server.model.DefaultGModelState;

public class EMFModelState extends DefaultGModelState {
	@Override
	public EMFModelIndex getIndex() {
		return null;
	}
}
