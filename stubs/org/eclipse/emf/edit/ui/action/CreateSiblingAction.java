// SKELETON: to be written
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

public class CreateSiblingAction extends Action {
	public CreateSiblingAction(IEditorPart editorPart, ISelection selection, Object descriptor) {
	}
}
