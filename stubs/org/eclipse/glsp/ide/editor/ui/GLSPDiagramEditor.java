// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the base of a GLSP diagram editor.
package org.eclipse.glsp.ide.editor.ui;

import java.nio.file.Paths;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.glsp.server.actions.SaveModelAction;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

/**
 * An editor showing its input file as a GLSP diagram. It is the site's selection provider: the
 * selections made in the diagram come to {@link #selectionChanged(SelectionChangedEvent)} and go
 * on to the selection listeners, which the part keeps as its listener objects
 * ({@link #getListeners()}). Its property listeners are therefore kept apart. It is also the
 * tabbed property contributor of its editor id.
 */
public abstract class GLSPDiagramEditor extends EditorPart
		implements ISelectionProvider, ISelectionChangedListener, ITabbedPropertySheetPageContributor {

	static Logger LOGGER = LogManager.getLogger(GLSPDiagramEditor.class);

	/** The listener the diagram tells of its selections: this editor. */
	protected ISelectionChangedListener selectionListener = this;
	/** Made by the first listener, which EditorPart's constructor adds before this class's fields are set. */
	private ListenerList<IPropertyListener> propertyListeners;
	private GLSPDiagramComposite diagram;
	private boolean dirty;

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		site.setSelectionProvider(this);
	}

	/**
	 * Creates the diagram and its Browser, lets the subclass install its Browser functions and
	 * menu, then opens the diagram's client session for the input file's location.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		diagram = createGLSPDiagramComposite();
		diagram.selectionListener = this;
		diagram.part = this;
		diagram.createControl(parent);
		installBrowserFunctions();
		createBrowserMenu();
		IURIEditorInput input = (IURIEditorInput) getEditorInput();
		diagram.initializeClientSession(Paths.get(input.getURI()).toUri().toString());
	}

	protected abstract GLSPDiagramComposite createGLSPDiagramComposite();

	protected abstract void installBrowserFunctions();

	protected abstract void createBrowserMenu();

	public GLSPDiagramComposite getDiagram() {
		return diagram;
	}

	public String getEditorId() {
		return getSite().getId();
	}

	@Override
	public void addSelectionChangedListener(final ISelectionChangedListener listener) {
		addListenerObject(listener);
	}

	@Override
	public void removeSelectionChangedListener(final ISelectionChangedListener listener) {
		removeListenerObject(listener);
	}

	@Override
	public ISelection getSelection() {
		return diagram.getSelection();
	}

	/** Hands the selection to the selection listeners, as if the diagram had made it. */
	@Override
	public void setSelection(final ISelection selection) {
		selectionChanged(new SelectionChangedEvent(this, selection));
	}

	/** Hands a selection of the diagram on to the selection listeners. */
	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		for (Object listener : getListeners()) {
			((ISelectionChangedListener) listener).selectionChanged(event);
		}
	}

	@Override
	public void addPropertyListener(final IPropertyListener listener) {
		if (propertyListeners == null) {
			propertyListeners = new ListenerList<>();
		}
		propertyListeners.add(listener);
	}

	@Override
	public void removePropertyListener(final IPropertyListener listener) {
		propertyListeners.remove(listener);
	}

	@Override
	protected void firePropertyChange(final int propertyId) {
		for (IPropertyListener listener : propertyListeners) {
			SafeRunner.run(new SafeRunnable() {
				@Override
				public void run() {
					listener.propertyChanged(GLSPDiagramEditor.this, propertyId);
				}
			});
		}
	}

	@Override
	public String getContributorId() {
		return getEditorId();
	}

	/** Follows the server's dirty state. */
	void setDirty(final boolean dirty) {
		if (this.dirty != dirty) {
			this.dirty = dirty;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Asks the server to save the model; the server then reports the clean state. The server
	 * writes the file itself, so the workspace is brought in step with the input's file at once.
	 */
	@Override
	public void doSave(final IProgressMonitor monitor) {
		IFile file = getEditorInput().getAdapter(IFile.class);
		diagram.dispatch(new SaveModelAction()).thenRun(() -> {
			if (file != null) {
				try {
					file.refreshLocal(IResource.DEPTH_ZERO, null);
				} catch (CoreException e) {
					LOGGER.error("Cannot refresh " + file, e);
				}
			}
		});
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		diagram.getBrowser().setFocus();
	}

	/** Closes the diagram's client session. */
	@Override
	public void dispose() {
		if (diagram != null) {
			diagram.dispose();
		}
		super.dispose();
	}
}
