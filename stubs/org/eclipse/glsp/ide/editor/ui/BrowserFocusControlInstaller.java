// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: following the focus of a diagram's Browser.
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusListener;

/**
 * Calls {@link #setFocus(Browser)} each time the drawing takes the focus (a click in it, or
 * traversal), so that subclasses can follow, for instance by activating the editor's part.
 */
public class BrowserFocusControlInstaller {
	public void install(final Browser browser) {
		browser.addFocusListener(FocusListener.focusGainedAdapter(event -> setFocus(browser)));
	}

	/** The Browser has the focus; the base does nothing more. */
	protected void setFocus(final Browser browser) {
	}
}
