package com.st.stellar.pinmap.pincfg.glsp.server.diagram;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.glsp.graph.GraphPackage;
import org.eclipse.glsp.server.diagram.BaseDiagramConfiguration;
import org.eclipse.glsp.server.layout.ServerLayoutKind;
import org.eclipse.glsp.server.types.EdgeTypeHint;
import org.eclipse.glsp.server.types.ShapeTypeHint;

/**
 * The "pincfg" diagram: the server places and sizes every element, so the client needs no bounds
 * pass; nothing is created, moved or deleted from the diagram itself.
 */
public class PinCfgDiagramConfiguration extends BaseDiagramConfiguration {

	@Override
	public Map<String, EClass> getTypeMappings() {
		// Every element the factory builds is a plain GNode, so each of its types maps to GNODE.
		Map<String, EClass> mappings = super.getTypeMappings();
		mappings.put("package", GraphPackage.Literals.GNODE);
		mappings.put("pin", GraphPackage.Literals.GNODE);
		mappings.put("legend", GraphPackage.Literals.GNODE);
		mappings.put("legend:entry", GraphPackage.Literals.GNODE);
		return mappings;
	}

	@Override
	public List<ShapeTypeHint> getShapeTypeHints() {
		return List.of();
	}

	@Override
	public List<EdgeTypeHint> getEdgeTypeHints() {
		return List.of();
	}

	@Override
	public ServerLayoutKind getLayoutKind() {
		// No layout engine runs on the server. createGModel sets every position itself.
		return ServerLayoutKind.NONE;
	}

	@Override
	public boolean needsClientLayout() {
		// Sizes come from the factory's per-character estimate, not from rendered text, so the
		// client has no bounds to measure.
		return false;
	}
}
