/*
 * Renders a form for the first pin setting behind the current diagram selection, inside a white
 * composite on a property tab. createControls must run before setInput, because setInput fills the
 * container that createControls builds. setInput resolves the selected graph elements to model
 * objects through the editor's EMF model state index, picks the first PinSetting, disposes the
 * previous form and renders a new one. A selection with no pin setting leaves the earlier form
 * showing.
 */
package com.st.stellar.pinmap.glsp;

import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.pincfg.glsp.editor.Activator;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecp.ui.view.ECPRendererException;
import org.eclipse.emf.ecp.ui.view.swt.ECPSWTViewRenderer;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramEditor;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class PinPropertySection extends PinAbstractPropertySection{

	private static final String TITLE = "Pin Specific Information";
	private static final String DESCRIPTION = "Shows the selected pin specific information";
	/**
	 * Parent of the rendered pin form; created once in createControls and emptied and refilled by
	 * each setInput that finds a pin setting.
	 */
	private Composite container;


	public PinPropertySection() {
		this.title = TITLE;
		this.description = DESCRIPTION;
	}

	@Override
	public void createControls(final Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);
		container = new Composite(parent, SWT.NONE);
		container.setBackground(container.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Fills the parent, with a 10-pixel margin on every side of the rendered form.
		container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());

	}


	@Override
	public void setInput(final IWorkbenchPart part, final ISelection selection) {
		super.setInput(part, selection);
		if (selection instanceof IStructuredSelection) {
			// The cast requires the part that delivers the selection to be a GLSP diagram editor;
			// any other part type throws ClassCastException here.
			final GLSPDiagramEditor diagramEditor = (GLSPDiagramEditor) part;
			if (diagramEditor != null) {
				// Without an injector there is no model state to resolve elements against, so the
				// selection is ignored.
				if(diagramEditor.getDiagram().getInjector() != null) {

					final EMFModelState state = diagramEditor.getDiagram().getInjector().getInstance(EMFModelState.class);

					StructuredSelection structuredSelection = (StructuredSelection) selection;

					Stream<GModelElement> selectedGModelElements = //
							structuredSelection.toList().stream() //
							.filter(GModelElement.class::isInstance) //
							.map(GModelElement.class::cast);

					// Elements that have no EObject in the index yield an empty Optional, and the
					// flatMap drops them, so only resolvable elements remain.
					List<EObject> selectedPinConfigs = selectedGModelElements //
							.map(state.getIndex()::getEObject) //
							.flatMap(Optional::stream) //
							.collect(Collectors.toList());

					Optional<PinSetting> first = selectedPinConfigs.stream()
							.filter(PinSetting.class::isInstance)
							.map(PinSetting.class::cast).findFirst();
					// An empty selection, or one without any pin setting, returns before the
					// dispose loop, so the last rendered pin stays visible.
					if(first.isEmpty()) {
						return;
					}

					// Replace the previously rendered pin view
					for (Control control : container.getChildren()) {
						control.dispose();
					}
					try {
						ECPSWTViewRenderer.INSTANCE.render(container, first.get());
					} catch (ECPRendererException e) {
						// A render failure is logged with the pin's name and not rethrown, which
						// leaves the container empty because the old children were already
						// disposed.
						Activator.error("Cannot show the pin setting " + first.get().getName(), e);
					}
					// Lays out again so the controls created by render get positions and sizes in
					// the existing container.
					container.layout();
				}
			}
		}

	}

}
