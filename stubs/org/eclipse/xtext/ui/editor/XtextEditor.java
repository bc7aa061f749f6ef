// Stand-in for Xtext's UI (org.eclipse.xtext.ui.editor), which no registry serves for the Xtext 2.42 runtime: the base class of a language's text editor.
package org.eclipse.xtext.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocument;

import com.google.inject.Injector;

/**
 * A text editor of a workspace file of a language: the text is edited, saved to the file, and
 * read as the language's resource through {@link #getDocument()}. No colouring, no content assist.
 */
public class XtextEditor extends TextEditor {

	/**
	 * @param injector the injector of the editor's language
	 */
	public XtextEditor(Injector injector) {
		setDocumentProvider(new FileDocumentProvider() {
			@Override
			protected IDocument createEmptyDocument() {
				return new XtextDocument(injector);
			}

			@Override
			protected void setupDocument(Object element, IDocument document) {
				if (element instanceof IFileEditorInput && document instanceof XtextDocument) {
					((XtextDocument) document).setFile(((IFileEditorInput) element).getFile());
				}
			}
		});
	}

	public IXtextDocument getDocument() {
		return (IXtextDocument) getDocumentProvider().getDocument(getEditorInput());
	}
}
