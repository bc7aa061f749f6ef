// SKELETON: to be written
package com.st.stellar.pinmap.pincfg.glsp.editor.ui;

import org.eclipse.swt.browser.Browser;

public class BrowserContextMenuInstaller {
	public void install(Browser browser) {
	}
}
