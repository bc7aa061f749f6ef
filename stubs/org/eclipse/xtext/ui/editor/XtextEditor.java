// SKELETON: to be written
package org.eclipse.xtext.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

public class XtextEditor extends TextEditor {
	public IXtextDocument getDocument() {
		return null;
	}
}
