/*
 * A diagram composite for the pin configuration editor that keeps its own selection in place of
 * the base composite's. updateSelection waits for the model to initialise, resolves a
 * SelectAction's IDs to graph elements, and stores the first selected element as the current
 * selection, or an empty selection for a package or when nothing resolves. It notifies the
 * selection listener, then schedules a UI job that activates the editor and writes the saved
 * legend state into the legend element's arguments. getSelection returns the stored selection.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgGModelFactory;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PreferenceManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramComposite;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.actions.SelectAction;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

public class MyGLSPDiagramComposite extends GLSPDiagramComposite {

	/**
	 * Holds at most one element; it starts empty and updateSelection replaces it with a new
	 * selection object each time.
	 */
	private StructuredSelection overridenCurrentSelection = StructuredSelection.EMPTY;
	private PinCfgGLSPDiagramEditor editor;

	public MyGLSPDiagramComposite(final String editorId, PinCfgGLSPDiagramEditor editor) {
		super(editorId);
		this.editor = editor;
	}

	/**
	 * Returns a completable future that resolves with the {@link GModelState} once the diagram
	 * is initialized.
	 *
	 * @return the future model state
	 */
	public CompletableFuture<GModelState> getModelStateOnceInitialized() {
		// Requests the model state only after initialisation completes, so callers never see a
		// model that has not loaded.
		return onceModelInitialized().thenCompose(initialized -> getModelState());
	}

	@Override
	protected CompletableFuture<Void> dispatch(final Action action) {
		return super.dispatch(action);
	}

	public Stream<GModelElement> toGModelElementStream(final StructuredSelection selection) {
		return selection.toList().stream().filter(GModelElement.class::isInstance)
				.map(GModelElement.class::cast);
	}

	/**
	 * IDs that are missing from the index are skipped, so the result can be shorter than ids, or
	 * empty.
	 */
	public List<GModelElement> toGModelElements(final Collection<String> ids, final GModelState modelState) {
		return ids.stream()  //
				.map(modelState.getIndex()::get)   //
				.flatMap(Optional::stream)  //
				.collect(Collectors.toList());
	}

	@Override
	public ISelection getSelection() {
		return overridenCurrentSelection;
	}

	public void updateSelection(final SelectAction selectAction) {
	    getModelStateOnceInitialized()
        .thenAccept(modelState -> {
			List<String> selectedIds = selectAction.getSelectedElementsIDs();
			List<String> deselectedIds = selectAction.getDeselectedElementsIDs();

			List<GModelElement> selectedGModelElements = toGModelElements(selectedIds, modelState);
			// Example: if ID "p1" is not in the index, only the first ID is retried as "p1" plus
			// LABEL_SUFFIX, and the container of that label becomes the selected element.
			if (selectedGModelElements.size() == 0) {
				// Fall back to the pin label and select its container
				Optional<String> first = selectedIds.stream().findFirst();
				if (first.isPresent()) {
					String labelId = selectedIds.stream().findFirst().get();
					labelId += PinCfgGModelFactory.LABEL_SUFFIX;
					List<String> newIds = new ArrayList<String>();
					newIds.add(labelId);
					selectedGModelElements = toGModelElementsLabel(newIds, modelState);
				}
			}
			
			// Taken from the newly selected elements only, before the merge with the old
			// selection; only this element can become the current selection.
			Optional<GModelElement> first = selectedGModelElements.stream().findFirst();
			
			List<GModelElement> deselectedGModelElements = toGModelElements(deselectedIds, modelState);
			List<GModelElement> selection = toGModelElementStream((StructuredSelection)getSelection()).collect(Collectors.toList());

			selection.removeAll(deselectedGModelElements);
			addUnique(selectedGModelElements, selection);

			if (first.isPresent()) {
				
				// A package clears the stored selection without notifying the listener, unlike the
				// other two branches.
				if(first.get().getType().equals("package")) {
					overridenCurrentSelection =  StructuredSelection.EMPTY; 
				}else {
					overridenCurrentSelection =  new StructuredSelection(first.get()); 
			        selectionListener.selectionChanged(new SelectionChangedEvent(this, overridenCurrentSelection));
				}
			} else {
				overridenCurrentSelection =  StructuredSelection.EMPTY; 
		        selectionListener.selectionChanged(new SelectionChangedEvent(this, overridenCurrentSelection));
			}
		})//
        .thenRun(() ->
        new UIJob("setFocus") {
        	@Override
        	public IStatus runInUIThread(final IProgressMonitor monitor) {
        		IWorkbenchPage page = editor.getEditorSite().getPage();

        		if (page != null) {
        			page.activate(editor);
        		}
				// The cast requires the injector to bind EMFModelState to a PinCfgModelState
				// instance.
				PinCfgModelState pinCfgState = (PinCfgModelState) getInjector().getInstance(EMFModelState.class);
				Optional<GModelElement> legendGmodel = pinCfgState.getIndex().get("legend");
				if(legendGmodel.isPresent()) {
					// Read from preferences and defaults to "false" when nothing is stored for
					// this file.
					String legendState = getCurrentLegendState(pinCfgState);
					legendGmodel.get().getArgs().put("state", legendState);
				}

        		return Status.OK_STATUS;
        	}
        }.schedule());
	}


	/**
	 * Resolves IDs the same way as toGModelElements, then maps each element to its container, so
	 * label IDs yield the elements that own them; each container must be a GModelElement or the
	 * cast throws.
	 */
	protected List<GModelElement> toGModelElementsLabel(final List<String> ids, final GModelState modelState) {
		List<GModelElement> gElements = ids.stream()
				.map(modelState.getIndex()::get)
				.flatMap(Optional::stream)
				.collect(Collectors.toList());

		return gElements.stream() //
				.map(it -> (GModelElement)it.eContainer())
				.collect(Collectors.toList());

	}
	
	private String getCurrentLegendState(final PinCfgModelState modelState) {
		// Keyed by the URI path of the resource that holds the pin configuration, so each file
		// keeps its own legend state.
		String key = modelState.getPinConfiguration().eResource().getURI().path();
		return  PreferenceManager.getPreference(key ,  "false");
    }

	
	public PinCfgGLSPDiagramEditor getEditor() {
		return editor;
	}

}
