// SKELETON: to be written
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public abstract class GLSPDiagramEditor extends EditorPart
		implements ISelectionProvider, ISelectionChangedListener, ITabbedPropertySheetPageContributor {

	protected ISelectionChangedListener selectionListener = this;
	private GLSPDiagramComposite diagram;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		diagram = createGLSPDiagramComposite();
	}

	protected abstract GLSPDiagramComposite createGLSPDiagramComposite();

	protected abstract void installBrowserFunctions();

	protected abstract void createBrowserMenu();

	public GLSPDiagramComposite getDiagram() {
		return diagram;
	}

	public String getEditorId() {
		return getSite() == null ? null : getSite().getId();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		addListenerObject(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		removeListenerObject(listener);
	}

	@Override
	public ISelection getSelection() {
		return diagram.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
	}

	@Override
	public String getContributorId() {
		return getEditorId();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}
}
