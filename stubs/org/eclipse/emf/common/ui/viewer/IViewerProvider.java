// Stand-in for EMF's common UI (org.eclipse.emf.common.ui.viewer), which no registry serves: a part that shows its content in a viewer.
package org.eclipse.emf.common.ui.viewer;

import org.eclipse.jface.viewers.Viewer;

public interface IViewerProvider {
	Viewer getViewer();
}
