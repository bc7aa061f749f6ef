// SKELETON: to be written
package org.eclipse.emf.ecp.ui.view.swt;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecp.ui.view.ECPRendererException;
import org.eclipse.swt.widgets.Composite;

public final class ECPSWTViewRenderer {
	public static final ECPSWTViewRenderer INSTANCE = new ECPSWTViewRenderer();

	public void render(Composite parent, EObject eObject) throws ECPRendererException {
	}
}
