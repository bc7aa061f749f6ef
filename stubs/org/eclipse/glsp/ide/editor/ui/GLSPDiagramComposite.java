// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the client side of a diagram's GLSP session, drawing the graph as plain HTML in an SWT Browser.
package org.eclipse.glsp.ide.editor.ui;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.glsp.graph.GBoundsAware;
import org.eclipse.glsp.graph.GCompartment;
import org.eclipse.glsp.graph.GDimension;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GPoint;
import org.eclipse.glsp.graph.GPort;
import org.eclipse.glsp.ide.editor.GLSPServerManager;
import org.eclipse.glsp.ide.editor.utils.UIUtil;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.actions.FitToScreenAction;
import org.eclipse.glsp.server.actions.MessageAction;
import org.eclipse.glsp.server.actions.SelectAction;
import org.eclipse.glsp.server.actions.SetDirtyStateAction;
import org.eclipse.glsp.server.actions.StatusAction;
import org.eclipse.glsp.server.features.core.model.RequestModelAction;
import org.eclipse.glsp.server.features.core.model.SetModelAction;
import org.eclipse.glsp.server.features.core.model.UpdateModelAction;
import org.eclipse.glsp.server.features.undoredo.RedoAction;
import org.eclipse.glsp.server.features.undoredo.UndoAction;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.glsp.server.protocol.DisposeClientSessionParameters;
import org.eclipse.glsp.server.protocol.InitializeClientSessionParameters;
import org.eclipse.glsp.server.session.ClientSession;
import org.eclipse.glsp.server.utils.ClientOptionsUtil;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.ActionFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Injector;

/**
 * One open diagram: its client session on the server of the editor's GLSP server manager, and
 * the Browser that draws the session's graph. The server sends the client the actions of
 * {@link #CLIENT_ACTION_KINDS}; the graph is redrawn on each model, a click in the drawing selects
 * the element under the mouse ({@link #updateSelection(SelectAction)}).
 */
public class GLSPDiagramComposite implements ISelectionProvider {

	static Logger LOGGER = LogManager.getLogger(GLSPDiagramComposite.class);

	/** The action kinds this client handles; the server forwards them to it. */
	public static final List<String> CLIENT_ACTION_KINDS = List.of(SetModelAction.KIND, UpdateModelAction.KIND,
			SetDirtyStateAction.KIND, CenterAction.KIND, FitToScreenAction.KIND, MessageAction.KIND, StatusAction.KIND);

	/** Told of each selection made in the drawing (the editor). */
	protected ISelectionChangedListener selectionListener;

	private final String editorId;
	private final String clientId = UUID.randomUUID().toString();
	private final CompletableFuture<Void> modelInitialized = new CompletableFuture<>();
	private final Map<String, IAction> globalActions = new HashMap<>();
	private final List<String> pendingScripts = new ArrayList<>();
	private final Gson gson = new Gson();
	private GLSPServerManager serverManager;
	private ClientSession session;
	private Browser browser;
	private boolean pageLoaded;
	private ISelection selection = StructuredSelection.EMPTY;

	/** The editor whose dirty state follows the server. */
	GLSPDiagramEditor part;

	public GLSPDiagramComposite(final String editorId) {
		this.editorId = editorId;
		globalActions.put(ActionFactory.UNDO.getId(), new org.eclipse.jface.action.Action("&Undo") {
			@Override
			public void run() {
				dispatch(new UndoAction());
			}
		});
		globalActions.put(ActionFactory.REDO.getId(), new org.eclipse.jface.action.Action("&Redo") {
			@Override
			public void run() {
				dispatch(new RedoAction());
			}
		});
		globalActions.put(ActionFactory.SELECT_ALL.getId(), new org.eclipse.jface.action.Action("Select &All") {
			@Override
			public void run() {
				getModelState().thenAccept(state -> {
					List<String> ids = new ArrayList<>(state.getIndex().allIds());
					ids.remove(state.getRoot().getId());
					updateSelection(new SelectAction(ids, true));
				});
			}
		});
	}

