// SKELETON: to be written
package org.eclipse.glsp.ide.editor.di;

import org.eclipse.glsp.server.di.ServerModule;

public class IdeServerModule extends ServerModule {
}
