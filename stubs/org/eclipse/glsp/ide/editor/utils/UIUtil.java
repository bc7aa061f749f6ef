// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: running code on the display thread.
package org.eclipse.glsp.ide.editor.utils;

import org.eclipse.swt.widgets.Display;

public final class UIUtil {
	private UIUtil() {
	}

	/** Runs the runnable later on the display thread; callable from any thread. */
	public static void asyncExec(final Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
}
