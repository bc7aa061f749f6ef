// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the workbench's key bindings while a diagram's Browser has the focus.
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The workbench's key bindings keep working while the drawing has the focus: SWT's Browser
 * reports the keys typed in it as key events of the Browser, which pass the display's filters
 * where the workbench's key binding dispatcher finds them in the site's active contexts. The page
 * must take each key itself, else WebKit hands the keys a page leaves back to the Browser once
 * more and a binding (Ctrl+Z, Ctrl+S) runs again each time.
 */
public class BrowserKeyBindingForwarderInstaller {
	static final String TAKE_KEYS = "document.addEventListener('keydown', function(event) { event.preventDefault(); });";

	private final IWorkbenchPartSite site;

	/**
	 * The site is never read here; GLSP's installer uses it to reach the workbench's key bindings.
	 */
	public BrowserKeyBindingForwarderInstaller(final IWorkbenchPartSite site) {
		this.site = site;
	}

	/** Adds the script to each page the Browser loads. */
	public void install(final Browser browser) {
		browser.addProgressListener(ProgressListener.completedAdapter(event -> browser.execute(TAKE_KEYS)));
	}
}
