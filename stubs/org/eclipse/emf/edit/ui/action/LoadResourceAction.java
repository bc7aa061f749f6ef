// Stand-in for EMF's edit UI (org.eclipse.emf.edit.ui.action), which no registry serves: the action that loads a resource into the editing domain.
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;

/**
 * Only constructed by the project's action bar contributor, which contributes it nowhere: so it
 * is a labelled action that does nothing of its own.
 */
public class LoadResourceAction extends Action {
	public LoadResourceAction() {
		super("&Load Resource...");
	}
}
