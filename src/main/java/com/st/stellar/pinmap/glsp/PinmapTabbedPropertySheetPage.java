/*
 * A tabbed property page that also listens directly to a pin configuration editor's selection and
 * brings the Properties view forward on each selection change. The constructor registers a
 * listener when the contributor is a PinCfgGLSPDiagramEditor, and dispose removes it and clears
 * the editor reference. selectionChanged asks for the view to be shown, then hands the selection
 * to the tabbed page. showPropertyView either shows the view at once or schedules a UI job to do
 * it.
 */
package com.st.stellar.pinmap.glsp;

import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class PinmapTabbedPropertySheetPage extends TabbedPropertySheetPage implements
INullSelectionListener {

	/**
	 * Non-null only from construction to dispose, and only when the contributor is the pin editor;
	 * the listener checks it.
	 */
	private PinCfgGLSPDiagramEditor editor;
	/**
	 * Kept so that dispose can remove the same listener instance it registered.
	 */
	private ISelectionChangedListener editorSelectionListener;

	public PinmapTabbedPropertySheetPage(ITabbedPropertySheetPageContributor tabbedPropertySheetPageContributor) {
		super(tabbedPropertySheetPageContributor);
		
		// Only the pin editor feeds its selection here, until the page is disposed; other
		// contributors rely on the workbench selection service alone.
		if (tabbedPropertySheetPageContributor instanceof PinCfgGLSPDiagramEditor) {
			editor = (PinCfgGLSPDiagramEditor) tabbedPropertySheetPageContributor;
			editor.addSelectionChangedListener(editorSelectionListener = new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							// Passes a null part, which the superclass receives as is. The editor
							// hands selections on later, so one that comes once this page is
							// disposed is dropped.
							if (editor != null) {
								PinmapTabbedPropertySheetPage.this.selectionChanged(null, event.getSelection());
							}
						}
					});
		}
	}

	@Override
	public void dispose() {
		if (editor != null) {
			editor.removeSelectionChangedListener(editorSelectionListener);
			editor = null;
		}
		super.dispose();
	}

	@Override
    public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
		// Accepts only structured selections; anything else, null included, fails the assertion
		// before the view is shown.
		Assert.isTrue(selection instanceof IStructuredSelection);
		
		// Uses the delayed variant, so the view is shown later by a UI job, after this call has
		// passed the selection on.
		showPropertyView();
		super.selectionChanged(part, selection);
    }

    /**
     * Gets the active page of the active workbench window and shows the Properties view as
     * visible, without activating it. It returns CANCEL_STATUS if the lookup throws or the view
     * cannot be created, and OK_STATUS when there is no window or page and nothing is shown.
     */
    private static IStatus showPropView() {
        IWorkbenchPage page = null;
        try {
            final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            if (workbenchWindow != null) {
                page = workbenchWindow.getActivePage();
            }
        } catch (Exception e) {
            return Status.CANCEL_STATUS;
        }
        try {
            if (page != null) {
                page.showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
            }
        } catch (PartInitException e) {
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    public static void showPropertyView() {
        // Delayed by default, so the view is opened from a scheduled UI job instead of inside the
        // caller's own call.
        showPropertyView(/* delayed */true);
    }

    public static void showPropertyView(boolean delayed) {
        if (delayed) {
            // The job's run method executes on the UI thread; schedule returns at once, and the
            // status goes to the job framework.
            UIJob uiJob = new UIJob("showPropertyView") { //$NON-NLS-1$
                @Override
                public IStatus runInUIThread(final IProgressMonitor monitor) {
                    return showPropView();
                }
            };
            uiJob.schedule();
        } else {
            // Runs in the caller's thread, and the returned status is discarded.
            showPropView();
        }
    }
	
    @Override
    public void setActionBars(IActionBars actionBars) {
    	super.setActionBars(actionBars);
    }
}
