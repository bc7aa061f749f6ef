// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.editor;

import org.eclipse.glsp.server.di.DiagramModule;
import org.eclipse.glsp.server.diagram.DiagramConfiguration;
import org.eclipse.glsp.server.features.core.model.GModelFactory;
import org.eclipse.glsp.server.features.core.model.SourceModelStorage;

public class PinCfgEclipseDiagramModule extends DiagramModule {
	@Override
	protected Class<? extends DiagramConfiguration> bindDiagramConfiguration() {
		return null;
	}

	@Override
	protected Class<? extends SourceModelStorage> bindSourceModelStorage() {
		return null;
	}

	@Override
	protected Class<? extends GModelFactory> bindGModelFactory() {
		return null;
	}

	@Override
	public String getDiagramType() {
		return "pincfg";
	}
}
