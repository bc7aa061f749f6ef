// SKELETON: to be written
package org.eclipse.glsp.ide.editor.ui;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.SelectAction;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.browser.Browser;

import com.google.inject.Injector;

public class GLSPDiagramComposite implements ISelectionProvider {

	protected ISelectionChangedListener selectionListener;
	private final String editorId;

	public GLSPDiagramComposite(final String editorId) {
		this.editorId = editorId;
	}

	public Injector getInjector() {
		return null;
	}

	public Browser getBrowser() {
		return null;
	}

	public CompletableFuture<Void> onceModelInitialized() {
		return new CompletableFuture<>();
	}

	public CompletableFuture<GModelState> getModelState() {
		return new CompletableFuture<>();
	}

	protected CompletableFuture<Void> dispatch(final Action action) {
		return new CompletableFuture<>();
	}

	public Map<String, IAction> getGlobalActions() {
		return Map.of();
	}

	protected void addUnique(final List<GModelElement> fromList, final List<GModelElement> toList) {
	}

	public void updateSelection(final SelectAction selectAction) {
	}

	@Override
	public ISelection getSelection() {
		return StructuredSelection.EMPTY;
	}

	@Override
	public void setSelection(ISelection selection) {
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}
}
