// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the manager that runs a GLSP server in-process for the diagram editors of its GLSP id.
package org.eclipse.glsp.ide.editor;

import java.net.URL;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramComposite;
import org.eclipse.glsp.ide.editor.ui.GLSPIdeEditorPlugin;
import org.eclipse.glsp.server.actions.ActionMessage;
import org.eclipse.glsp.server.di.ServerModule;
import org.eclipse.glsp.server.protocol.DefaultGLSPServer;
import org.eclipse.glsp.server.protocol.GLSPClient;
import org.eclipse.glsp.server.protocol.GLSPServer;
import org.eclipse.glsp.server.protocol.InitializeParameters;
import org.eclipse.glsp.server.session.ClientSession;
import org.eclipse.glsp.server.session.ClientSessionManager;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Registered in plugin.xml (extension point glspServerManager) for the editor id it serves. The
 * first editor that opens starts the server built from {@link #configureServerModule()}; every
 * editor then opens a client session on it. The server's client is in-process: each action the
 * server sends to a client goes to the open composite of that client id.
 */
public abstract class GLSPServerManager {

	static Logger LOGGER = LogManager.getLogger(GLSPServerManager.class);

	private Injector serverInjector;
	private GLSPServer server;

	public abstract ServerModule configureServerModule();

	/** The folder of the page the diagram's Browser shows. */
	public abstract URL getResourceURL();

	/** The diagram type of the server's diagram module. */
	public abstract String getGlspId();

	/**
	 * Starts the server on the first call: builds it from the server module, connects the
	 * in-process client and initializes it.
	 */
	public synchronized GLSPServer getServer() {
		if (server == null) {
			serverInjector = Guice.createInjector(configureServerModule());
			server = serverInjector.getInstance(GLSPServer.class);
			// The client is this manager's own method, called in-process; GLSP's server manager
			// instead launches a websocket server that the diagram page connects to.
			GLSPClient client = this::toComposite;
			server.connect(client);
			InitializeParameters params = new InitializeParameters();
			params.setApplicationId(getClass().getName());
			params.setProtocolVersion(DefaultGLSPServer.PROTOCOL_VERSION);
			server.initialize(params).join();
			LOGGER.info("GLSP server started for '" + getGlspId() + "'");
		}
		return server;
	}

	/** The client session the server opened for this client id. */
	public Optional<ClientSession> getSession(final String clientId) {
		return serverInjector.getInstance(ClientSessionManager.class).getSession(clientId);
	}

	/**
	 * Runs on the server's dispatcher thread: hands the action to the composite of the message's
	 * client id, if it is still open.
	 */
	private void toComposite(final ActionMessage message) {
		Optional<GLSPDiagramComposite> composite = GLSPIdeEditorPlugin.getDefault().getGLSPEditorRegistry()
				.getGLSPEditor(message.getClientId());
		if (composite.isPresent()) {
			composite.get().process(message.getAction());
		} else {
			LOGGER.debug("No open diagram for client " + message.getClientId() + ": " + message.getAction().getKind());
		}
	}
}
