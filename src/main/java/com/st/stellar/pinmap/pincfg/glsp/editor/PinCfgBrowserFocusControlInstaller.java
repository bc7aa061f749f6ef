/*
 * Extends GLSP's browser focus handling: after the embedded diagram browser takes focus, a
 * scheduled UI job makes the given editor the active part of its workbench page. The activation
 * runs after setFocus returns, not inside the focus call.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.glsp.ide.editor.ui.BrowserFocusControlInstaller;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

public class PinCfgBrowserFocusControlInstaller extends BrowserFocusControlInstaller{
	private IEditorPart editor;

	public PinCfgBrowserFocusControlInstaller(IEditorPart editor) {
		this.editor = editor;
	}
	
	@Override
	protected void setFocus(Browser browser) {
		super.setFocus(browser);
		
        UIJob updateJob = new UIJob("Select") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
        		IWorkbenchPage page = editor.getSite().getPage();

        		if (page != null) {
        			// Activates the part that owns the editor's site, provided the site has a
        			// page.
        			page.activate(editor.getSite().getPart());
        		}

        		return Status.OK_STATUS;
            }
        };
        updateJob.schedule();
        
	}
	

}
