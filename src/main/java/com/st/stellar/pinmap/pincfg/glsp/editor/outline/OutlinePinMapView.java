package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

import com.st.stellar.pinmap.helpers.PinCfgHelper;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;
import com.st.stellar.pinmap.pincfg.glsp.editor.ResetSelection;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePeripheralFamily;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.data.OutlinePin;

/**
 * The Outline of a pin configuration editor: a name filter, a PAD filter and the tree of
 * peripheral families, peripherals, functions and pads of the configuration's device package.
 * While linked with the editor, a selection in the tree highlights its pads in the diagram.
 */
public class OutlinePinMapView extends ContentOutlinePage {
	private final PinCfgGLSPDiagramEditor editor;
	/**
	 * False until the toolbar action sets it, so selections do not reach the diagram by default.
	 */
	private boolean linkWithEditor;
	private Composite control;
	private TreeViewer viewer;
	private OutlineFunctionsDecorator decorator;
	private PinConfiguration shownConfiguration;
	/** The family nodes last shown; they cache their children, so they are disposed on rebuild. */
	private Object[] families = new Object[0];
	private Resource listenedResource;
	/**
	 * Guarded by this. It is true while a rebuild is queued and not yet run, so a burst of changes
	 * queues only one rebuild.
	 */
	private boolean refreshPending;

	/**
	 * Rebuilds the tree after any change of the configuration's resource (an assigned, cleared or
	 * renamed pin, a reload). Notifications may come from the GLSP server's thread, so the rebuild
	 * runs on the display's thread, once for a burst of changes.
	 */
	private final EContentAdapter modelListener = new EContentAdapter() {
		@Override
		public void notifyChanged(Notification notification) {
			// The super call attaches the adapter to contents added below the resource, so changes
			// to those contents are seen too.
			super.notifyChanged(notification);
			// Touch notifications change no value, so they cause no rebuild.
			if (!notification.isTouch()) {
				scheduleRefresh();
			}
		}
	};

	public OutlinePinMapView(PinCfgGLSPDiagramEditor editor) {
		this.editor = editor;
	}

	public void setLinkWithEditor(boolean linkWithEditor) {
		this.linkWithEditor = linkWithEditor;
	}

	@Override
	public void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(control);
		OutlineStringFilter stringFilter = new OutlineStringFilter();
		OutlinePADsFilter padsFilter = new OutlinePADsFilter();
		Text nameField = createFilterField("Filter by name (* and ? as wildcards)");
		Text padField = createFilterField("Filter by PAD (for example pa1)");

		// The tree sits in this page's own composite below the two filter fields. getControl
		// returns that composite, not the tree.
		super.createControl(control);
		viewer = getTreeViewer();
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		decorator = new OutlineFunctionsDecorator(viewer, editor, padsFilter, stringFilter);
		viewer.setContentProvider(new OutlineFunctionsContentProvider(editor) {
			@Override
			public Object[] getElements(Object inputElement) {
				Object[] elements = super.getElements(inputElement);
				// Each setInput calls this. The families returned are remembered so the next
				// rebuild can dispose them, and null is stored as an empty array.
				families = elements == null ? new Object[0] : elements;
				return elements;
			}
		});
		ColumnViewerToolTipSupport.enableFor(viewer);
		viewer.setComparator(new OutlineFunctionsSorter());
		viewer.setFilters(new ViewerFilter[] { stringFilter, padsFilter });
		nameField.addModifyListener(e -> {
			stringFilter.setFilterString(nameField.getText());
			refreshFiltered(nameField);
		});
		padField.addModifyListener(e -> {
			padsFilter.setFilterString(padField.getText());
			refreshFiltered(padField);
		});

		// The editor creates this page before its diagram has a model: the input comes with the
		// first model.
		editor.getDiagram().onceModelInitialized().thenRun(this::scheduleRefresh);
	}

	/**
	 * The styled texts of the label provider with the decorator's icons and the label provider's
	 * tooltips.
	 */
	private DelegatingStyledCellLabelProvider createLabelProvider() {
		OutlineFunctionsLabelProvider labels = new OutlineFunctionsLabelProvider(decorator);
		return new DelegatingStyledCellLabelProvider(labels) {
			@Override
			public Image getImage(Object element) {
				return decorator.decorateImage(super.getImage(element), element);
			}

			@Override
			public String getToolTipText(Object element) {
				return labels.getToolTipText(element);
			}
		};
	}

	private Text createFilterField(String message) {
		Text field = new Text(control, SWT.SEARCH | SWT.ICON_CANCEL);
		field.setMessage(message);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(field);
		return field;
	}

	/** Shows what a filter keeps, opened up to the pads. */
	private void refreshFiltered(Text field) {
		viewer.refresh();
		// An empty filter leaves the tree's expansion as it was.
		if (!field.getText().isEmpty()) {
			viewer.expandAll();
		}
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager,
			IStatusLineManager statusLineManager) {
		toolBarManager.add(new LinkWithEditorAction(this));
	}

	/**
	 * While linked, hands the selection to the diagram: a selected pad is marked as the selected
	 * one, other nodes highlight their pads, and an empty selection clears the highlights.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		if (!linkWithEditor) {
			return;
		}
		IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		if (selection.isEmpty()) {
			editor.updateMicro(new ResetSelection(), false);
		} else {
			// The flag is true when any selected node is an OutlinePin.
			editor.updateMicro(selection, selection.toList().stream().anyMatch(OutlinePin.class::isInstance));
		}
	}

	/** Rebuilds the tree soon, also for a configuration the server has read again. */
	public synchronized void scheduleRefresh() {
		// Before createControl or after disposal there is no display to run on, so the request is
		// dropped.
		if (refreshPending || control == null || control.isDisposed()) {
			return;
		}
		refreshPending = true;
		control.getDisplay().asyncExec(this::refresh);
	}

	/**
	 * Rebuilds the tree from the configuration's package and listens to the configuration's
	 * resource (again, when it was replaced).
	 */
	private void refresh() {
		synchronized (this) {
			// The flag is cleared first, so a change that arrives during this rebuild queues
			// another one.
			refreshPending = false;
		}
		// The page may have been disposed between queuing this rebuild and running it.
		if (control.isDisposed()) {
			return;
		}
		PinConfiguration configuration = editor.getPinConfiguration();
		listenTo(configuration == null ? null : configuration.eResource());
		if (configuration != shownConfiguration) {
			// The label provider keeps the configuration it read first: a new one for a reloaded
			// configuration.
			shownConfiguration = configuration;
			viewer.setLabelProvider(createLabelProvider());
		}
		// The old families must be disposed before setInput, because setInput's getElements call
		// stores the new ones in the same field.
		disposeFamilies();
		viewer.setInput(PinCfgHelper.instance.getPack(configuration));
	}

	private void listenTo(Resource resource) {
		if (resource == listenedResource) {
			return;
		}
		if (listenedResource != null) {
			listenedResource.eAdapters().remove(modelListener);
		}
		listenedResource = resource;
		if (resource != null) {
			resource.eAdapters().add(modelListener);
		}
	}

	private void disposeFamilies() {
		// Every top-level element must be an OutlinePeripheralFamily for this cast.
		for (Object family : families) {
			((OutlinePeripheralFamily) family).dispose();
		}
		families = new Object[0];
	}

	@Override
	public void dispose() {
		// Detaching from the resource stops model changes from scheduling rebuilds of this page.
		listenTo(null);
		disposeFamilies();
		super.dispose();
	}
}
