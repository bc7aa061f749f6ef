// Stand-in for EMF's edit UI (org.eclipse.emf.edit.ui.action), which no registry serves: the action that moves an object into a resource of its own.
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;

/**
 * Only constructed by the project's action bar contributor, which contributes it nowhere: so it
 * is a labelled action that does nothing of its own.
 */
public class ControlAction extends Action {
	public ControlAction() {
		super("&Control...");
	}
}
