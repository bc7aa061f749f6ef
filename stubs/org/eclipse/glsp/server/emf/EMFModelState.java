// Stand-in for GLSP's EMF server module (org.eclipse.glsp.server.emf), which no registry serves: a model state whose index also maps graph ids to EMF objects.
package org.eclipse.glsp.server.emf;

import org.eclipse.glsp.graph.GModelIndex;
import org.eclipse.glsp.graph.GModelRoot;
import org.eclipse.glsp.server.model.DefaultGModelState;

/**
 * The state of a diagram of an EMF model: one index for the whole session, which follows each new
 * graph root.
 */
public class EMFModelState extends DefaultGModelState {

	protected final EMFModelIndex emfIndex = new EMFModelIndex();

	@Override
	protected GModelIndex getOrUpdateIndex(final GModelRoot newRoot) {
		emfIndex.setGraphIndex(GModelIndex.get(newRoot));
		return emfIndex;
	}

	@Override
	public EMFModelIndex getIndex() {
		return emfIndex;
	}
}
