// Stand-in for GLSP's Eclipse IDE integration (org.eclipse.glsp.ide.editor), which no registry serves: the base of command handlers acting on the active GLSP diagram.
package org.eclipse.glsp.ide.editor.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramEditor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Runs {@link #execute(IEclipseContext)} for the active editor when it is a GLSP diagram editor,
 * with the client id of its diagram under {@link #GLSP_CLIENT_ID}.
 */
public abstract class IdeActionHandler extends AbstractHandler {
	public static final String GLSP_CLIENT_ID = "GLSP_CLIENT_ID";

	@Override
	public Object execute(final ExecutionEvent event) {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (editor instanceof GLSPDiagramEditor) {
			IEclipseContext context = EclipseContextFactory.create("GLSP action");
			context.set(GLSP_CLIENT_ID, ((GLSPDiagramEditor) editor).getDiagram().getClientId());
			try {
				execute(context);
			} finally {
				context.dispose();
			}
		}
		return null;
	}

	protected abstract void execute(IEclipseContext context);
}
