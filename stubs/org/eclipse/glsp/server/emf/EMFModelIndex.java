// SKELETON: to be written
package org.eclipse.glsp.server.emf;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;

public abstract class EMFModelIndex implements GModelIndex {
	public abstract Optional<EObject> getEObject(String id);

	public abstract Optional<EObject> getEObject(GModelElement element);

	public abstract String indexEObject(EObject eObject);
}
