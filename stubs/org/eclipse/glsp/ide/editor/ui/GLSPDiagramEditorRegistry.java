// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the open diagrams by client id.
package org.eclipse.glsp.ide.editor.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class GLSPDiagramEditorRegistry {
	private final Map<String, GLSPDiagramComposite> editors = new ConcurrentHashMap<>();

	/** The open diagram of this client id. */
	public Optional<GLSPDiagramComposite> getGLSPEditor(final String clientId) {
		return Optional.ofNullable(editors.get(clientId));
	}

	void register(final GLSPDiagramComposite composite) {
		editors.put(composite.getClientId(), composite);
	}

	void unregister(final GLSPDiagramComposite composite) {
		editors.remove(composite.getClientId());
	}
}
