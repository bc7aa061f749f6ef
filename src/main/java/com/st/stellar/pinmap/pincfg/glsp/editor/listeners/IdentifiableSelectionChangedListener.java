/*
 * Forwards selection changes from one workbench part to the Properties view. On each event it
 * finds the Properties view on the active page, creating it if needed, brings it to the front and
 * passes it the selection as if the stored part had made it. Any exception is logged instead of
 * being thrown.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.listeners;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

public class IdentifiableSelectionChangedListener implements ISelectionChangedListener{

	public static final String PROPERTY_VIEW_ID = "org.eclipse.ui.views.PropertySheet";

	static Logger LOGGER = LogManager.getLogger(IdentifiableSelectionChangedListener.class);


	private IWorkbenchPart part;

	public IdentifiableSelectionChangedListener(IWorkbenchPart part) {
		this.part = part;
	}
	public void selectionChanged(final SelectionChangedEvent event){
		try{
			// With no active window or page this chain throws, and the catch below logs it.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference[] refs = page.getViewReferences();
			for (IViewReference r : refs) {
				// Only the first reference with this id that yields a PropertySheet gets the
				// selection; the loop stops there.
				if (r.getId().equals(PROPERTY_VIEW_ID)){
					// Restores the property view if needed.
					IViewPart viewPart = r.getView(true);

					if (viewPart instanceof PropertySheet) {
						PropertySheet propView = (PropertySheet) viewPart;
						page.bringToTop(propView);
						// Passes the stored part, not the event source, as the part the selection
						// belongs to.
						propView.selectionChanged(part, event.getSelection());
						break;
					}
				}
			}

		}catch(Exception e){
			LOGGER.error(e);
		}
	}

}
