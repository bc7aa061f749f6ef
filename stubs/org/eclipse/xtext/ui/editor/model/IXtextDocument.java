// SKELETON: to be written
package org.eclipse.xtext.ui.editor.model;

import org.eclipse.jface.text.IDocument;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IReadAccess;

public interface IXtextDocument extends IDocument, IReadAccess<XtextResource> {
	<T> T getAdapter(Class<T> adapterType);
}
