package com.st.stellar.pinmap.testsupport;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.ActionDispatcher;
import org.eclipse.glsp.server.features.core.model.RequestModelAction;
import org.eclipse.glsp.server.features.core.model.SetModelAction;
import org.eclipse.glsp.server.features.core.model.UpdateModelAction;
import org.eclipse.glsp.server.protocol.DefaultGLSPServer;
import org.eclipse.glsp.server.protocol.DisposeClientSessionParameters;
import org.eclipse.glsp.server.protocol.GLSPServer;
import org.eclipse.glsp.server.protocol.InitializeClientSessionParameters;
import org.eclipse.glsp.server.protocol.InitializeParameters;
import org.eclipse.glsp.server.session.ClientSessionManager;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgServerManager;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;

/**
 * A client session of the real "pincfg" GLSP server, in this process as in the IDE: the server
 * from PinCfgServerManager, one session whose model is the given .pincfg file, and the actions the
 * server sends to the client collected in order. Actions are dispatched as the editor's diagram
 * does, through the session's ActionDispatcher, and waited for.
 */
public final class PinCfgSession implements AutoCloseable {

	public static final String CLIENT_ID = "test-client";

	/** The action kinds the client handles (the diagram's renderer). */
	public static final List<String> CLIENT_ACTION_KINDS = List.of("setModel", "updateModel", "setDirtyState",
			"center", "fit", "elementSelected", "status", "message", "requestBounds");

	private final GLSPServer server;
	private final Injector injector;
	/**
	 * The server adds actions from its own threads while a test reads them, so the list has to be
	 * thread-safe.
	 */
	private final List<Action> received = new CopyOnWriteArrayList<>();

	/** Opens a session on the file and loads its model (a RequestModelAction with its "sourceUri"). */
	public PinCfgSession(Path pincfg) throws Exception {
		// The server module comes from the same manager the IDE uses, so the bindings under test
		// are the real ones.
		Injector serverInjector = Guice.createInjector(new PinCfgServerManager().configureServerModule());
		server = serverInjector.getInstance(GLSPServer.class);
		// The sink is connected before initializing, so no action the server sends is lost.
		server.connect(message -> received.add(message.getAction()));
		InitializeParameters init = new InitializeParameters();
		init.setApplicationId("test");
		init.setProtocolVersion(DefaultGLSPServer.PROTOCOL_VERSION);
		// Initialization must be complete before a client session can be opened on the server.
		server.initialize(init).get();
		// The server forwards actions of these kinds to the client, so only these kinds end up in
		// received.
		server.initializeClientSession(new InitializeClientSessionParameters(CLIENT_ID, "pincfg", CLIENT_ACTION_KINDS))
				.get();
		// Model state and dispatcher live in the session's own injector, not in the server's.
		injector = serverInjector.getInstance(ClientSessionManager.class).getSession(CLIENT_ID).get().getInjector();
		// The constructor waits on this dispatch, so the model is loaded and the first graph has
		// been sent when it returns.
		dispatch(new RequestModelAction(Map.of("sourceUri", pincfg.toUri().toString(), "diagramType", "pincfg")));
	}

	public Injector getInjector() {
		return injector;
	}

	public PinCfgModelState getModelState() {
		return injector.getInstance(PinCfgModelState.class);
	}

	public ActionDispatcher getActionDispatcher() {
		return injector.getInstance(ActionDispatcher.class);
	}

	/** Dispatches the action and waits (10 s at most) until it and its responses are handled. */
	public void dispatch(Action action) throws Exception {
		// A stuck action throws TimeoutException after 10 seconds instead of hanging the test.
		getActionDispatcher().dispatch(action).get(10, TimeUnit.SECONDS);
	}

	/** The actions the server sent to the client, oldest first. */
	public List<Action> getReceived() {
		// The live list rather than a copy: actions sent later appear in it.
		return received;
	}

	public <A extends Action> List<A> getReceived(Class<A> type) {
		return received.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	/** The graph of the last SetModelAction or UpdateModelAction the client received. */
	public GModelRoot getClientRoot() {
		// Searched newest first; null when no graph has been sent yet.
		for (int i = received.size() - 1; i >= 0; i--) {
			Action action = received.get(i);
			if (action instanceof SetModelAction) {
				return ((SetModelAction) action).getNewRoot();
			}
			if (action instanceof UpdateModelAction) {
				return ((UpdateModelAction) action).getNewRoot();
			}
		}
		return null;
	}

	@Override
	public void close() throws Exception {
		DisposeClientSessionParameters dispose = new DisposeClientSessionParameters();
		dispose.setClientSessionId(CLIENT_ID);
		// Waits until the session is disposed before shutting the server down.
		server.disposeClientSession(dispose).get();
		server.shutdown();
	}
}
