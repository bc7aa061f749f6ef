/*
 * Starts the GLSP server for pin-configuration diagrams inside Eclipse: it builds an IDE server
 * module with the Eclipse diagram module, serves client resources from the bundle's diagram
 * folder, and registers under the id pincfg.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import java.net.URL;

import org.eclipse.glsp.ide.editor.GLSPServerManager;
import org.eclipse.glsp.ide.editor.di.IdeServerModule;
import org.eclipse.glsp.server.di.ServerModule;

public class PinCfgServerManager extends GLSPServerManager {

  @Override
  public ServerModule configureServerModule() {
    return new IdeServerModule()
      // Eclipse-specific diagram module
      .configureDiagramModule(new PinCfgEclipseDiagramModule());
  }

  @Override
  public URL getResourceURL() {
    // Served from the bundle's 'diagram' folder
    return Activator.getDefault().getBundle().getResource("diagram");
  }

  @Override
  public String getGlspId() {
    return "pincfg";
  }
}
