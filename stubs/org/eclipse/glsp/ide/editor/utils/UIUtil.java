// SKELETON: to be written
package org.eclipse.glsp.ide.editor.utils;

public final class UIUtil {
	private UIUtil() {
	}

	public static void asyncExec(final Runnable runnable) {
	}
}
