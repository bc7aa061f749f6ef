// Stand-in for EMF's edit UI (org.eclipse.emf.edit.ui.action), which no registry serves: the action that creates a sibling of the selected object.
package org.eclipse.emf.edit.ui.action;

import java.util.Collections;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Creates, through the editor's editing domain, the child that the descriptor (a command
 * parameter of the item providers) describes beside the selected object.
 */
public class CreateSiblingAction extends Action {
	private final EditingDomain domain;
	private final Command command;

	public CreateSiblingAction(IEditorPart editorPart, ISelection selection, Object descriptor) {
		domain = ((IEditingDomainProvider) editorPart).getEditingDomain();
		// The selection is cast without a check and its first element is used; EMF's action gives
		// an unexecutable command unless exactly one object is selected.
		Object sibling = ((IStructuredSelection) selection).getFirstElement();
		command = CreateChildCommand.create(domain, domain.getParent(sibling), descriptor,
				Collections.singleton(sibling));
		setText(command.getLabel());
		setEnabled(command.canExecute());
	}

	@Override
	public void run() {
		domain.getCommandStack().execute(command);
	}
}
