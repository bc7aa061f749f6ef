// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the server module of a GLSP server that runs inside the IDE.
package org.eclipse.glsp.ide.editor.di;

import org.eclipse.glsp.server.di.ServerModule;

/**
 * The server runs in the IDE's JVM and its client is in-process (see GLSPServerManager), so the
 * GLSP server's own bindings serve as they are.
 */
public class IdeServerModule extends ServerModule {
}
