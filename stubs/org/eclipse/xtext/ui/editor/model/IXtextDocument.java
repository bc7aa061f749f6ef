// Stand-in for Xtext's UI (org.eclipse.xtext.ui.editor.model), which no registry serves for the Xtext 2.42 runtime: the document of an Xtext editor.
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IReadAccess;

/**
 * A text document of a language that also reads as that language's resource ({@link #readOnly}).
 */
public interface IXtextDocument extends IDocument, IReadAccess<XtextResource> {

	/** The file the document was read from for {@code IFile.class}, else null. */
	<T> T getAdapter(Class<T> adapterType);
}
