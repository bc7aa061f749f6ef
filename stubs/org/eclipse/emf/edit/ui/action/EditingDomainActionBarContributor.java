// Stand-in for EMF's edit UI (org.eclipse.emf.edit.ui.action), which no registry serves: the base action bar contributor of editors with an editing domain.
package org.eclipse.emf.edit.ui.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Keeps the active editor and, as the listener of a context menu, fills it with the edit actions
 * the editor's action bars hold (undo, redo, select all) and the "additions" group, placed last
 * with {@link #ADDITIONS_LAST_STYLE}, else first. The subclass adds its own contributions.
 */
public class EditingDomainActionBarContributor extends EditorActionBarContributor implements IMenuListener {
	public static final int ADDITIONS_LAST_STYLE = 0x1;

	/** Set by the subclass; none of them is contributed here. */
	protected LoadResourceAction loadResourceAction;
	protected ValidateAction validateAction;
	protected ControlAction controlAction;

	protected int style;
	protected IEditorPart activeEditor;

	public EditingDomainActionBarContributor(int style) {
		this.style = style;
	}

	/** Nothing of its own on the toolbar. */
	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
	}

	/** Nothing of its own in the main menu. */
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
		if ((style & ADDITIONS_LAST_STYLE) == 0) {
			menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		}
		addGlobalActions(menuManager);
		if ((style & ADDITIONS_LAST_STYLE) != 0) {
			menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		}
	}

	/**
	 * Adds the undo, redo and select all handlers of the action bars, those there are.
	 */
	protected void addGlobalActions(IMenuManager menuManager) {
		// EMF's contributor adds undo, redo, cut, copy, paste and delete actions of its own; this
		// stub adds only handlers the action bars already hold.
		for (ActionFactory factory : new ActionFactory[] { ActionFactory.UNDO, ActionFactory.REDO,
				ActionFactory.SELECT_ALL }) {
			IAction action = getActionBars().getGlobalActionHandler(factory.getId());
			if (action != null) {
				menuManager.add(action);
			}
		}
	}
}
