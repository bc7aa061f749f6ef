// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: following the focus of a diagram's Browser.
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusListener;

/**
 * Calls {@link #setFocus(Browser)} each time the drawing takes the focus (a click in it, or
 * traversal) and keeps it, so that subclasses can follow, for instance by activating the editor's
 * part. A focus only lent to the Browser is not followed: the workbench gives the focus back to
 * the last focused control while it opens another editor, which then takes it.
 */
public class BrowserFocusControlInstaller {
	public void install(final Browser browser) {
		browser.addFocusListener(FocusListener.focusGainedAdapter(event -> browser.getDisplay().asyncExec(() -> {
			if (!browser.isDisposed() && browser.isFocusControl()) {
				setFocus(browser);
			}
		})));
	}

	/** The Browser has the focus; the base does nothing more. */
	protected void setFocus(final Browser browser) {
	}
}
