// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;

public class OutlinePinMapView extends ContentOutlinePage {
	private final PinCfgGLSPDiagramEditor editor;
	private boolean linkWithEditor;

	public OutlinePinMapView(PinCfgGLSPDiagramEditor editor) {
		this.editor = editor;
	}

	public void setLinkWithEditor(boolean linkWithEditor) {
		this.linkWithEditor = linkWithEditor;
	}
}
