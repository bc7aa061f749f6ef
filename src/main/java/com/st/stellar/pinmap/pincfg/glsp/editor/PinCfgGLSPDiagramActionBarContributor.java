/*
 * Contributes the toolbar and menu actions for the pin-configuration diagram editor, building on
 * the EMF editing-domain contributor. When an editor becomes active, setActiveEditor moves this
 * listener onto the new part's selection provider, replays its current selection and, for GLSP
 * editors, installs the diagram's global action handlers. Each selection change removes the
 * previously generated config actions from configMenuManager, regenerates them and inserts them
 * again in inputs, outputs and input-outputs blocks. The menu steps run only while
 * configMenuManager is non-null.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.edit.ui.action.ControlAction;
import org.eclipse.emf.edit.ui.action.CreateSiblingAction;
import org.eclipse.emf.edit.ui.action.EditingDomainActionBarContributor;
import org.eclipse.emf.edit.ui.action.LoadResourceAction;
import org.eclipse.emf.edit.ui.action.ValidateAction;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

public class PinCfgGLSPDiagramActionBarContributor extends EditingDomainActionBarContributor
		implements ISelectionChangedListener {

	/** Active editor. */
	protected IEditorPart activeEditorPart;

	/** Selection provider of the active editor. */
	protected ISelectionProvider selectionProvider;

	/** Refresh viewer action here. */
	protected IAction refreshViewerAction = new Action("&Refresh") {
		@Override
		public boolean isEnabled() {
			// Enabled only while the active editor can hand out a viewer; run checks again, so
			// running it with another kind of editor active does nothing.
			return activeEditorPart instanceof IViewerProvider;
		}

		@Override
		public void run() {
			if (activeEditorPart instanceof IViewerProvider) {
				Viewer viewer = ((IViewerProvider) activeEditorPart).getViewer();
				// A viewer provider may still return no viewer, in which case there is nothing to
				// refresh.
				if (viewer != null) {
					viewer.refresh();
				}
			}
		}
	};

	/** Config actions for the current selection. */
	protected Collection<IAction> configActions;

	/** Current menu manager. */
	protected IMenuManager configMenuManager;

	{
		// Instance initializer: fills the inherited action fields before the constructor body
		// runs, so the superclass has concrete load, validate and control actions to contribute.
		loadResourceAction = new LoadResourceAction();
		validateAction = new ValidateAction();
		controlAction = new ControlAction();
	}

	public PinCfgGLSPDiagramActionBarContributor() {
		super(ADDITIONS_LAST_STYLE);
	}

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager){
		super.contributeToToolBar(toolBarManager);
		// Named separators give later contributions fixed anchor groups at the end of the toolbar.
		toolBarManager.add(new Separator("pincfg-settings"));
		toolBarManager.add(new Separator("pincfg-additions"));
	}

	@Override
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
	    activeEditorPart = part;

	    // config if we changed part to selection stuff
	    if (selectionProvider != null) {
	      // Detach from the previous provider first, so selections in an editor that is no longer
	      // active stop regenerating actions here.
	      selectionProvider.removeSelectionChangedListener(this);
	    }
	    if (part == null) {
	      selectionProvider = null;
	    } else {
	      // The site's selection provider is used without a null check, so the part must supply
	      // one.
	      selectionProvider = part.getSite().getSelectionProvider();
	      selectionProvider.addSelectionChangedListener(this);

	      // initialize per selection stuff
	      //
	      if (selectionProvider.getSelection() != null) {
	        // Replays the selection that already exists so the config actions match it at once,
	        // without waiting for the next change event.
	        selectionChanged(new SelectionChangedEvent(selectionProvider, selectionProvider.getSelection()));
	      }
	    }

	    if (part instanceof GLSPDiagramEditor) {
	      // Each id-to-action entry of the diagram's global actions becomes the site's handler for
	      // that id, routing workbench commands to the diagram.
	      IActionBars actionBars = part.getEditorSite().getActionBars();
	      ((GLSPDiagramEditor) part).getDiagram().getGlobalActions().forEach(actionBars::setGlobalActionHandler);
	    }
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Old actions are removed before the collection is replaced; after that the previous
		// actions could no longer be found.
		if (configMenuManager != null) {
			depopulateManager(configMenuManager, configActions);
		}

		ISelection selection = event.getSelection();

		// The field is replaced even when no menu manager exists, so the next depopulate step
		// looks for exactly these actions.
		configActions = generateConfigActions(selection);

		if (configMenuManager != null) {
			populateManager(configMenuManager, configActions, null);
			configMenuManager.update(true);
		}
	}

	/**
	 * Generates the config actions for the current selection; currently none.
	 */
	protected Collection<IAction> generateConfigActions(ISelection selection) {
		// Returns a fresh empty list on every call, so selectionChanged inserts nothing unless
		// this method is overridden.
		Collection<IAction> result = new ArrayList<IAction>();

		return result;
	}

	/**
	 * Builds one CreateSiblingAction per descriptor, bound to the active editor and the given
	 * selection; a null collection gives an empty list.
	 */
	protected Collection<IAction> generateCreateSiblingActions(Collection<?> descriptors, ISelection selection) {
	    Collection<IAction> result = new ArrayList<IAction>();
	    if (descriptors != null) {
	      for (Object descriptor : descriptors) {
	        result.add(new CreateSiblingAction(activeEditorPart, selection, descriptor));
	      }
	    }

	    return result;
	  }

	/**
	 * Sorts the actions by a quoted marker in their text and inserts each group, after a disabled
	 * header, just before the item whose id is inputs, outputs or inputoutputs, which must already
	 * exist in the manager.
	 */
	protected void populateManager(IContributionManager contributionManager, Collection<? extends IAction> actions,
	      String contributionID) {
	    if (actions != null) {

	    	// INPUT block
	    	List<? extends IAction> inActions = actions.stream().filter(a -> a.getText().contains("\'I\'")).collect(Collectors.toList());
	    	// The header is an action that is always disabled, so it shows as a label that cannot
	    	// be clicked.
	    	if (inActions.size() > 0) {
	    		contributionManager.insertBefore("inputs", new Action("Inputs") {
	    		      @Override
	    		      public boolean isEnabled() {
	    		        return false;
	    		      }
	    		    });

	    		// now add inputs
	    		for (IAction action : inActions) {
	    			// Each insert goes directly before the same anchor, so for actions a1, a2 the
	    			// result is header, a1, a2, anchor, which keeps their order.
	    			contributionManager.insertBefore("inputs", action);
	    		}
	    	}

	    	// OUTPUT block
	    	List<? extends IAction> outActions = actions.stream().filter(a -> a.getText().contains("\'O\'")).collect(Collectors.toList());
	    	if (outActions.size() > 0) {
	    		contributionManager.insertBefore("outputs", new Action("Outputs") {
	    		      @Override
	    		      public boolean isEnabled() {
	    		        return false;
	    		      }
	    		    });
		    	// Appends a separator with id outputs at the end of the manager.
		    	contributionManager.add(new Separator("outputs"));

	    		// now add outputs
	    		for (IAction action : outActions) {
	    			contributionManager.insertBefore("outputs", action);
	    		}
	    	}

	    	// INOUT BLOCK
	    	List<? extends IAction> ioActions = actions.stream().filter(a -> a.getText().contains("\'IO\'")).collect(Collectors.toList());
	    	if (ioActions.size() > 0) {
	    		contributionManager.insertBefore("inputoutputs", new Action("InputOutputs") {
	    		      @Override
	    		      public boolean isEnabled() {
	    		        return false;
	    		      }
	    		    });
		    	contributionManager.add(new Separator("inputoutputs"));

	    		// now add inouts
	    		for (IAction action : ioActions) {
	    			contributionManager.insertBefore("inputoutputs", action);
	    		}
	    	}
	    }
	}

	/**
	 * Removes every item whose action is in the given collection; the header actions made by
	 * populateManager are not in it and stay.
	 */
	protected void depopulateManager(IContributionManager contributionManager, Collection<? extends IAction> actions) {
	    if (actions != null) {
	      // Works on an array copy of the items, so removing an item does not shift the items
	      // still being checked.
	      IContributionItem[] contributionItems = contributionManager.getItems();
	      for (int i = 0; i < contributionItems.length; i++) {
	        IContributionItem contributionItem = contributionItems[i];
	        // Unwraps any number of SubContributionItem layers to reach the item that actually
	        // holds the action.
	        while (contributionItem instanceof SubContributionItem) {
	          contributionItem = ((SubContributionItem) contributionItem).getInnerItem();
	        }

	        if (contributionItem instanceof ActionContributionItem) {
	          IAction action = ((ActionContributionItem) contributionItem).getAction();
	          if (actions.contains(action)) {
	            contributionManager.remove(contributionItem);
	          }
	        }
	      }
	    }
	}

	@Override
	public void menuAboutToShow(IMenuManager menuManager) {
		super.menuAboutToShow(menuManager);
	}

	@Override
	protected void addGlobalActions(IMenuManager menuManager) {
		super.addGlobalActions(menuManager);
	}

	protected boolean removeAllReferencesOnDelete(){
		return true;
	}
}
