/*
 * Handles the fit-to-screen command for one diagram client: finds the editor registered under the
 * client id held in the Eclipse context and, if it is a MyGLSPDiagramComposite, dispatches a
 * FitToScreenAction through it. An editor of another type only logs a warning, and an absent one
 * does nothing.
 */
package com.st.stellar.pinmap.pincfg.glsp.ui.handler;

import com.st.stellar.pinmap.pincfg.glsp.editor.MyGLSPDiagramComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.glsp.ide.editor.handlers.IdeActionHandler;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramComposite;
import org.eclipse.glsp.ide.editor.ui.GLSPIdeEditorPlugin;
import org.eclipse.glsp.server.actions.FitToScreenAction;

public class FitToScreenHandler extends IdeActionHandler {

    protected static Logger LOG = LogManager.getLogger(FitToScreenHandler.class);

    @Override
    protected void execute(IEclipseContext context) {
        final String clientId = (String) context.get("GLSP_CLIENT_ID");
        // An empty Optional means no editor is registered for this id.
        Optional<GLSPDiagramComposite> editor = GLSPIdeEditorPlugin.getDefault().getGLSPEditorRegistry().getGLSPEditor(clientId);

        if(editor.isPresent()) {
            // Checking the type before casting makes another composite type log a warning rather
            // than throw ClassCastException.
            if(MyGLSPDiagramComposite.class.isInstance(editor.get())) {
                MyGLSPDiagramComposite ed = MyGLSPDiagramComposite.class.cast(editor.get());
                // Left empty, so the action carries no element ids.
                List<String> centerOn = new ArrayList<String>();
                ed.getEditor().dispatch(new FitToScreenAction("fit", centerOn, 50.0, 1.0, true));
            } else {
               LOG.warn("Execute failed, could not retrieve active GLSPDiagramEditor");
            }
        }

    }

}
