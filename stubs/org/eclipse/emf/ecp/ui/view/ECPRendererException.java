// SKELETON: to be written
package org.eclipse.emf.ecp.ui.view;

public class ECPRendererException extends Exception {
	private static final long serialVersionUID = 1L;

	public ECPRendererException(String message) {
		super(message);
	}
}
