// SKELETON: to be written
package org.eclipse.glsp.ide.editor.ui;

public class GLSPIdeEditorPlugin {
	private static final GLSPIdeEditorPlugin INSTANCE = new GLSPIdeEditorPlugin();
	private final GLSPDiagramEditorRegistry registry = new GLSPDiagramEditorRegistry();

	public static GLSPIdeEditorPlugin getDefault() {
		return INSTANCE;
	}

	public GLSPDiagramEditorRegistry getGLSPEditorRegistry() {
		return registry;
	}
}
