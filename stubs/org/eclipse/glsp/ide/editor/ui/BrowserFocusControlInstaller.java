// SKELETON: to be written
package org.eclipse.glsp.ide.editor.ui;

import org.eclipse.swt.browser.Browser;

public class BrowserFocusControlInstaller {
	public void install(final Browser browser) {
	}

	protected void setFocus(final Browser browser) {
	}
}