	/**
	 * Creates the Browser showing the page of the editor's server manager (index.html in its
	 * resource folder). The page calls back glspSelect(id) when an element is clicked, and
	 * glspSelect() when the empty drawing is.
	 */
	void createControl(final Composite parent) {
		serverManager = GLSPIdeEditorPlugin.getDefault().getServerManager(editorId);
		browser = new Browser(parent, SWT.NONE);
		new BrowserFunction(browser, "glspSelect") {
			@Override
			public Object function(final Object[] arguments) {
				List<String> ids = arguments.length == 0 ? List.of() : List.of((String) arguments[0]);
				updateSelection(new SelectAction(ids, true));
				return null;
			}
		};
		browser.addProgressListener(ProgressListener.completedAdapter(event -> {
			pageLoaded = true;
			pendingScripts.forEach(browser::execute);
			pendingScripts.clear();
		}));
		try {
			String folder = FileLocator.toFileURL(serverManager.getResourceURL()).toExternalForm();
			// A fixed index.html, with no server port or client id in the URL; GLSP's composite
			// puts both there so the page can connect to the server.
			browser.setUrl(folder + (folder.endsWith("/") ? "" : "/") + "index.html");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the diagram page of " + editorId, e);
		}
	}

	/**
	 * Starts the server if needed, opens this diagram's client session and requests the model
	 * of the source file.
	 */
	void initializeClientSession(final String sourceUri) {
		String diagramType = serverManager.getGlspId();
		GLSPIdeEditorPlugin.getDefault().getGLSPEditorRegistry().register(this);
		serverManager.getServer()
				.initializeClientSession(new InitializeClientSessionParameters(clientId, diagramType, CLIENT_ACTION_KINDS))
				.join();
		session = serverManager.getSession(clientId).get();
		dispatch(new RequestModelAction(
				Map.of(ClientOptionsUtil.SOURCE_URI, sourceUri, ClientOptionsUtil.DIAGRAM_TYPE, diagramType)))
				.exceptionally(error -> {
					LOGGER.error("Cannot load the diagram of " + sourceUri, error);
					return null;
				});
	}

	/** Closes the client session. */
	void dispose() {
		GLSPIdeEditorPlugin.getDefault().getGLSPEditorRegistry().unregister(this);
		if (session != null) {
			DisposeClientSessionParameters params = new DisposeClientSessionParameters();
			params.setClientSessionId(clientId);
			serverManager.getServer().disposeClientSession(params);
			session = null;
		}
	}

	public String getClientId() {
		return clientId;
	}

	/** The client session's injector, where the model state lives; null before the session. */
	public Injector getInjector() {
		return session == null ? null : session.getInjector();
	}

	public Browser getBrowser() {
		return browser;
	}

	/** Completes when the first model has arrived from the server (on the display thread). */
	public CompletableFuture<Void> onceModelInitialized() {
		return modelInitialized;
	}

	public CompletableFuture<GModelState> getModelState() {
		return CompletableFuture.completedFuture(getInjector().getInstance(GModelState.class));
	}

	/**
	 * Dispatches the action in the client session. Actions of the client's kinds come back to
	 * {@link #process(Action)}. The future completes when the action has been handled.
	 */
	protected CompletableFuture<Void> dispatch(final Action action) {
		return session.getActionDispatcher().dispatch(action);
	}

	/** Undo, redo and select all, by their workbench action ids. */
	public Map<String, IAction> getGlobalActions() {
		return globalActions;
	}

	protected void addUnique(final List<GModelElement> fromList, final List<GModelElement> toList) {
		for (GModelElement element : fromList) {
			if (!toList.contains(element)) {
				toList.add(element);
			}
		}
	}

	/** Selects the elements of the selected ids and tells the selection listener. */
	public void updateSelection(final SelectAction selectAction) {
		getModelState().thenAccept(modelState -> {
			selection = new StructuredSelection(selectAction.getSelectedElementsIDs().stream()
					.map(modelState.getIndex()::get).flatMap(Optional::stream).collect(Collectors.toList()));
			selectionListener.selectionChanged(new SelectionChangedEvent(this, selection));
		});
	}

