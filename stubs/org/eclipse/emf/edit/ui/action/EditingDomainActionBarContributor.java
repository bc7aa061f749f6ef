// SKELETON: to be written
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class EditingDomainActionBarContributor extends EditorActionBarContributor implements IMenuListener {
	public static final int ADDITIONS_LAST_STYLE = 0x1;

	protected LoadResourceAction loadResourceAction;
	protected ValidateAction validateAction;
	protected ControlAction controlAction;
	protected int style;
	protected IEditorPart activeEditor;

	public EditingDomainActionBarContributor(int style) {
		this.style = style;
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		activeEditor = part;
	}

	public IEditorPart getActiveEditor() {
		return activeEditor;
	}

	@Override
	public void menuAboutToShow(IMenuManager menuManager) {
	}

	protected void addGlobalActions(IMenuManager menuManager) {
	}
}
