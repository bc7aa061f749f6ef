// SKELETON: to be written
package org.eclipse.emf.common.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.Diagnostic;

public class MarkerHelper {
	public boolean hasMarkers(Object object) {
		return false;
	}

	public void updateMarkers(Diagnostic diagnostic) throws CoreException {
	}
}
