// SKELETON: to be written
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IWorkbenchPartSite;

public class BrowserKeyBindingForwarderInstaller {
	private final IWorkbenchPartSite site;

	public BrowserKeyBindingForwarderInstaller(final IWorkbenchPartSite site) {
		this.site = site;
	}

	public void install(final Browser browser) {
	}
}
