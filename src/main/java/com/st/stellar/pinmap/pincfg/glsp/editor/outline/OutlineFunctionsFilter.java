/*
 * Viewer filter whose `select` accepts every element, so adding it to the outline hides nothing;
 * it keeps a reference to the editor it was created for.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;
import com.st.stellar.pinmap.pinmapDsl.Pin;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OutlineFunctionsFilter extends ViewerFilter {

	private PinCfgGLSPDiagramEditor editor;

	public OutlineFunctionsFilter(PinCfgGLSPDiagramEditor editor) {
		this.editor = editor;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return true;
	}

	private boolean validPin(Pin pin) {
		return true;
	}

}
