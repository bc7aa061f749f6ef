// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the integration's shared state (open diagrams, server managers).
package org.eclipse.glsp.ide.editor.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.glsp.ide.editor.GLSPServerManager;

public class GLSPIdeEditorPlugin {
	/** The extension point of the server managers, declared in the bundle's plugin.xml. */
	public static final String SERVER_MANAGER_EXTENSION_POINT = "com.st.stellar.pinmap.pincfg.glsp.editor.glspServerManager";

	/**
	 * A plain singleton, not a bundle activator like GLSP's plugin, so it is never started or
	 * stopped.
	 */
	private static final GLSPIdeEditorPlugin INSTANCE = new GLSPIdeEditorPlugin();
	private final GLSPDiagramEditorRegistry registry = new GLSPDiagramEditorRegistry();
	private final Map<String, GLSPServerManager> serverManagers = new ConcurrentHashMap<>();

	public static GLSPIdeEditorPlugin getDefault() {
		return INSTANCE;
	}

	public GLSPDiagramEditorRegistry getGLSPEditorRegistry() {
		return registry;
	}

	/**
	 * The server manager registered for the editor id (one instance per editor id, so all
	 * editors of that id share its server), or null when none is registered.
	 */
	public synchronized GLSPServerManager getServerManager(final String editorId) {
		GLSPServerManager manager = serverManagers.get(editorId);
		if (manager == null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(SERVER_MANAGER_EXTENSION_POINT)) {
				if (editorId.equals(element.getAttribute("editorId"))) {
					try {
						manager = (GLSPServerManager) element.createExecutableExtension("class");
					} catch (CoreException e) {
						throw new IllegalStateException("Cannot create the GLSP server manager of " + editorId, e);
					}
					serverManagers.put(editorId, manager);
					break;
				}
			}
		}
		return manager;
	}
}
