/*
 * Wires the pin configuration classes into a GLSP diagram session through Guice bindings. The
 * source storage fills the model state with the parsed configuration, the model factory reads that
 * state to build the graph, and the operation handlers act on that same state when the client
 * sends pin operations.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import org.eclipse.glsp.server.di.DiagramModule;
import org.eclipse.glsp.server.di.MultiBinding;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.glsp.server.features.core.model.GModelFactory;
import org.eclipse.glsp.server.features.core.model.SourceModelStorage;
import org.eclipse.glsp.server.model.GModelState;
import org.eclipse.glsp.server.operations.OperationHandler;

import com.st.stellar.pinmap.pincfg.glsp.server.diagram.PinCfgDiagramConfiguration;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgGModelFactory;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgSourceModelStorage;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.AssignPinFunctionOperationHandler;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.PopupStateChangeOperationHandler;
import com.st.stellar.pinmap.pincfg.glsp.server.operations.RenamePinOperationHandler;

/**
 * The GLSP server's module of the "pincfg" diagram, one per client session: the pin configuration
 * model state (also the session's EMFModelState), its storage in the .pincfg text, the graph drawn
 * from it and the pin operations.
 */
public class PinCfgEclipseDiagramModule extends DiagramModule {
	@Override
	protected Class<? extends DiagramConfiguration> bindDiagramConfiguration() {
		return PinCfgDiagramConfiguration.class;
	}

	@Override
	protected Class<? extends GModelState> bindGModelState() {
		return PinCfgModelState.class;
	}

	@Override
	protected void configureGModelState(Class<? extends GModelState> gmodelStateClass) {
		super.configureGModelState(gmodelStateClass);
		// Binding the EMF flavour of the state to the same class lets components that inject
		// EMFModelState reach the pin configuration's state; super binds GModelState itself first.
		bind(EMFModelState.class).to(PinCfgModelState.class);
	}

	@Override
	protected Class<? extends SourceModelStorage> bindSourceModelStorage() {
		return PinCfgSourceModelStorage.class;
	}

	@Override
	protected Class<? extends GModelFactory> bindGModelFactory() {
		return PinCfgGModelFactory.class;
	}

	@Override
	protected void configureOperationHandlers(MultiBinding<OperationHandler<?>> binding) {
		// Calling super first keeps the handlers the base module registers, and the three pin
		// handlers are added alongside them.
		super.configureOperationHandlers(binding);
		binding.add(AssignPinFunctionOperationHandler.class);
		binding.add(RenamePinOperationHandler.class);
		binding.add(PopupStateChangeOperationHandler.class);
	}

	@Override
	public String getDiagramType() {
		// Names this module's diagram kind. The graph root that the factory builds uses the same
		// string as its id, but the two values are set separately.
		return "pincfg";
	}
}
