// SKELETON: to be written
package org.eclipse.glsp.ide.editor.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.e4.core.contexts.IEclipseContext;

public abstract class IdeActionHandler extends AbstractHandler {
	@Override
	public Object execute(final ExecutionEvent event) {
		return null;
	}

	protected abstract void execute(IEclipseContext context);
}
