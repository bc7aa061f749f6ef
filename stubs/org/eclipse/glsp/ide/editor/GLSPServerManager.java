// SKELETON: to be written
package org.eclipse.glsp.ide.editor;

import java.net.URL;

import org.eclipse.glsp.server.di.ServerModule;

public abstract class GLSPServerManager {
	public abstract ServerModule configureServerModule();

	public abstract URL getResourceURL();

	public abstract String getGlspId();
}