	/**
	 * Handles an action the server sent to this client. Runs on the session's dispatcher thread,
	 * so a model is turned into its drawing's data here and drawn later on the display thread.
	 */
	public void process(final Action action) {
		// Only the seven kinds of CLIENT_ACTION_KINDS are handled, drawn as plain HTML; other
		// actions are dropped. GLSP's composite leaves client actions to the Sprotty client
		// running in its Browser.
		if (action instanceof SetModelAction) {
			String model = toJson(((SetModelAction) action).getNewRoot()).toString();
			UIUtil.asyncExec(() -> {
				execute("glsp.setModel(" + model + ", true)");
				modelInitialized.complete(null);
			});
		} else if (action instanceof UpdateModelAction) {
			String model = toJson(((UpdateModelAction) action).getNewRoot()).toString();
			UIUtil.asyncExec(() -> execute("glsp.setModel(" + model + ", false)"));
		} else if (action instanceof SetDirtyStateAction) {
			boolean dirty = ((SetDirtyStateAction) action).isDirty();
			UIUtil.asyncExec(() -> part.setDirty(dirty));
		} else if (action instanceof CenterAction) {
			CenterAction center = (CenterAction) action;
			String script = "glsp.center(" + gson.toJson(center.getElementIds()) + ", " + center.isAnimate() + ", "
					+ center.isRetainZoom() + ")";
			UIUtil.asyncExec(() -> execute(script));
		} else if (action instanceof FitToScreenAction) {
			FitToScreenAction fit = (FitToScreenAction) action;
			String script = "glsp.fit(" + gson.toJson(fit.getElementIds()) + ", " + fit.getPadding().orElse(0.0) + ", "
					+ fit.getMaxZoom().map(String::valueOf).orElse("null") + ", " + fit.isAnimate() + ")";
			UIUtil.asyncExec(() -> execute(script));
		} else if (action instanceof MessageAction) {
			MessageAction message = (MessageAction) action;
			LOGGER.info(message.getSeverity() + ": " + message.getMessage() + " " + message.getDetails());
		} else if (action instanceof StatusAction) {
			LOGGER.debug(((StatusAction) action).getMessage());
		}
	}

	/** Runs the script in the page, once it is loaded. */
	private void execute(final String script) {
		if (browser.isDisposed()) {
			return;
		}
		if (pageLoaded) {
			browser.execute(script);
		} else {
			pendingScripts.add(script);
		}
	}

	/**
	 * The element and its children as the page draws them: id, type, kind (the graph element's
	 * interface), CSS classes, position and size, and a label's text.
	 */
	private static JsonObject toJson(final GModelElement element) {
		JsonObject json = new JsonObject();
		json.addProperty("id", element.getId());
		json.addProperty("type", element.getType());
		json.addProperty("kind", element instanceof GModelRoot ? "graph"
				: element instanceof GNode ? "node"
						: element instanceof GLabel ? "label"
								: element instanceof GCompartment ? "comp"
										: element instanceof GPort ? "port" : element instanceof GEdge ? "edge" : "element");
		JsonArray cssClasses = new JsonArray();
		element.getCssClasses().forEach(cssClasses::add);
		json.add("cssClasses", cssClasses);
		if (element instanceof GBoundsAware) {
			GPoint position = ((GBoundsAware) element).getPosition();
			GDimension size = ((GBoundsAware) element).getSize();
			if (position != null) {
				json.addProperty("x", position.getX());
				json.addProperty("y", position.getY());
			}
			if (size != null && size.getWidth() >= 0 && size.getHeight() >= 0) {
				json.addProperty("width", size.getWidth());
				json.addProperty("height", size.getHeight());
			}
		}
		if (element instanceof GLabel) {
			json.addProperty("text", ((GLabel) element).getText());
		}
		JsonArray children = new JsonArray();
		element.getChildren().forEach(child -> children.add(toJson(child)));
		json.add("children", children);
		return json;
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(final ISelection selection) {
		this.selection = selection;
	}

	/** The composite tells one listener, its editor, of the selections made in the drawing. */
	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		selectionListener = listener;
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		if (selectionListener == listener) {
			selectionListener = null;
		}
	}
}
