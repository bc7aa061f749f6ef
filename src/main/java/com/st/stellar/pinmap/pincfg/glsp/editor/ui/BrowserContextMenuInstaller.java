package com.st.stellar.pinmap.pincfg.glsp.editor.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressListener;

/**
 * Makes a right click on a pin select that pin first. The pin's node (a GNode), not the label
 * under the mouse, is selected, because the editor's menu (createBrowserMenu) is only built for a
 * selected node. The browser's own menu does not show, since the editor sets its menu on the
 * Browser.
 */
public class BrowserContextMenuInstaller {

	/**
	 * Runs before the menu shows: a click on the node around the right-clicked element selects it
	 * as a left click would, then the page tells pinContextMenu that the menu may show. The script
	 * is added to each page the Browser loads.
	 */
	static final String SELECT_NODE_ON_RIGHT_CLICK = "document.addEventListener('contextmenu', function(event) {"
			+ " var node = event.target.closest('.glsp-node');"
			+ " if (node) { node.dispatchEvent(new MouseEvent('click', { bubbles: true })); }"
			+ " pinContextMenu();"
			+ " }, true);";

	/** Whether the page has seen the right click that asks for the menu. */
	private boolean menuAsked;

	/**
	 * SWT asks for the Browser's menu as soon as the right button is pressed, before the page has
	 * seen the click, and that menu would be built for the pin selected before: it is dropped. The
	 * page's context menu event, after the script above, asks for the menu again.
	 */
	public void install(Browser browser) {
		// The page's script can call this as pinContextMenu(). The call only records that the menu
		// was asked for.
		new BrowserFunction(browser, "pinContextMenu") {
			@Override
			public Object function(Object[] arguments) {
				menuAsked = true;
				return null;
			}
		};
		// Runs on every completed load, because a newly loaded page no longer has the old page's
		// event listener.
		browser.addProgressListener(ProgressListener.completedAdapter(event -> browser.execute(SELECT_NODE_ON_RIGHT_CLICK)));
		browser.addListener(SWT.MenuDetect, event -> {
			// Only a request that follows the page's call opens the menu. The flag is reset, so
			// the next button press is dropped again.
			event.doit = menuAsked;
			menuAsked = false;
		});
	}
}
