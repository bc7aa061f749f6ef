// SKELETON: to be written
package org.eclipse.glsp.ide.editor.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class GLSPDiagramEditorRegistry {
	private final Map<String, GLSPDiagramComposite> editors = new ConcurrentHashMap<>();

	public Optional<GLSPDiagramComposite> getGLSPEditor(final String clientId) {
		return Optional.ofNullable(editors.get(clientId));
	}
}
