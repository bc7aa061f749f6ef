/*
 * Runs an Eclipse editor that shows a pin configuration as a GLSP diagram inside a browser and
 * keeps an EMF editing domain on the same file. The editing domain is used to report resource
 * problems and to notice outside changes. Selections drive the diagram: the text cursor in the
 * textual editor and entries picked in the Outline set CSS classes on pad nodes, then the root is
 * sent back to the client and centered. The popup menu on a pad is rebuilt from the pad's function
 * references on every show, and each choice is dispatched as a server operation. Listeners
 * registered in init are removed in dispose. Workspace changes are queued in shared collections
 * and drained when the editor is activated.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import com.google.inject.Injector;
import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.Board;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinProperties;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pinCfg.PinSettings;
import com.st.stellar.pinmap.pinCfg.provider.PinCfgItemProviderAdapterFactory;
import com.st.stellar.pinmap.pincfg.glsp.editor.listeners.IdentifiableSelectionChangedListener;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.OutlinePinMapView;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlineFunction;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheral;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;
import com.st.stellar.pinmap.pincfg.glsp.editor.ui.BrowserContextMenuInstaller;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgGModelFactory;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.AssignPinFunctionOperation;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.PopupStateChangeOperation;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.RenamePinOperation;
import com.st.stellar.pinmap.pincfg.ui.editor.PinCfgEditor;
import com.st.stellar.pinmap.pincfg.ui.handler.MigrateConfiguration;
import com.st.stellar.pinmap.pinmapDsl.ConfigurablePin;
import com.st.stellar.pinmap.pinmapDsl.Configuration;
import com.st.stellar.pinmap.pinmapDsl.Direction;
import com.st.stellar.pinmap.pinmapDsl.Function;
import com.st.stellar.pinmap.pinmapDsl.FunctionRef;
import com.st.stellar.pinmap.pinmapDsl.Peripheral;
import com.st.stellar.pinmap.pinmapDsl.Pin;
import com.st.stellar.pinmap.pinmapDsl.PinConfig;
import com.st.stellar.pinmap.pinmapDsl.SpecialPin;
import com.st.stellar.pinmap.pinmapDsl.SystemFunctionPin;
import com.st.stellar.pinmap.pinmapDsl.provider.PinmapDslItemProviderAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.ui.MarkerHelper;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.provider.EcoreItemProviderAdapterFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.emf.edit.ui.action.EditingDomainActionBarContributor;
import org.eclipse.emf.edit.ui.util.EditUIMarkerHelper;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.ide.editor.ui.BrowserKeyBindingForwarderInstaller;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramComposite;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramEditor;
import org.eclipse.glsp.ide.editor.utils.UIUtil;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.CenterAction;
import org.eclipse.glsp.server.actions.FitToScreenAction;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.glsp.server.features.core.model.RequestModelAction;
import org.eclipse.glsp.server.features.core.model.UpdateModelAction;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.spiritconsorsium.xml.spiritmodel.Spirit.provider.SpiritItemProviderAdapterFactory;

/**
 * Also acts as the IEditingDomainProvider, so EMF UI such as the action bar contributor can reach
 * the editing domain. The diagram's model itself is read from the server-side PinCfgModelState
 * that getInjector supplies.
 */
public class PinCfgGLSPDiagramEditor extends GLSPDiagramEditor implements IEditingDomainProvider {

    /**
     * Static and non-final, so a level set here applies to every editor of this class. The
     * constructor sets INFO and createBrowserMenu later raises it to DEBUG.
     */
    static Logger LOGGER = LogManager.getLogger(PinCfgGLSPDiagramEditor.class);

	/**
	 * Editor id passed to openEditor when the pin setting lives in the configuration file.
	 */
	static String CONFIG_EDITOR_ID = "com.st.stellar.pinmap.PinCfg.config";
	/**
	 * Editor id used when the pin setting belongs to a board file; showInXtextEditor then resolves
	 * the board file instead of this editor's input.
	 */
	static String BOARD_EDITOR_ID = "com.st.stellar.pinmap.PinCfg.board";
	
	/**
	 * Compared with the Outline view's current page, so that activating that view is treated as
	 * activating this editor's outline; it is disposed with the editor.
	 */
	protected IContentOutlinePage contentOutlinePage;

	/**
	 * Becomes the current viewer when the matching outline page is activated.
	 */
	protected TreeViewer contentOutlineViewer;

	/**
	 * Viewer whose selection is mirrored into the editor through selectionChangedListener.
	 * setSelectionToViewer writes back into it.
	 */
	protected Viewer currentViewer;

	public PinCfgGLSPDiagramEditor() {
		super();
		LOGGER.setLevel(Level.INFO);
		// Sets the level on the GLSP base editor's logger as well, which is shared by every editor
		// built on it.
		Logger.getLogger(GLSPDiagramEditor.class).setLevel(Level.INFO);
		// Runs in the constructor because init, which runs later, already loads the input file
		// into editingDomain's resource set.
		initializeEditingDomain();
	}

	/**
	 * These fields hold the items of the most recent popup only; each menu show disposes the old
	 * items and the builder methods assign new ones.
	 */
	protected MenuItem menuItemNotUsed = null;
	protected MenuItem menuRenamePin = null;
	protected MenuItem menuItemShowInXtext = null;
	protected MenuItem menuItemNotConfigurable = null;
	protected MenuItem menuItemAlreadyConfigured = null;

	/**
	 * Supplies item providers for the resource, pin configuration, pin map DSL, Ecore and Spirit
	 * models; it is disposed in dispose.
	 */
	protected ComposedAdapterFactory adapterFactory;

	/**
	 * Its resource set holds the file loaded in init plus anything that file pulls in. These are
	 * the resources reloaded, watched for changes and recorded as saved.
	 */
	protected AdapterFactoryEditingDomain editingDomain;

	/**
	 * Does nothing for a null or empty collection. Otherwise it posts to the display queue, so the
	 * selection is applied on the UI thread after the current event finishes. currentViewer is
	 * read when the runnable runs, not when it is posted.
	 */
	public void setSelectionToViewer(Collection<?> collection) {
		final Collection<?> theSelection = collection;
		if (theSelection != null && !theSelection.isEmpty()) {
			Runnable runnable = new Runnable() {
				public void run() {
					if (currentViewer != null) {
						currentViewer.setSelection(new StructuredSelection(theSelection.toArray()), true);
					}
				}
			};
			getSite().getShell().getDisplay().asyncExec(runnable);
		}
	}

	protected void initializeEditingDomain() {
		// Starts from the global descriptor registry; the factories added below are consulted in
		// order after it.
		adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);

