// Stand-in for EMF Forms (org.eclipse.emf.ecp.ui.view), which no registry serves: the failure of a rendering.
package org.eclipse.emf.ecp.ui.view;

public class ECPRendererException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECPRendererException(String message) {
		super(message);
	}
}
