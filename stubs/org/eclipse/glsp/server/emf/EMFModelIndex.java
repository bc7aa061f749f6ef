// Stand-in for GLSP's EMF server module (org.eclipse.glsp.server.emf), which no registry serves: the index of the current graph that also knows the EMF object each graph element shows.
package org.eclipse.glsp.server.emf;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.glsp.graph.GEdge;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.GModelIndex;

/**
 * Answers the graph queries from the index of the model state's current root, and keeps the ids
 * given to EMF objects for the whole session, so an object keeps its id across model updates.
 */
public class EMFModelIndex implements GModelIndex {

	protected GModelIndex graphIndex = GModelIndex.empty();

	protected final Map<String, EObject> idToEObject = new ConcurrentHashMap<>();

	protected final Map<EObject, String> eObjectToId = new ConcurrentHashMap<>();

	/** Follows a new graph root: the graph queries answer from its index from now on. */
	public void setGraphIndex(final GModelIndex graphIndex) {
		this.graphIndex = graphIndex;
	}

	public Optional<EObject> getEObject(final String id) {
		return Optional.ofNullable(idToEObject.get(id));
	}

	public Optional<EObject> getEObject(final GModelElement element) {
		return getEObject(element.getId());
	}

	/**
	 * The id of the object, given on its first call: its name when it has one that no other
	 * object holds yet (else the name with a number), the name of its class with a number
	 * otherwise.
	 */
	public synchronized String indexEObject(final EObject eObject) {
		String id = eObjectToId.get(eObject);
		if (id == null) {
			EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name");
			Object name = nameFeature == null ? null : eObject.eGet(nameFeature);
			String base = name instanceof String ? (String) name : eObject.eClass().getName();
			id = base;
			for (int i = 1; idToEObject.containsKey(id); i++) {
				id = base + "_" + i;
			}
			eObjectToId.put(eObject, id);
			idToEObject.put(id, eObject);
		}
		return id;
	}

	/** Lets one more graph id stand for the object, or for none when it is null. */
	public void indexEObject(final String id, final EObject eObject) {
		if (eObject == null) {
			idToEObject.remove(id);
		} else {
			idToEObject.put(id, eObject);
		}
	}

	@Override
	public Optional<GModelElement> get(final String elementId) {
		return graphIndex.get(elementId);
	}

	@Override
	public Set<GModelElement> getAll(final Collection<String> elementIds) {
		return graphIndex.getAll(elementIds);
	}

	@Override
	public Collection<GEdge> getIncomingEdges(final GModelElement node) {
		return graphIndex.getIncomingEdges(node);
	}

	@Override
	public Collection<GEdge> getOutgoingEdges(final GModelElement node) {
		return graphIndex.getOutgoingEdges(node);
	}

	@Override
	public Set<String> allIds() {
		return graphIndex.allIds();
	}

	@Override
	public GModelElement getRoot() {
		return graphIndex.getRoot();
	}

	@Override
	public int getCounter(final EClass eClass, final Function<Integer, String> idProvider) {
		return graphIndex.getCounter(eClass, idProvider);
	}

	@Override
	public int getTypeCount(final EClass eClass) {
		return graphIndex.getTypeCount(eClass);
	}

	@Override
	public void clear() {
		graphIndex.clear();
	}
}
