// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the workbench's key bindings while a diagram's Browser has the focus.
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The workbench's key bindings must keep working while the drawing has the focus. The drawing is
 * plain HTML that takes no keys, and SWT's Browser reports the keys typed in it as key events of
 * the Browser, which pass the display's filters where the workbench's key binding dispatcher
 * finds them in the site's active contexts. So nothing has to be forwarded.
 */
public class BrowserKeyBindingForwarderInstaller {
	private final IWorkbenchPartSite site;

	public BrowserKeyBindingForwarderInstaller(final IWorkbenchPartSite site) {
		this.site = site;
	}

	public void install(final Browser browser) {
	}
}
