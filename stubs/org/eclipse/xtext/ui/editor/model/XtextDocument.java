// Stand-in for Xtext's UI (org.eclipse.xtext.ui.editor.model), which no registry serves for the Xtext 2.42 runtime: the document of an Xtext editor.
package org.eclipse.xtext.ui.editor.model;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.jface.text.Document;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.resource.XtextResourceSet;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;

import com.google.inject.Injector;

/**
 * The text of a workspace file of a language. Each read parses the current text anew, under the
 * file's platform URI, so the file's imports (device, board) resolve beside it.
 */
public class XtextDocument extends Document implements IXtextDocument {

	private final Injector injector;
	private IFile file;

	/**
	 * @param injector the language's injector, whose resource set parses the text
	 */
	public XtextDocument(Injector injector) {
		this.injector = injector;
	}

	/** Set by the editor's document provider once it knows the file the text comes from. */
	public void setFile(IFile file) {
		this.file = file;
	}

	@Override
	public <T> T readOnly(IUnitOfWork<T, XtextResource> work) {
		// Unlike Xtext, which reuses the document's resource, each read here gets a new resource
		// set and new objects.
		XtextResourceSet resourceSet = injector.getInstance(XtextResourceSet.class);
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		XtextResource resource = (XtextResource) resourceSet.createResource(uri);
		try {
			resource.load(new ByteArrayInputStream(get().getBytes(StandardCharsets.UTF_8)),
					Map.of(XtextResource.OPTION_ENCODING, StandardCharsets.UTF_8.name()));
			return work.exec(resource);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		return adapterType.isInstance(file) ? adapterType.cast(file) : null;
	}
}
