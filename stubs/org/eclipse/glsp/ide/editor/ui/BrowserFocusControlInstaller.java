// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: following the focus of a diagram's Browser.
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * Calls {@link #setFocus(Browser)} each time the drawing takes the focus from another control (a
 * click in it, or traversal) and keeps it, so that subclasses can follow, for instance by
 * activating the editor's part. Not followed: the focus coming back from the Browser's own menu,
 * and a focus only lent to it while the workbench opens another editor, which then takes it.
 */
public class BrowserFocusControlInstaller {
	public void install(final Browser browser) {
		// the control that took the focus last, anywhere in the display
		Widget[] focused = { null };
		Listener focusIn = event -> {
			if (event.widget == browser && focused[0] != browser) {
				browser.getDisplay().asyncExec(() -> {
					if (!browser.isDisposed() && browser.isFocusControl()) {
						setFocus(browser);
					}
				});
			}
			focused[0] = event.widget;
		};
		browser.getDisplay().addFilter(SWT.FocusIn, focusIn);
		browser.addDisposeListener(event -> event.display.removeFilter(SWT.FocusIn, focusIn));
	}

	/** The Browser has the focus; the base does nothing more. */
	protected void setFocus(final Browser browser) {
	}
}