		adapterFactory.addAdapterFactory(new ResourceItemProviderAdapterFactory());
		adapterFactory.addAdapterFactory(new PinCfgItemProviderAdapterFactory());
		adapterFactory.addAdapterFactory(new PinmapDslItemProviderAdapterFactory());
		adapterFactory.addAdapterFactory(new EcoreItemProviderAdapterFactory());
		adapterFactory.addAdapterFactory(new SpiritItemProviderAdapterFactory());
		// Added last, so the reflective provider serves only types that none of the specific
		// factories adapt.
		adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());

		BasicCommandStack commandStack = new BasicCommandStack();

		// On every command stack change the editor refreshes its dirty state and selects the
		// objects touched by the latest command.
		commandStack.addCommandStackListener(new CommandStackListener() {
			public void commandStackChanged(final EventObject event) {
				// Wrapped in a UIJob so firePropertyChange and viewer access happen on the UI
				// thread, whatever thread executed the command.
				new UIJob("setSelection") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						firePropertyChange(IEditorPart.PROP_DIRTY);
						Command mostRecentCommand = ((CommandStack) event.getSource()).getMostRecentCommand();
						// The stack can report no recent command, for example after a flush, and
						// then only the dirty flag is refreshed.
						if (mostRecentCommand != null) {
							setSelectionToViewer(mostRecentCommand.getAffectedObjects());
						}
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		});

		// A non-null read-only map, so handleActivate can clear it.
		editingDomain = new AdapterFactoryEditingDomain(adapterFactory, commandStack, new HashMap<Resource, Boolean>());
	}

	/**
	 * Used by updateProblemIndication, which refreshes markers only on resource sets that already
	 * carry some.
	 */
	protected MarkerHelper markerHelper = new EditUIMarkerHelper();

	/**
	 * Checked with AdapterFactoryEditingDomain.isStale after a reload; a stale selection is
	 * replaced by an empty one.
	 */
	protected ISelection editorSelection = StructuredSelection.EMPTY;

	/**
	 * Only activation matters here. Activating the matching outline page makes its viewer current,
	 * and activating this editor processes queued workspace changes. The other callbacks only log.
	 */
	protected IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart p) {
			LOGGER.debug(p.getSite().getId() + " opened");
			if (p instanceof ContentOutline) {
				if (((ContentOutline) p).getCurrentPage() == contentOutlinePage) {
					getActionBarContributor().setActiveEditor(PinCfgGLSPDiagramEditor.this);
					setCurrentViewer(contentOutlineViewer);
				}
			} else if (p == PinCfgGLSPDiagramEditor.this) {
				handleActivate();
			}
		}

		public void partBroughtToTop(IWorkbenchPart p) {
			LOGGER.debug(p.getSite().getId() + " brought to top");
		}

		public void partClosed(IWorkbenchPart p) {
			LOGGER.debug(p.getSite().getId() + " closed");
		}

		public void partDeactivated(IWorkbenchPart p) {
			LOGGER.debug(p.getSite().getId() + " deactivated");
		}

		public void partOpened(IWorkbenchPart p) {
			LOGGER.debug(p.getSite().getId() + " opened");
		}
	};

	protected ISelectionChangedListener selectionChangedListener;
	/**
	 * Follows the caret of a PinCfgEditor and highlights the pad of the pin setting under it.
	 */
	private ISelectionListener updateSelectionListener = new ISelectionListener() {

		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// The comparison with mycurrentSelection skips a text selection already handled.
			// Selections set through setSelection are stored there too, so they do not trigger
			// highlighting again.
			if (part instanceof PinCfgEditor && selection instanceof TextSelection
					&& !mycurrentSelection.equals(selection)) {
				mycurrentSelection = selection;
				PinCfgEditor editor = (PinCfgEditor) part;
				IXtextDocument doc = editor.getDocument();

				// highlight the pin setting found near the text cursor
				doc.readOnly(new IUnitOfWork<XtextResource, XtextResource>() {
					@Override
					public XtextResource exec(XtextResource state) throws Exception {
						TextSelection ts = (TextSelection) selection;
						PinSetting config = editor.getPinSettingNearby(state, ts.getOffset());
						// A null result means no pin setting near the caret, and the diagram's
						// highlighting stays unchanged.
						if (config != null) {
							highlightSelectedPin(config);
						}
						return state;
					}
				});
			}
		}
	};

	protected Object contextMenu;

	/**
	 * Registered with the site against its selection provider. The popup actually attached to the
	 * browser is the SWT menu below, filled by createMenuItems.
	 */
	private MenuManager menuManager = null;

	/**
	 * SWT popup attached to the browser control; all of its items are disposed and rebuilt each
	 * time it is shown.
	 */
	Menu menu;

	/**
	 * Outline page returned by getAdapter; created in init and disposed in dispose.
	 */
	private OutlinePinMapView outline;

	/**
	 * Registers the part, workspace and post-selection listeners that dispose removes again. It
	 * also turns on workspace auto-refresh and activates the editor's key-binding context. The
	 * diagram's selections are handed to the Properties view.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Called first so getSite and the input are available to the registrations below.
		super.init(site, input);
		outline = new OutlinePinMapView(this);
		site.getPage().addPartListener(partListener);
		// POST_CHANGE events arrive after the workspace has applied a change; the listener only
		// queues affected resources.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener,
				IResourceChangeEvent.POST_CHANGE);
		// Only file editor inputs are loaded into the EMF resource set. With other inputs, problem
		// indication and change tracking have nothing to watch.
		if (input instanceof FileEditorInput) {
			FileEditorInput fileinput = (FileEditorInput) input;
			URI uri = URI.createPlatformResourceURI(fileinput.getFile().getFullPath().toString(), true);
			// The injector returned here is not kept; the call only runs before the file is
			// loaded.
			com.st.stellar.pinmap.PinCfgStandaloneSetup.getInjector();
			// The adapter is attached to the resource set before loading. EContentAdapter then
			// attaches to the new resource, so the load's isLoaded, errors and warnings
			// notifications reach it.
			editingDomain.getResourceSet().eAdapters().add(problemIndicationAdapter);
			// The second argument asks EMF to load the resource on demand; load problems surface
			// as resource errors picked up by the adapter.
			editingDomain.getResourceSet().getResource(uri, true);
		}

		Preferences preferences = ResourcesPlugin.getPlugin().getPluginPreferences();
		// Turns on workspace-wide auto-refresh, so edits made to the file outside Eclipse produce
		// resource change events.
		preferences.setValue(ResourcesPlugin.PREF_AUTO_REFRESH, true);
		IContextService contextService = (IContextService) site.getService(IContextService.class);
		contextService.activateContext("com.st.stellar.pinmap.pincfg.glsp.editor.context");

		// Post-selection events are sent once a selection settles, so moving the caret by keyboard
		// does not rerun the lookup on every keystroke.
		getSite().getWorkbenchWindow().getSelectionService().addPostSelectionListener(updateSelectionListener);
		addSelectionChangedListener(new IdentifiableSelectionChangedListener(this));

	}
	
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Delayed 5000 ms so the diagram has time to connect and the server model state to load
		// before the configuration is read. The job runs once and is not retried when it returns
		// CANCEL_STATUS.
		new UIJob("migrate") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Any missing piece (injector, configuration or pin settings) cancels the check
				// without asking anything.
				if(getInjector() != null) {
					PinConfiguration pincfg = getPinConfiguration();
					if(pincfg == null) {
						return Status.CANCEL_STATUS;
					}
					PinSettings ps = pincfg.getPinSetting();
					if(ps!=null) {
						// Migration is offered unless an included board exists and has its version
						// set. With no included board, or a board without a version, the user is
						// asked.
						if(!(ps.getIncludedBoard() != null && ps.getIncludedBoard().isIsSetVersion())) {
							MigrateConfiguration.migrateProject(pincfg, "Pinmap configuration need to be migrated to latest version. Do you agree?");
						}
					} else {
						return Status.CANCEL_STATUS;
					}
				} else {
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
			
		}.schedule(5000L);
	}
	
	
	/**
	 * Last selection seen, written by setSelection and by the text-cursor listener, which compares
	 * against it to skip repeats.
	 */
	ISelection mycurrentSelection = StructuredSelection.EMPTY;

	/**
	 * Assigned from the helper's shared instance in getSelectedPin before it is used there.
	 */
	private PinCfgHelper pinCfgHelper;

	/**
	 * Extra key placed in IMAGES next to the Direction integer values, mapped to the input image.
	 */
	static Integer DIRECT_ANALOG = Integer.valueOf(999);

	/**
	 * Key under which each function radio item stores its Direction with setData.
	 */
	protected static final String KEY_PIN_MENU_DIRECTION = "pin.menu.direction";
	/**
	 * Key under which each function radio item stores its FunctionRef with setData.
	 */
	protected static final String KEY_PIN_MENU_FUNCTION = "pin.menu.function";

	/**
	 * Builds a fresh map on each call from a Direction's integer value to an image key.
	 * buildParentMenu looks it up with direction.getValue(), and directions without an entry yield
	 * null.
	 */
	private Map<Integer, String> IMAGES() {
		Map<Integer, String> options = new HashMap<>();
		options.put(Direction.INPUT_VALUE, Activator.IMG_INPUT);
		options.put(Direction.OUTPUT_VALUE, Activator.IMG_OUTPUT);
		options.put(Direction.INPUT_OUTPUT_VALUE, Activator.IMG_INPUT_OUTPUT);
		options.put(DIRECT_ANALOG, Activator.IMG_INPUT);
		return options;
	}

	@Override
	public void setSelection(ISelection selection) {
		// The base class publishes the selection first; it is then recorded so the text-cursor
		// listener treats it as already seen.
		super.setSelection(selection);
		mycurrentSelection = selection;
	}
	
	/**
	 * Notifies the inherited selectionListener directly with an event sourced from this editor,
	 * then makes the object the editor selection; null is ignored.
	 */
	protected void fireSelection(Object selectedObject) {
		if (selectedObject != null) {
			StructuredSelection ss = new StructuredSelection(selectedObject);
			selectionListener.selectionChanged(new SelectionChangedEvent(this, ss));
			setSelection(ss);
		}
	}

	@Override
	public void dispose() {
		// Teardown mirrors init: the outline, the post-selection listener, the workspace listener,
		// the part listener and the adapter factory are released before super.dispose.
		if (outline != null) {
			outline.dispose();
			outline = null;
		}
		getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(updateSelectionListener);
		// Cleared early so problem-indication updates already queued with asyncExec do nothing
		// once the editor is gone.
		updateProblemIndication = false;

		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		getSite().getPage().removePartListener(partListener);
		adapterFactory.dispose();

		// Detaches the shared contributor only when it still points at this editor; another editor
		// may already be active.
		if (getActionBarContributor().getActiveEditor() == this) {
			getActionBarContributor().setActiveEditor(null);
		}

		if (contentOutlinePage != null) {
			contentOutlinePage.dispose();
			contentOutlinePage = null;
		}

		super.dispose();

	}

	/**
	 * Installs, on the diagram's browser, forwarding of key bindings to the workbench, focus
	 * handling, and context menu support.
	 */
	protected void installBrowserFunctions() {
		new BrowserKeyBindingForwarderInstaller(getSite()).install(getBrowser());
		new PinCfgBrowserFocusControlInstaller(this).install(getBrowser());
		new BrowserContextMenuInstaller().install(getBrowser());
	}
	
	protected boolean menuExist() {
		// False before createBrowserMenu has run and after the menu is disposed.
		return menu != null && !menu.isDisposed();
	}	

	protected void createBrowserMenu() {
		// Raises the static logger to DEBUG for every editor of this class, not just this one.
		LOGGER.setLevel(Level.DEBUG);
		menuManager = new MenuManager();
		getSite().registerContextMenu(menuManager, getSite().getSelectionProvider());
		menu = new Menu(getBrowser());
		getBrowser().setMenu(menu);
		// Items are rebuilt from the current selection whenever the menu opens. A selection whose
		// first element is not a GNode leaves the menu empty.
		menu.addMenuListener(new MenuAdapter() {

			@Override
			public void menuShown(MenuEvent e) {
				ISelection sel = getSite().getSelectionProvider().getSelection();
				if (IStructuredSelection.class.isInstance(sel)) {
					Object first = IStructuredSelection.class.cast(sel).getFirstElement();
					if (GNode.class.isInstance(first)) {
						// The browser's menu may already be disposed when the event arrives;
						// nothing is built then.
						if(menu.isDisposed()) {
							return;
						}
						for (MenuItem item : menu.getItems()) {
							item.dispose();
						}
						createMenuItems(menu);
						// Sent after the items exist so the server learns that the popup is open;
						// menuHidden sends the closed state.
						dispatch( new PopupStateChangeOperation(true));
						return;
					}
				}
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
			}

			@Override
			public void menuHidden(MenuEvent e) {
				dispatch( new PopupStateChangeOperation(false));
			}
		});
	}

	protected void createMenuItems(Menu menu) {
		// A pin setting for the selected pad takes precedence, with its pin found from the
		// setting. Otherwise the pin is taken straight from the selection. With neither, no items
		// are added.
		ISelection selection = getSelection();
		Optional<PinSetting> ps = getSelectedPinSetting(selection);
		if(ps.isPresent()) {
			Pin pin = PinCfgHelper.getPinForConfiguration(ps.get());
			createMenuItems(menu, ps.get(), pin);
		} else {
			Pin pin = getSelectedPin(selection);
			if (pin != null) {
				createMenuItems(menu, null, pin);
			}
		}
	}

	/**
	 * Labels used for the direction cascade items. direction must not be null, since a switch on a
	 * null enum throws NullPointerException. Constants not listed leave the result null.
	 */
	public static String directionAsString(Direction direction) {
		String text = null;
		switch (direction) {
		case GROUND: {
			text = "Ground";
			break;
		}
		case INPUT: {
			text = "Input";
			break;
		}
		case INPUT_ALTERNATE: {
			text = "Input alternate";
			break;
		}
		case INPUT_OR_OUTPUT: {
			text = "Input or Output";
			break;
		}
		case INPUT_OUTPUT: {
			text = "InputOutput";
			break;
		}
		case OUTPUT: {
			text = "Output";
			break;
		}
		case OUTPUT_ALTERNATE: {
			text = "Output alternate";
			break;
		}
		case POWER: {
			text = "Power";
			break;
		}
		}
		return text;

	}

	/**
	 * Same labelling for the configuration model's own Direction enum; the same null rule applies.
	 */
	public static String directionAsString(com.st.stellar.pinmap.pinCfg.Direction direction) {
		String text = null;
		switch (direction) {
		case DEFAULT_INPUT: {
			text = "DefaultInput";
			break;
		}
		case INPUT: {
			text = "Input";
			break;
		}
		case INPUT_OUTPUT: {
			text = "InputOutput";
			break;
		}
		case OUTPUT: {
			text = "Output";
			break;
		}
		}
		return text;
	}

	public boolean isBoardPin(PinSetting pin) {
		// A null setting counts as not a board pin, which createMenuItems relies on when only a
		// pin is selected.
		if (pin == null) {
			return false;
		}
		// A board pin setting sits two containment levels below the Board. A non-null setting must
		// have a container, or the second eContainer call throws.
		return (pin.eContainer().eContainer() instanceof Board);
	}

	protected void createMenuItems(Menu menu, PinSetting ps, Pin pin) {
		ArrayList<MenuItem> configActions = new ArrayList<>();
		
		// Board pins get a fixed menu and nothing else. A board whose resource has a platform URI
		// (a file inside a plug-in) gets only the header and the "Already configured" item. A
		// board in the workspace also gets "Show in Xtext editor", opening the board file, and
		// "Rename pin".
		if(isBoardPin(ps)) {
			buildAlreadyConfiguredMenu(menu, pin);
			Board board = (Board) ps.eContainer().eContainer();
			if(board.eResource().getURI().isPlatform()) {
				// in read-only. nothing to do
			} else {
				buildShowInXtextEditorMenu(menu, BOARD_EDITOR_ID);
				buildRenamePinMenu(menu);
			}
			return;	
		}
		
		// Each PinConfig of the pin adds its own section, so a pin with several configurations
		// shows several "PAD:" headers.
		for (PinConfig reference : pin.getPinConfigurations()) {

			// Special pins and system function pins get the same fixed section: a disabled header
			// naming the pin, then "Not configurable".
			if (reference instanceof SpecialPin) {
				String pad = pin.getName();

				MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
				menuItem.setText("PAD: " + pad);
				menuItem.setEnabled(false);

				new MenuItem(menu, SWT.SEPARATOR);
				
				buildNotConfigurabeMenu(menu);
			} else if (reference instanceof SystemFunctionPin) {
				String pad = pin.getName();

				MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
				menuItem.setText("PAD: " + pad);
				menuItem.setEnabled(false);

				new MenuItem(menu, SWT.SEPARATOR);
				
				buildNotConfigurabeMenu(menu);
			} else if (reference instanceof ConfigurablePin) {
				ConfigurablePin config = (ConfigurablePin) reference;

				Configuration pad = config.getRef();

				// Per pad, parentItems maps a direction to its cascade submenu, and labels maps a
				// direction to the submenu's text.
				Map<Direction, Menu> parentItems = new HashMap<>();
				Map<Direction, String> labels = new HashMap<>();

				MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
				menuItem.setText("PAD: " + pad.getName());
				menuItem.setEnabled(false);

				new MenuItem(menu, SWT.SEPARATOR);
				// Counts function references that carry an alternate. A pad whose references all
				// lack one gets "Not configurable" instead of function items.
				int nbNonIntrinsics = 0;

				// First pass: decide which direction cascades exist. Example: TX (OUTPUT,
				// alternate), RX (INPUT_OR_OUTPUT, alternate) and AIN (no alternate) give a count
				// of 2 and the labels Output, Input or Output and Input.
				EList<FunctionRef> refs = config.getRef().getFunctions();
				for (FunctionRef ref : refs) {
					// A function that the device lacks (it has no peripheral) is left out, here
					// and below.
					if (ref.getName().getPeripheralRef() == null) {
						continue;
					}
					Direction direction = ref.getDirection();
					// A reference without an alternate is not counted and only ensures an Input
					// cascade.
					if (ref.getAlt() != null) {
						if (ref.getAlt() == null && direction == Direction.INPUT) {
							// we do nothing case if a pad configured with direct analog output for now we
							// let it configured
						} else {
							nbNonIntrinsics++;
							addIfMissing(direction, labels);
							// A bidirectional function also needs plain Input and Output cascades,
							// because the second pass lists it under those as well.
							if (direction == Direction.INPUT_OR_OUTPUT) {
								addIfMissing(Direction.INPUT, labels);
								addIfMissing(Direction.OUTPUT, labels);
							}
						}
					} else {
						addIfMissing(Direction.INPUT, labels);
					}
				}
				if (nbNonIntrinsics > 0) {
					// labels is a HashMap, so the cascades appear in hash order, not in the order
					// the references were read.
					Set<Direction> keys = labels.keySet();
					for (Iterator<Direction> it = keys.iterator(); it.hasNext();) {
						Direction direction = it.next();
						String directionStr = labels.get(direction);
						buildParentMenu(menu, parentItems, direction, directionStr);
					}
					// Second pass: place a radio item for each reference under the cascades
					// created above. In the example, TX goes under Output, AIN under Input, and RX
					// under Input or Output, Output and also Input.
					for (FunctionRef ref : config.getRef().getFunctions()) {
						if (ref.getName().getPeripheralRef() == null) {
							continue;
						}
						Menu parent = null;
						Direction direction = ref.getDirection();
						if (ref.getAlt() != null) {
							if (ref.getAlt() == null && direction == Direction.INPUT) {
								parent = parentItems.get(DIRECT_ANALOG);
								if (parent != null) {
									MenuItem item = buildItem(configActions, ps, pin, ref, parent, direction);
									item.setSelection(true);
								}
							} else {
								parent = parentItems.get(direction);
								if (parent != null) {
									buildItem(configActions, ps, pin, ref, parent, direction);
								}
								if (direction == Direction.INPUT_OR_OUTPUT) {
									parent = parentItems.get(Direction.INPUT);
									// The extra Input item is skipped when the same function also
									// has its own INPUT reference, which already gets an item
									// under Input.
									if (!isInputOnly(ref, refs)) {
										buildItem(configActions, ps, pin, ref, parent, Direction.INPUT);
									}
									parent = parentItems.get(Direction.OUTPUT);
									// The first pass added an Output cascade for every
									// bidirectional reference with an alternate, so this parent is
									// present.
									buildItem(configActions, ps, pin, ref, parent, Direction.OUTPUT);
								}
							}
						} else {
							parent = parentItems.get(Direction.INPUT);
							if (parent != null) {
								buildItem(configActions, ps, pin, ref, parent, Direction.INPUT);
							}

						}
					}
					// Each pad section ends with "Not used", then "Show in Xtext editor" and
					// "Rename pin" if the pad has a pin setting.
					buildNotUsedMenu(menu);
					// "Not used" is checked when the pad has no pin setting in the configuration.
					menuItemNotUsed.setSelection(ps == null);
					if(ps != null) {
						// we show it only if it is present in the configuration
						buildShowInXtextEditorMenu(menu, CONFIG_EDITOR_ID);
						buildRenamePinMenu(menu);
					}
				} else {
					buildNotConfigurabeMenu(menu);
				}
			}
		}	
	}


	/**
	 * Header plus an informational check item; the item has no selection listener.
	 */
	private void buildAlreadyConfiguredMenu(Menu menu, Pin pin) {
		String pad = pin.getName();

		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText("PAD: " + pad);
		menuItem.setEnabled(false);

		new MenuItem(menu, SWT.SEPARATOR);

		menuItemAlreadyConfigured = new MenuItem(menu, SWT.CHECK);
		menuItemAlreadyConfigured.setText("Already configured");
	}

	/**
	 * Keeps the first label stored for a direction; later calls for the same direction change
	 * nothing.
	 */
	private void addIfMissing(Direction direction, Map<Direction, String> labels) {
		String directionStr = directionAsString(direction);
		if (!labels.containsKey(direction)) {
			labels.put(direction, directionStr);
		}
	}

	/**
	 * Informational check item without a selection listener.
	 */
	private void buildNotConfigurabeMenu(Menu menu) {
		menuItemNotConfigurable = new MenuItem(menu, SWT.CHECK);
		menuItemNotConfigurable.setText("Not configurable");		
	}

	/**
	 * Selecting "Not used" dispatches an assignment with no function, direction or name for the
	 * selected pad, then clears the diagram selection once the operation completes.
	 */
	protected void buildNotUsedMenu(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);

		menuItemNotUsed = new MenuItem(menu, SWT.CHECK);
		menuItemNotUsed.setText("Not used");
		menuItemNotUsed.setImage(Activator.getDefault().getImage(Activator.IMG_PIN_NOT_USED));
		menuItemNotUsed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				PinConfiguration pinConfiguration = getPinConfiguration();

				ISelection selection = getSelection();
				Optional<PinSetting> ps = getSelectedPinSetting(selection);
				// Nothing is dispatched when the selected pad has no pin setting, because there is
				// nothing to clear.
				if (!ps.isEmpty()) {
					// selected pin setting.
					// we remove any pad setting for pins using the selected pad

					
					Configuration pad = getSelectedPad(selection);
					if (pad != null) {
						dispatch(new AssignPinFunctionOperation(pinConfiguration, pad, null, null, null))
							.thenRun(()->setSelection(StructuredSelection.EMPTY))
						;
					}
				}
			}
		});
	}

	/**
	 * "Rename pin" acts only when the selection maps to both a pin setting and a pin, and a
	 * workbench window with an active page exists.
	 */
	protected void buildRenamePinMenu(Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);
		menuRenamePin = new MenuItem(menu, SWT.PUSH);
		menuRenamePin.setText("Rename pin");
		menuRenamePin.setImage(Activator.getDefault().getImage(Activator.IMG_RENAME_PIN));
		menuRenamePin.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PinConfiguration pinConfiguration = getPinConfiguration();

				ISelection selection = getSelection();
				Optional<PinSetting> ps = getSelectedPinSetting(selection);
				if (!ps.isEmpty()) {
					Pin pin = getSelectedPin(selection);
					if(pin != null) {
						final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if( window!= null) {
							final IWorkbenchPage page = window.getActivePage();
							if(page != null) {
								
								// center the dialog on the first child of the workbench window's shell
								Composite editorArea = (Composite) page.getWorkbenchWindow().getShell().getChildren()[0];
								Point center = getCenterCoordinates(editorArea);
								
								RenameDialog dialog = new RenameDialog(menu.getShell(), ps.get().getName());
								dialog.create();
								dialog.setTitle("Rename pin");

								Rectangle bounds = dialog.getShell().getBounds();
								// The dialog keeps its own width and height; only its position is
								// set from the computed point.
								dialog.getShell().setBounds(center.x, center.y, bounds.width, bounds.height);
								if (dialog.open() == Window.OK) {
									// The operation receives the existing pin setting and the new
									// name; cancelling the dialog sends nothing.
									dispatch(new RenamePinOperation(pinConfiguration, ps.get(), dialog.getNewName()));
								}
							}
							
						}
					}
				}
			}

			
		});
		menuRenamePin.setSelection(false);
	}
	
	/**
	 * Center in display coordinates: the top-left point mapped to the display plus half the size.
	 * Example: at (100, 50) with size 800x600 gives (500, 350).
	 */
	private static Point getCenterCoordinates(Composite composite) {
		Point size = composite.getSize();
		Point location = composite.toDisplay(0, 0); // Get global coordinates
		int centerX = location.x + (size.x / 2);
		int centerY = location.y + (size.y / 2);
		return new Point(centerX, centerY);
	}

	/**
	 * editorId picks which textual editor opens: the configuration editor for this file, or the
	 * board editor.
	 */
	protected void buildShowInXtextEditorMenu(Menu menu, String editorId) {
		new MenuItem(menu, SWT.SEPARATOR);
		
		menuItemShowInXtext = new MenuItem(menu, SWT.CHECK);
		menuItemShowInXtext.setText("Show in Xtext editor");
		menuItemShowInXtext.setImage(Activator.getDefault().getImage(Activator.IMG_LOCATE));
		menuItemShowInXtext.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ISelection selection = getSelection();
				Optional<PinSetting> ps = getSelectedPinSetting(selection);
				if(!ps.isEmpty()) {
					showInXtextEditor(ps.get(), editorId);
				}
			}
		});
	}

	/**
	 * Returns the last segment of the URI, the file name. A URI with no segments gives null.
	 */
	private String fileName(URI uri) {
		int len = uri.segmentCount();
		if (len == 0)
			return null;

		return uri.segment(len - 1);
	}

	/**
	 * Only file URIs are resolved; other URIs give null. The workspace file at that location
	 * supplies the project. Failing that, the first project whose folder path is a prefix of the
	 * file path is taken.
	 */
	private IProject getProject(EObject eObject) {
		Resource resource = eObject.eResource();
		if (resource != null) {
			URI uri = resource.getURI();
			if(uri.isFile()) {
				File file = new File(uri.toFileString());
				IResource iResource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file.getAbsolutePath()));
				if(iResource != null) {
					return iResource.getProject();
				} else {
					for(IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
						if(file.getAbsolutePath().startsWith(project.getLocation().toFile().getAbsolutePath())) {
							return project;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * A dirty editor is saved first, after the user agrees, and the job that opens the textual
	 * editor then waits 2000 ms instead of 1 ms. Declining stops everything.
	 */
	public void showInXtextEditor(PinSetting pinSetting, String editorId) {
		boolean doit = true;
		boolean isDirty = isDirty();
		long delay = 1;
		if(isDirty) {
			String title = "Need to save";
			String[] options = new String [] {"Yes", "No"};
			String message = "Before showing this pin inside the textual editor we need to save the latest modifications... Do you aggree?";
			MessageDialog dialog = new MessageDialog(getSite().getShell(),
		                title, null, message, MessageDialog.QUESTION, options,
		                0);
		
			int result = dialog.open();
			// Only button 0 ("Yes") proceeds; any other result stops without saving or opening.
			if (result != 0) {
				doit = false;
			}
		}
		if(doit) {
			if(isDirty) {
				// case we need to save this editor before updating it
				IProgressMonitor progressMonitor = new NullProgressMonitor();
				doSave(progressMonitor);
				delay = 2000; // let some time for our editor to save itself
			}
			UIJob debouncingJob = new UIJob("Show selected pin") {
	            @Override
	            public IStatus runInUIThread(IProgressMonitor monitor) {
	                try {
	                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	                    // By default the editor opens on this editor's own file.
	                    IFile file = ((IFileEditorInput) (getEditorInput())).getFile();
	                    if(BOARD_EDITOR_ID.equals(editorId)) {
	                    	Board board = (Board) pinSetting.eContainer().eContainer();
	                    	if(board.eResource().getURI().isPlatform()) {
	                    		LOGGER.error("Cannot show file: "+board.eResource().getURI().toString());
	                    	} else {
	                    		IProject project = getProject(pinSetting);
	                    		IPath base = project.getLocation();
	                    		// The board file is looked for directly in the project folder,
	                    		// under the last segment of the board resource's URI.
	                    		String filePath = base + File.separator + fileName(board.eResource().getURI());
	                    		File f = new File(filePath);
	                    		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
	                    		file = root.getFileForLocation(new Path(f.getAbsolutePath()));
	                    	}
	                    }
	                        
	                    // MATCH_INPUT | MATCH_ID reuses an open editor with the same file and id
	                    // instead of opening a second one.
	                    IEditorPart editor = page.openEditor(new FileEditorInput(file), editorId, true,
	                            IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
	                    ISelectionService selectionService = (ISelectionService) editor.getSite()
	                            .getService(ISelectionService.class);
	                    if (selectionService != null) {
	                        // getNode returns the parse node of a model object, or null when the
	                        // object carries no node model; the pad's node is tried next.
	                        INode node = NodeModelUtils.getNode(pinSetting);
	                        if (node != null) {
	                        	int offset = node.getOffset();
		                        PinCfgEditor xtextEditor = (PinCfgEditor) editor;
		                        // A zero-length selection at the node's offset places the caret
		                        // there without selecting text.
		                        TextSelection textSel = new TextSelection(xtextEditor.getDocument(),  offset, 0);
		                        LOGGER.info("ok: " + textSel);
		                        editor.getSite().getSelectionProvider().setSelection(textSel);
	                        } else {
	                        	LOGGER.error("Cannot find node for :"+pinSetting.getPad().getName());
	                        	node = NodeModelUtils.getNode(pinSetting.getPad());
	                        	if(node != null) {
		                        	int offset = node.getOffset();
			                        PinCfgEditor xtextEditor = (PinCfgEditor) editor;
			                        TextSelection textSel = new TextSelection(xtextEditor.getDocument(),  offset, 0);
			                        // A negative start line means the document could not map the
			                        // offset to a line, so the file text is scanned instead.
			                        if(textSel.getStartLine() < 0) {
			                        	// no usable line information: search the file text for the pad reference
			                        	IFile docFile = (IFile) xtextEditor.getDocument().getAdapter(IFile.class);
			                        	
			                        	if(docFile != null) {
			                        		try {
											    // Reads the IFile being opened with the platform
											    // default charset, line by line.
											    InputStream inputStream = file.getContents();
												BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
												String line;
												int lineNumber = 1;
												offset = 0;
											    int charPosition = -1;

												while ((line = reader.readLine()) != null) {
													// The first line containing "-> " followed by the
													// pad name is taken as the pad reference.
													charPosition = line.indexOf("-> "+pinSetting.getPad().getName());
													if (charPosition != -1) {
														break;
													}
													// Each skipped line adds its length plus the
													// document's line delimiter to the running offset, and
													// the match column is added at the end. For example,
													// a match at column 4 on line 3, after lines of 10
													// and 20 characters ending in "\n", gives 11 + 21 + 4 = 36.
													offset += line.length() + TextUtilities.getDefaultLineDelimiter(xtextEditor.getDocument()).length();
													lineNumber++;
												}
												
												reader.close();
												inputStream.close();

												if (charPosition != -1) {
													//returns 1-based line number and charPosition in the line
													LOGGER.info(pinSetting.getPad().getName()+" found at line " + lineNumber + ", position " + charPosition);
													offset += charPosition;
                                                    textSel = new TextSelection(xtextEditor.getDocument(),  offset, 0);
				                                    LOGGER.info(textSel);
				                                    editor.getSite().getSelectionProvider().setSelection(textSel);
												} else {
													LOGGER.error("String not found");
												}

					                        } catch (CoreException|IOException e) {
												e.printStackTrace();
											}
			                        		
			                        	}
			                        }
		                        } else {
		                        	LOGGER.error("Cannot find node for :"+pinSetting.getPad().getName());
		                        }
	                        }
	                    }
	                } catch (PartInitException e) {
	                	LOGGER.error(e.getMessage(), e);
	                }

	                return Status.OK_STATUS;
	            }
	        };
			// Schedule the job to run after the delay
			debouncingJob.schedule(delay);
		}
	}

	/**
	 * True when refs holds an INPUT reference to the same Function, compared with equals, as ref.
	 */
	private boolean isInputOnly(FunctionRef ref, List<FunctionRef> refs) {
		for (FunctionRef function : refs) {
			if (function.getDirection() == Direction.INPUT && function.getName().equals(ref.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches one or more ASCII letters, digits or underscores.
	 */
	public static String REGEX_SYMBOL_NAME = "[a-zA-Z0-9_]+";

	/**
	 * Builds a radio item under parent and records it in items. The label is "NAME (desc)", or
	 * only "NAME" when the trimmed description is empty. Example: function TX with description
	 * "transmit" shows "TX (transmit)" and sends the pin name "PIN_TX". getDesc must not return
	 * null.
	 */
	private MenuItem buildItem(ArrayList<MenuItem> items, PinSetting ps, Pin pin, FunctionRef ref, Menu parent,
			Direction direction) {
		Function function = ref.getName();
		String name = function.getName();
		String description = function.getDesc().trim();

		MenuItem menuItem = new MenuItem(parent, SWT.RADIO);
		items.add(menuItem);

		String pinName = "PIN_" + function.getName();
		String text = "";
		if (description.isEmpty()) {
			text = NLS.bind("{0}", name);
		} else {
			text = NLS.bind("{0} ({1})", new Object[] { name, description });
		}
		menuItem.setText(text);
		menuItem.setEnabled(true);
		menuItem.setData(KEY_PIN_MENU_FUNCTION, ref);
		menuItem.setData(KEY_PIN_MENU_DIRECTION, direction);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selection = ((MenuItem) e.getSource()).getSelection();
				// SWT sends selection events to both the radio item turned off and the one turned
				// on; only the latter acts.
				if (!selection) {
					return;
				}
				PinConfiguration pinConfiguration = getPinConfiguration();

				// Looks for any pin setting, anywhere in the configuration, whose alternate has
				// this function's name; the first match wins.
				Optional<PinSetting> alreadyDefinedPinSetting = PinCfgHelper.getAllPinSettings(pinConfiguration).stream()
		            .filter(it -> it.getConfig() != null && it.getConfig().getAlt() != null
		            		&& ref.getName().getName().equals(it.getConfig().getAlt().getName())).findFirst();
				boolean doit = true;
				if(alreadyDefinedPinSetting.isPresent()) {
					// Already defined... raise a warning...
					Pin alreadyConfiguredPin = PinCfgHelper.getPinForConfiguration(alreadyDefinedPinSetting.get());
					// Choosing the function again on the same pin, for example under another
					// direction, asks nothing.
					if(!pin.equals(alreadyConfiguredPin)) {
						// this is another pin...
						String title = "Function is already defined";
						String[] options = new String [] {"Confirm", "Cancel"};
						String message = NLS.bind("The function is already defined...\n\n"
								+ "It will be removed from PAD ''{0}'' (pin ''{1}'')\n\n"
								+ "Do you confirm ?", alreadyDefinedPinSetting.get().getPad().getName(), alreadyConfiguredPin.getName());
						// Button 0 ("Confirm") proceeds; anything else cancels the assignment.
						MessageDialog dialog = new MessageDialog(getSite().getShell(),
				                title, null, message, MessageDialog.QUESTION, options,
				                0);
						
						int result = dialog.open();
						if (result != 0) {
							doit = false;
						}
					}
				}
				
				
				if(doit) {
					// The assignment targets the pad of the pin's first ConfigurablePin; a pin
					// without one dispatches nothing.
					Optional<ConfigurablePin> pad = pin.getPinConfigurations().stream() //
							.filter(ConfigurablePin.class::isInstance) //
							.map(ConfigurablePin.class::cast) //
							.findFirst();
					
					if(pad.isPresent()) {
						dispatch(new AssignPinFunctionOperation(pinConfiguration, pad.get().getRef(), ref, direction, pinName))
						.thenRun(()->setSelection(StructuredSelection.EMPTY))
						;
					}
				}
			}
		});

		// Pre-checks the item whose function is the one currently assigned to the pad's pin
		// setting.
		if (ps != null && ps.getConfig() != null) {
			PinProperties config = ps.getConfig();
			if (config.getAlt().equals(function)) {
				menuItem.setSelection(true);
			}
		}

		return menuItem;
	}

	/**
	 * Creates at most one cascade per direction. The drop-down menu is created on the popup's
	 * parent shell, and the cascade item links it into the popup.
	 */
	private void buildParentMenu(Menu menu, Map<Direction, Menu> parentItems, Direction direction, String directionStr) {
		System.out.println(direction.getLiteral());
		if (!parentItems.containsKey(direction)) {
			Menu cascadeMenu = new Menu(menu.getParent(), SWT.DROP_DOWN);

			MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
			menuItem.setText(directionStr);
			
			menuItem.setImage(Activator.getDefault().getImage(IMAGES().get(direction.getValue())));
			menuItem.setMenu(cascadeMenu);

			parentItems.put(direction, cascadeMenu);
		}
	}

	/**
	 * Resolves the package pin for the selection. A selected pin setting takes precedence over a
	 * selected pad. A pad is mapped to its pin through the configuration's package. A pin without
	 * a pad (a special or system pin) is selected as itself. Returns null when none of these kinds
	 * is selected.
	 */
	private Pin getSelectedPin(ISelection sel) {

		pinCfgHelper = PinCfgHelper.instance;
		// The cast requires the injector's EMFModelState to be a PinCfgModelState.
		PinCfgModelState state = (PinCfgModelState) getInjector().getInstance(EMFModelState.class);
		// The selection must be a StructuredSelection, or the cast throws ClassCastException.
		StructuredSelection structuredSelection = (StructuredSelection) sel;
		Stream<GModelElement> selectedGModelElements = structuredSelection.toList().stream() //
				.filter(GModelElement.class::isInstance) //
				.map(GModelElement.class::cast);

		// Maps each selected diagram element to its source object through the index; elements
		// without one are dropped.
		List<EObject> selectedPinConfigs = selectedGModelElements //
				.map(state.getIndex()::getEObject) //
				.flatMap(Optional::stream) //
				.collect(Collectors.toList());

		Optional<PinSetting> pinSetting = selectedPinConfigs.stream().filter(PinSetting.class::isInstance)
				.map(PinSetting.class::cast).findFirst();
		if (pinSetting.isEmpty()) {
			Optional<Configuration> pad = selectedPinConfigs.stream().filter(Configuration.class::isInstance)
					.map(Configuration.class::cast).findFirst();
			if (pad.isEmpty()) {
				return selectedPinConfigs.stream().filter(Pin.class::isInstance).map(Pin.class::cast).findFirst().orElse(null);
			} else {
				// A pad is turned into its package pin using the package of the server's current
				// configuration.
				PinConfiguration pinConfiguration = state.getPinConfiguration();
				com.st.stellar.pinmap.pinmapDsl.Package pack = pinCfgHelper.getPack(pinConfiguration);
				return pinCfgHelper.getPinForConfiguration(pack, pad.get());
			}
		}
		return PinCfgHelper.getPinForConfiguration(pinSetting.get());
	}
	
	
	/**
	 * Returns the pad of a selected pin setting, else the first selected pad, else null.
	 */
	private Configuration getSelectedPad(ISelection sel) {

		EMFModelState state = getInjector().getInstance(EMFModelState.class);
		StructuredSelection structuredSelection = (StructuredSelection) sel;
		Stream<GModelElement> selectedGModelElements = structuredSelection.toList().stream() //
				.filter(GModelElement.class::isInstance) //
				.map(GModelElement.class::cast);

		List<EObject> selectedPinConfigs = selectedGModelElements //
				.map(state.getIndex()::getEObject) //
				.flatMap(Optional::stream) //
				.collect(Collectors.toList());

		Optional<PinSetting> pinSetting = selectedPinConfigs.stream().filter(PinSetting.class::isInstance)
				.map(PinSetting.class::cast).findFirst();
		if (pinSetting.isEmpty()) {
			Optional<Configuration> pad = selectedPinConfigs.stream().filter(Configuration.class::isInstance)
					.map(Configuration.class::cast).findFirst();
			if (pad.isEmpty()) {
				return null;
			} else {
				return pad.get();
			}
		}
		return pinSetting.get().getPad();
	}
	
	/**
	 * Only selected pads are considered: the first one is matched against the pin settings of
	 * every module. Example: a pad with a setting in some module yields that setting, while a pad
	 * absent from all modules yields empty. The selection must be a StructuredSelection.
	 */
	private Optional<PinSetting> getSelectedPinSetting(ISelection sel) {

		EMFModelState state = getInjector().getInstance(EMFModelState.class);
		StructuredSelection structuredSelection = (StructuredSelection) sel;
		Stream<GModelElement> selectedGModelElements = structuredSelection.toList().stream() //
				.filter(GModelElement.class::isInstance) //
				.map(GModelElement.class::cast);

		List<EObject> selectedPinConfigs = selectedGModelElements //
				.map(state.getIndex()::getEObject) //
				.flatMap(Optional::stream) //
				.collect(Collectors.toList());

		List<Configuration> selectedPins = selectedPinConfigs.stream().filter(Configuration.class::isInstance)
				.map(Configuration.class::cast).collect(Collectors.toList());

		PinCfgModelState modelState = (PinCfgModelState) state;
		PinConfiguration pinConfiguration = modelState.getPinConfiguration();
		
		EList<com.st.stellar.pinmap.pinCfg.Module> modules = PinCfgHelper.getAllModules(pinConfiguration.getPinSetting());
		List<PinSetting> configuredPins = new ArrayList<>();
		if (modules.size() > 0) {
			for (com.st.stellar.pinmap.pinCfg.Module module : modules) {
				configuredPins.addAll(module.getPins());
			}
		}

		Optional<Configuration> pin = selectedPins.stream().findFirst();
		if (pin.isPresent()) {
			// Pads are compared with equals against each setting's pad; the first setting found
			// wins.
			return configuredPins.stream().filter(it -> it.getPad().equals(pin.get())).findFirst();
		} else {
			return Optional.empty();
		}
	}

	@Override
	public Object getAdapter(Class key) {
		// The Outline view asks for this adapter and gets the page created in init.
		if (key.equals(IContentOutlinePage.class)) {
			return outline;
		} else if (key.equals(IGotoMarker.class)) {
			return key.cast(this);
		} else {
			return super.getAdapter(key);
		}
	}

	public EditingDomainActionBarContributor getActionBarContributor() {
		// The editor's contributor must be an EditingDomainActionBarContributor, or the cast
		// throws ClassCastException.
		return (EditingDomainActionBarContributor) getEditorSite().getActionBarContributor();
	}

	/**
	 * Moves the shared listener from the old viewer to the new one, then copies the new viewer's
	 * selection into the editor. Passing the current viewer again changes nothing.
	 */
	public void setCurrentViewer(Viewer viewer) {
		if (currentViewer != viewer) {
			if (selectionChangedListener == null) {
				selectionChangedListener = new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
						setSelection(selectionChangedEvent.getSelection());
					}
				};
			}

			if (currentViewer != null) {
				currentViewer.removeSelectionChangedListener(selectionChangedListener);
			}
			if (viewer != null) {
				viewer.addSelectionChangedListener(selectionChangedListener);
			}
			currentViewer = viewer;

			setSelection(currentViewer == null ? StructuredSelection.EMPTY : currentViewer.getSelection());
		}
	}

	/**
	 * Files deleted outside the editor, added on the UI thread by the workspace listener and
	 * handled in handleActivate.
	 */
	protected Collection<Resource> removedResources = new ArrayList<Resource>();
	/**
	 * Files changed outside the editor, waiting for handleActivate to reload them.
	 */
	protected Collection<Resource> changedResources = new ArrayList<Resource>();
	/**
	 * Resources this editor has just saved, so the change events caused by that save are not
	 * mistaken for outside edits.
	 */
	protected Collection<Resource> savedResources = new ArrayList<Resource>();

	/**
	 * Non-OK diagnostic per resource, in the order the resources were first reported.
	 */
	protected Map<Resource, Diagnostic> resourceToDiagnosticMap = new LinkedHashMap<Resource, Diagnostic>();

	/**
	 * Off while resources are reloaded and after dispose, so problem updates are not run then.
	 */
	protected boolean updateProblemIndication = true;

	/**
	 * Errors give ERROR and warnings alone give WARNING, with the computed resource diagnostics
	 * merged in. An exception without errors or warnings gives ERROR. Otherwise the result is OK.
	 * The diagnostic's data is the exception when there is one, else the resource.
	 */
	public Diagnostic analyzeResourceProblems(Resource resource, Exception exception) {
		boolean hasErrors = !resource.getErrors().isEmpty();
		if (hasErrors || !resource.getWarnings().isEmpty()) {
			BasicDiagnostic basicDiagnostic = new BasicDiagnostic(hasErrors ? Diagnostic.ERROR : Diagnostic.WARNING,
					"com.st.stellar.pinmap.glsp.editor", 0,
					NLS.bind("Problems encountered in file \"{0}\"", resource.getURI()),
					new Object[] { exception == null ? (Object) resource : exception });
			basicDiagnostic.merge(EcoreUtil.computeDiagnostic(resource, true));
			return basicDiagnostic;
		} else if (exception != null) {
			return new BasicDiagnostic(Diagnostic.ERROR, "com.st.stellar.pinmap.glsp.editor", 0,
					NLS.bind("Problems encountered in file \"{0}\"", resource.getURI()),
					new Object[] { exception });
		} else {
			return Diagnostic.OK_INSTANCE;
		}
	}

	protected void updateProblemIndication() {
		if (updateProblemIndication) {
			// Starts at OK; adding a child raises the root to the highest child severity.
			BasicDiagnostic diagnostic = new BasicDiagnostic(Diagnostic.OK, "com.st.stellar.pinmap.glsp.editor", 0,
					null, new Object[] { editingDomain.getResourceSet() });
			for (Diagnostic childDiagnostic : resourceToDiagnosticMap.values()) {
				if (childDiagnostic.getSeverity() != Diagnostic.OK) {
					diagnostic.add(childDiagnostic);
				}
			}

			// Markers are refreshed only when the resource set already carries some.
			if (markerHelper.hasMarkers(editingDomain.getResourceSet())) {
				try {
					markerHelper.updateMarkers(diagnostic);
				} catch (CoreException exception) {
					LOGGER.error(exception);
				}
			}
		}
	}

	/**
	 * Keeps resourceToDiagnosticMap in step with the loaded state, errors and warnings of each
	 * resource. Other resource notifications are ignored, and notifications from other objects go
	 * to EContentAdapter.
	 */
	protected EContentAdapter problemIndicationAdapter = new EContentAdapter() {
		protected boolean dispatching;

		public void notifyChanged(Notification notification) {
			if (notification.getNotifier() instanceof Resource) {
				switch (notification.getFeatureID(Resource.class)) {
				case Resource.RESOURCE__IS_LOADED:
				case Resource.RESOURCE__ERRORS:
				case Resource.RESOURCE__WARNINGS: {
					Resource resource = (Resource) notification.getNotifier();
					Diagnostic diagnostic = analyzeResourceProblems(resource, null);
					if (diagnostic.getSeverity() != Diagnostic.OK) {
						resourceToDiagnosticMap.put(resource, diagnostic);
					} else {
						resourceToDiagnosticMap.remove(resource);
					}

					// Several notifications in a row lead to a single queued update.
					dispatchUpdateProblemIndication();
					break;
				}
				}
			} else {
				super.notifyChanged(notification);
			}
		}

		protected void dispatchUpdateProblemIndication() {
			// The dispatching flag allows only one pending asyncExec at a time; it is reset when
			// that update runs.
			if (updateProblemIndication && !dispatching) {
				dispatching = true;
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						dispatching = false;
						updateProblemIndication();
					}
				});
			}
		}

		@Override
		protected void setTarget(Resource target) {
			// basicSetTarget records the resource without walking its contents, so the adapter is
			// not added to every model object.
			basicSetTarget(target);
		}

		@Override
		protected void unsetTarget(Resource target) {
			basicUnsetTarget(target);
			// A resource leaving the set also loses its diagnostic, and the markers are refreshed.
			resourceToDiagnosticMap.remove(target);
			dispatchUpdateProblemIndication();
		}
	};

	protected void handleChangedResources() {
		// Runs only when there are changes and the editor is clean or the user agrees to drop its
		// edits. A dirty editor then reloads every resource in the set.
		if (!changedResources.isEmpty() && (!isDirty() || handleDirtyConflict())) {
			ResourceSet resourceSet = editingDomain.getResourceSet();
			if (isDirty()) {
				changedResources.addAll(resourceSet.getResources());
			}
			// Undo history is flushed because its commands refer to objects that the reload
			// replaces.
			editingDomain.getCommandStack().flush();

			// Turned off for the reload so load notifications only update the map; one update runs
			// at the end.
			updateProblemIndication = false;
			for (Resource resource : changedResources) {
				if (resource.isLoaded()) {
					resource.unload();
					try {
						resource.load(resourceSet.getLoadOptions());
					} catch (IOException exception) {
						// A load failure is recorded only if the resource has no diagnostic yet.
						if (!resourceToDiagnosticMap.containsKey(resource)) {
							resourceToDiagnosticMap.put(resource, analyzeResourceProblems(resource, exception));
						}
					}
				}
			}
			// The diagram draws the server's own copy of the file: the server reads it again too,
			// and the Outline shows the configuration read.
			dispatch(new RequestModelAction(getInjector().getInstance(GModelState.class).getClientOptions()))
					.thenRun(outline::scheduleRefresh);

			if (AdapterFactoryEditingDomain.isStale(editorSelection)) {
				setSelection(StructuredSelection.EMPTY);
			}

			updateProblemIndication = true;
			updateProblemIndication();
		}
	}

	/**
	 * Events may come from any thread, so the visitor only collects resources and every follow-up
	 * is posted to the display.
	 */
	protected IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			IResourceDelta delta = event.getDelta();
			try {
				class ResourceDeltaVisitor implements IResourceDeltaVisitor {
					protected ResourceSet resourceSet = editingDomain.getResourceSet();
					/**
					 * These shadow the editor's collections; savedResources in visit is the
					 * editor's own field.
					 */
					protected Collection<Resource> changedResources = new ArrayList<>();
					protected Collection<Resource> removedResources = new ArrayList<>();

					public boolean visit(IResourceDelta delta) {
						// Only files are checked, and their children are not visited; returning
						// true lets the walk descend into folders and projects.
						if (delta.getResource().getType() == IResource.FILE) {
							if (delta.getKind() == IResourceDelta.REMOVED
									|| delta.getKind() == IResourceDelta.CHANGED && delta
											.getFlags() != IResourceDelta.MARKERS) {
								// The second argument false means only resources already in the
								// set are found; other files give null and are ignored.
								Resource resource = resourceSet.getResource(URI.createPlatformResourceURI(
										delta.getFullPath().toString(), true), false);
								if (resource != null) {
									if (delta.getKind() == IResourceDelta.REMOVED) {
										removedResources.add(resource);
									} else if (!savedResources.remove(resource)) {
										changedResources.add(resource);
									}
								}
							}
							return false;
						}

						return true;
					}

					public Collection<Resource> getChangedResources() {
						return changedResources;
					}

					public Collection<Resource> getRemovedResources() {
						return removedResources;
					}
				}

				final ResourceDeltaVisitor visitor = new ResourceDeltaVisitor();
				delta.accept(visitor);

				if (!visitor.getRemovedResources().isEmpty()) {
					getSite().getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							removedResources.addAll(visitor.getRemovedResources());
							// A clean editor closes without asking. A dirty one keeps the removal
							// for handleActivate, which asks the user.
							if (!isDirty()) {
								getSite().getPage().closeEditor(PinCfgGLSPDiagramEditor.this, false);
							}
						}
					});
				}

				if (!visitor.getChangedResources().isEmpty()) {
					getSite().getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							changedResources.addAll(visitor.getChangedResources());
							// Changes are handled at once only if this editor is active; otherwise
							// they wait until partActivated calls handleActivate.
							if (getSite().getPage().getActiveEditor() == PinCfgGLSPDiagramEditor.this) {
								handleActivate();
							}
						}
					});
				}
			} catch (CoreException exception) {
				LOGGER.error(exception);
			}
		}
	};

	/**
	 * True means the user chose to discard this editor's changes.
	 */
	protected boolean handleDirtyConflict() {
		return MessageDialog.openQuestion(getSite().getShell(), "File Conflict",
				"There are unsaved changes that conflict with changes made outside the editor.  Do you wish to discard this editor's changes?");
	}

	protected void handleActivate() {
		// Clears read-only flags so they are evaluated again, and sets the selection again so
		// listeners see it after the reset.
		if (editingDomain.getResourceToReadOnlyMap() != null) {
			editingDomain.getResourceToReadOnlyMap().clear();

			setSelection(getSelection());
		}

		// Removal wins over changes. Agreeing closes the editor without saving; declining forgets
		// every queued removal, change and save.
		if (!removedResources.isEmpty()) {
			if (handleDirtyConflict()) {
				getSite().getPage().closeEditor(this, false);
			} else {
				removedResources.clear();
				changedResources.clear();
				savedResources.clear();
			}
		} else if (!changedResources.isEmpty()) {
			// Resources saved by this editor are not reloaded; both queues are emptied after
			// handling.
			changedResources.removeAll(savedResources);
			handleChangedResources();
			changedResources.clear();
			savedResources.clear();
		}
	}

	/**
	 * The server writes the files; the workspace then tells of changes that are this editor's own,
	 * not made outside.
	 */
	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// Recorded before the save so the change events the write produces are recognized as this
		// editor's own.
		savedResources.addAll(editingDomain.getResourceSet().getResources());
		super.doSave(progressMonitor);
	}

	public EditingDomain getEditingDomain() {
		
		return editingDomain;
	}

	/**
	 * Deferred selection update: highlights the selection, sends the updated root, then centers
	 * and fits the recorded ids. Each step waits for the previous action to complete.
	 */
	class DebouncingJob extends UIJob {
		private Object sel;
		private boolean padSelection;

		DebouncingJob(Object sel, boolean padSelection) {
			super("debouncing");
			this.sel = sel;
			this.padSelection = padSelection;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			List<String> centerOn = new ArrayList<>();
			updateMicro(sel, padSelection, true, centerOn);
			EMFModelState state = getInjector().getInstance(EMFModelState.class);
			if (centerOn.isEmpty()) {
				dispatch(new UpdateModelAction((GModelRoot) state.getRoot()));
			} else {
				dispatch(new UpdateModelAction((GModelRoot) state.getRoot()))
						.thenAccept(a -> dispatch(new CenterAction(centerOn, true, true))
								.thenAccept(b -> dispatch(new FitToScreenAction("fit", centerOn, 10, 1, true))));
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * The pending debounce job, replaced on each call to the two-argument updateMicro.
	 */
	private UIJob debouncingJob = null;

	/**
	 * Cancels the pending job and schedules a new one 100 ms later, so a burst of selections shows
	 * only the last. Example: calls at 0, 40 and 80 ms leave only the third job, which runs at
	 * about 180 ms.
	 */
	public void updateMicro(Object sel, boolean padSelection) {
		if (debouncingJob != null) {
			debouncingJob.cancel();
		}
		debouncingJob = new DebouncingJob(sel, padSelection);
		debouncingJob.schedule(100);
	}

	/**
	 * Marks pad nodes for sel and adds their ids to centerOn. Elements of a structured selection
	 * are handled recursively without resetting, so their highlights add up.
	 */
	public void updateMicro(Object sel, boolean padSelection, boolean resetHighlightStates, List<String> centerOn) {
		if (resetHighlightStates) {
			resetHighlightedStates();
		}
		
		EMFModelState state = getInjector().getInstance(EMFModelState.class);
		PinCfgModelState pinCfgState = (PinCfgModelState) state;

		if (sel instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) sel;

			for (Object element : ss.toList()) {
				updateMicro(element, padSelection, false, centerOn);
			}
		} else if (sel instanceof ResetSelection) {
			// nothing to do....
		} else {
			Set<String> allIds = state.getIndex().allIds();

			// For a pin entry, the first package pin with a configurable pad of the same name is
			// used. Its node is marked if present, else the pad's label element's parent; either
			// way the method returns after that pin.
			if (sel instanceof OutlinePin) {
				OutlinePin outlinepin = (OutlinePin) sel;
				Configuration pad = outlinepin.getPad();
				String id = pinCfgState.getIndex().indexEObject(pad);
				String padName = pad.getName();
				List<PinSetting> all = PinCfgHelper.getAllPinSettings(getPinConfiguration());
				com.st.stellar.pinmap.pinmapDsl.Package p = PinCfgHelper.instance.getPack(getPinConfiguration());
				// look for the first package pin having a pad with the same name
				for (Pin pin : p.getPins()) {
					Optional<Configuration> pad2 = pin.getPinConfigurations().stream() //
							.filter(ConfigurablePin.class::isInstance) //
							.map(ConfigurablePin.class::cast) //
							.map(ConfigurablePin::getRef) //
							.filter(it -> it.getName().equals(padName)) //
							.findFirst();
					if (pad2.isPresent()) {
						id = pinCfgState.getIndex().indexEObject(pad2.get());

						Optional<GModelElement> elt2 = pinCfgState.getIndex().get(id);
						if (elt2.isPresent()) {
							centerOn.add(id);
							if (padSelection) {
								selectedPad(elt2.get());
							} else {
								highlightPad(elt2.get());
							}
							return;
						} else {
							id = pinCfgState.getIndex().indexEObject(pad);
							// The label element's id is the pad's id plus LABEL_SUFFIX, and its
							// parent is the pad node to mark.
							Optional<GModelElement> eltLabel = pinCfgState.getIndex().get(id + PinCfgGModelFactory.LABEL_SUFFIX);
							if (eltLabel.isPresent()) {
								centerOn.add(id);
								if (padSelection) {
									selectedPad(eltLabel.get().getParent());
								} else {
									highlightPad(eltLabel.get().getParent());
								}
								return;
							}
						}
						LOGGER.error("UpdateMicro: Pin with name " + pad.getName() + " not found");
						return;
					}
				}
			} else if (sel instanceof OutlineFunction) {
				OutlineFunction of = (OutlineFunction) sel;
				Function function = of.getFunction();
				
				for(String id : allIds) {
					Optional<EObject> elt = pinCfgState.getIndex().getEObject(id);
					if(elt.isPresent() && Configuration.class.isInstance(elt.get())) {
						Configuration pad = (Configuration) elt.get();
						List<Function> functions = pad.getFunctions().stream().map(it -> it.getName()).collect(Collectors.toList());
						if(functions.contains(function)) {
							Optional<GModelElement> node = pinCfgState.getIndex().get(id);	
							if(node.isPresent()) {
								centerOn.add(id);
								highlightPad(node.get());
							}
						}
				    }
				}
			} else if (sel instanceof OutlinePeripheral) {
				OutlinePeripheral op = (OutlinePeripheral) sel;
				Peripheral periph = op.getPeripheral();
				
				for(String id : allIds) {
					Optional<EObject> elt = pinCfgState.getIndex().getEObject(id);
					if(elt.isPresent() && Configuration.class.isInstance(elt.get())) {
						Configuration pad = (Configuration) elt.get();
						List<Peripheral> pinPeriphs = pad.getFunctions().stream().map(it -> it.getName().getPeripheralRef()).collect(Collectors.toList());
						if(pinPeriphs.contains(periph)) {
							Optional<GModelElement> node = pinCfgState.getIndex().get(id);	
							if(node.isPresent()) {
								centerOn.add(id);
								highlightPad(node.get());
							}
						}
				    }
				}
			} else if (sel instanceof OutlinePeripheralFamily) {
				OutlinePeripheralFamily fam = (OutlinePeripheralFamily) sel;
				List<OutlinePeripheral> peripherals = fam.getPeripheralList();
				for (OutlinePeripheral periph : peripherals) {
					
					for(String id : allIds) {
						Optional<EObject> elt = pinCfgState.getIndex().getEObject(id);
						if(elt.isPresent() && Configuration.class.isInstance(elt.get())) {
							Configuration pad = (Configuration) elt.get();
							List<Peripheral> pinPeriphs = pad.getFunctions().stream().map(it -> it.getName().getPeripheralRef()).collect(Collectors.toList());
							if(pinPeriphs.contains(periph.getPeripheral())) {
								Optional<GModelElement> node = pinCfgState.getIndex().get(id);	
								if(node.isPresent()) {
									centerOn.add(id);
									highlightPad(node.get());
								}
							}
					    }
					}
				}
			} 
		}
	}

	/**
	 * Removes both highlight classes from every GNode in the index; the change is seen by the
	 * client only with the next model update.
	 */
	private void resetHighlightedStates() {
		EMFModelState state = getInjector().getInstance(EMFModelState.class);
		Set<String> toDeselect = state.getIndex().allIds();
		toDeselect.stream() //
				.map(it -> state.getIndex().get(it)) //
				.flatMap(Optional::stream) //
				.filter(GNode.class::isInstance) //
				.map(GNode.class::cast) //
				.forEach(it -> {
					it.getCssClasses().remove("highlighted");
					it.getCssClasses().remove("selectedPAD");

				});
	}

	/**
	 * Gets the current selection in this editor's diagram root viewer.
	 * 
	 * @return the current selection in the diagram root viewer
	 */
	@Override
	public ISelection getSelection() {
		// Reads the diagram's selection instead of the site's selection provider.
		return getDiagram().getSelection();
	}

	/**
	 * Resolves the ids, drops unknown ones and returns each element's container.
	 */
	protected List<GModelElement> toGModelElementsLabel(List<String> ids, GModelState modelState) {
		List<GModelElement> gElements = ids.stream() //
				.map(modelState.getIndex()::get) //
				.flatMap(Optional::stream) //
				.collect(Collectors.toList());

		return gElements.stream() //
				.map(it -> (GModelElement) it.eContainer()) //
				.collect(Collectors.toList()); //
	}

	/**
	 * Appends elements not already in toList, keeping their order.
	 */
	private void addUnique(List<GModelElement> fromList, List<GModelElement> toList) {
		for (GModelElement newSelectedElement : fromList) {
			if (!toList.contains(newSelectedElement)) {
				toList.add(newSelectedElement);
			}
		}

	}

	public Object getCurrentFamily() {
		PinConfiguration pinCfg = getPinConfiguration();
		pinCfg.getBoard();
		return null;
		
	}

	/**
	 * Reads the configuration held by the server model state reached through the diagram's
	 * injector.
	 */
	public PinConfiguration getPinConfiguration() {
		PinCfgModelState pinCfgState = (PinCfgModelState) getInjector().getInstance(EMFModelState.class);
		return pinCfgState.getPinConfiguration();
	}

	/**
	 * Marks the pad of the pin setting as selected and, once the model state is ready, updates,
	 * centers and fits on it. A pad name unknown to the configuration stops here.
	 */
	protected void highlightSelectedPin(PinSetting ps) {
		resetHighlightedStates();
		if (ps.getPad() == null) {
			return;
		}

		PinCfgHelper helper = PinCfgHelper.instance;
		EMFModelState state = getInjector().getInstance(EMFModelState.class);
		PinCfgModelState pinCfgState = (PinCfgModelState) state;

		PinConfiguration config = pinCfgState.getPinConfiguration();


		Configuration pad = helper.findPin(config, ps.getPad().getName());
		if (pad == null)
			return;

		String id = state.getIndex().indexEObject(ps.getPad());
		Optional<GModelElement> elt = state.getIndex().get(id);

		if (elt.isPresent()) {
			selectedPad(elt.get());
			List<String> centerOn = new ArrayList<>();
			centerOn.add(state.getIndex().indexEObject(pad));
			// Waiting on the initialized model state lets a caret move made before the diagram has
			// loaded still apply once it is ready.
			getModelStateOnceInitialized()
					.thenAccept(modelState -> dispatch(new UpdateModelAction((GModelRoot) state.getRoot()))
							.thenAccept(a -> dispatch(new CenterAction(centerOn, true, true))
									.thenAccept(b -> dispatch(new FitToScreenAction("fit", centerOn, 10, 1, true)))));

		} else {
			LOGGER.info("Cannot find graphical element for pad '" + ps.getPad().getName() + "'");
			
			// Fallback when the pad object has no diagram element: uses the first pin setting
			// whose pad has the same name and its model element.
			Stream<Configuration> pins = PinCfgHelper.getAllPinSettings(config).stream() //
					.map(it -> it.getPad()) //
					.filter(i -> i.getName().equals(pad.getName()));
			Optional<Configuration> first = pins.findFirst();
			if(first.isPresent()) {
				Configuration p = first.get();
				Optional<GModelElement> pinElement = pinCfgState.getModelElement(p);
				if(pinElement.isPresent()) {
					LOGGER.info("found: " + pinElement);
					selectedPad(pinElement.get());
					
					List<String> centerOn = new ArrayList<>();
					centerOn.add(state.getIndex().indexEObject(pad));
					getModelStateOnceInitialized()
							.thenAccept(modelState -> dispatch(new UpdateModelAction((GModelRoot) state.getRoot()))
									.thenAccept(a -> dispatch(new CenterAction(centerOn, true, true))
											.thenAccept(b -> dispatch(new FitToScreenAction("fit", centerOn, 10, 1, true)))));
				} else {
					LOGGER.error("Cannot find: " + p.getName());
				}
			}
		}

	}

	/**
	 * Static, so it is shared by every editor of this class; selecting a pad in one editor removes
	 * the class from the last pad marked by any of them.
	 */
	static GModelElement lastSelectedPad = null;

	/**
	 * Only one pad carries "selectedPAD" at a time, while any number can carry "highlighted".
	 */
	private void selectedPad(GModelElement elt) {
		if(lastSelectedPad != null) {
			lastSelectedPad.getCssClasses().remove("selectedPAD");
		}
		
		elt.getCssClasses().add("selectedPAD");
		lastSelectedPad = elt;
	}

	private void highlightPad(GModelElement elt) {
		elt.getCssClasses().add("highlighted");

	}

	public void selectionChanged(SelectionChangedEvent event) {
		// Each registered listener is notified in its own runnable on the UI thread, after the
		// current event.
		for (Object listener : getListeners()) {
			UIUtil.asyncExec(() -> ((ISelectionChangedListener) listener).selectionChanged(event));
		}
	}
	
	public List<OutlinePeripheralFamily> getCategories(PinConfiguration cfg) {		
		Set<OutlinePeripheralFamily> peripheralsList = OutlinePeripheralFamily.getPackagePeripheralFamilies(cfg);
		// The order follows the iteration order of the returned set; the list cannot be modified.
		return Collections.unmodifiableList(peripheralsList.stream().toList());
	}

	/**
	 * Returns the pins of the first outline function with the same name across all families and
	 * peripherals, or a new empty list.
	 */
	public List<OutlinePin> getPins(Function function) {
		List<OutlinePeripheralFamily> categories = getCategories(getPinConfiguration());
		for(OutlinePeripheralFamily cat : categories) {
			List<OutlinePeripheral> peripherals = cat.getPeripheralList();
			for(OutlinePeripheral periph : peripherals) {
				List<OutlineFunction> functions = periph.getFunctionsList();
				for(OutlineFunction f : functions) {
					if(function.getName().equals(f.getName())) {
						return f.getPinsList();
					}
				}
			}
		}
		return new ArrayList<>();

	}
	
	protected GLSPDiagramComposite createGLSPDiagramComposite() {
		// dispatch and getModelStateOnceInitialized cast getDiagram to this type, so they depend
		// on this override.
		return new MyGLSPDiagramComposite(getEditorId(), this);
	}
	
	private CompletableFuture<GModelState> getModelStateOnceInitialized() {
		MyGLSPDiagramComposite diagram = (MyGLSPDiagramComposite) getDiagram();
		return diagram.getModelStateOnceInitialized();
	}

	  private Stream<GModelElement> toGModelElementStream(StructuredSelection selection) {
	        // Keeps only the diagram elements of the selection.
	        return selection.toList().stream() //
	                .filter(GModelElement.class::isInstance) //
	                .map(GModelElement.class::cast); //
	    }


	    private List<GModelElement> toGModelElements(Collection<String> ids,
	                                                 GModelState modelState) {
	        // Ids missing from the index are dropped.
	        return ids.stream() //
	                .map(modelState.getIndex()::get) //
	                .flatMap(Optional::stream) //
	                .collect(Collectors.toList());
	    }

	
	
    public CompletableFuture<Void> dispatch(final Action action) {
		// Forwards to the composite; the returned future lets callers chain further actions.
		MyGLSPDiagramComposite diagram = (MyGLSPDiagramComposite) getDiagram();
		return diagram.dispatch(action);
	}
	
	public Injector getInjector() {
		// Callers such as the migration job check for null before using it.
		return getDiagram().getInjector();
	}
	  
	Browser getBrowser() {
		// The browser the diagram is shown in; the menu and browser functions are installed on it.
		return getDiagram().getBrowser();
	}
}
