/*
 * Opens the diagram editor in a real SWT shell on a copy of the example in a temporary folder. If
 * needed, it first builds an extension registry from plugin.xml and starts the plug-in. It then
 * mocks the editor's site and input and waits until the browser page shows a graph. Tests reach
 * the model state through the editor's injector, run scripts in the page and pump events, and
 * close disposes the shell.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IURIEditorInput;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;
import com.st.stellar.pinmap.testsupport.Example;

/**
 * The diagram editor on a copy of the example, opened as the workbench opens it (createPartControl
 * in a shell), its site mocked. The plug-in's registrations come from its plugin.xml, read into an
 * extension registry, and the plug-in is started.
 */
final class DiagramEditorFixture implements AutoCloseable {
	static final String EDITOR_ID = "com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor";

	final Display display = Display.getDefault();
	final Shell shell = new Shell(display);
	/**
	 * A spy, so that getSite, getEditorSite and getEditorInput can be stubbed on a real editor.
	 */
	final PinCfgGLSPDiagramEditor editor = spy(new PinCfgGLSPDiagramEditor());
	final Path file;

	DiagramEditorFixture(Path folder) throws Exception {
		this(folder, "config.pincfg", UnaryOperator.identity());
	}

	/** On a copy of the example whose file of the name is changed first. */
	DiagramEditorFixture(Path folder, String name, UnaryOperator<String> change) throws Exception {
		startPlugin();
		file = Example.copyTo(folder);
		// The named file is read, changed and written back before the editor opens, so the editor
		// loads the changed text. The identity change leaves the file as copied.
		Files.writeString(folder.resolve(name), change.apply(Files.readString(folder.resolve(name))));
		IEditorSite site = mock(IEditorSite.class);
		when(site.getId()).thenReturn(EDITOR_ID);
		when(site.getShell()).thenReturn(shell);
		// The editor serves as its own selection provider.
		when(site.getSelectionProvider()).thenReturn(editor);
		IURIEditorInput input = mock(IURIEditorInput.class);
		when(input.getURI()).thenReturn(file.toUri());
		// doReturn is used instead of when, so the spy's real methods are not called while
		// stubbing.
		doReturn(site).when(editor).getSite();
		doReturn(site).when(editor).getEditorSite();
		doReturn(input).when(editor).getEditorInput();
		shell.setLayout(new FillLayout());
		shell.setSize(700, 400);
		editor.createPartControl(shell);
		shell.open();
		// The editor counts as ready once the page holds an element of class glsp-graph.
		waitUntil(() -> (Boolean) evaluate("return document.querySelector('.glsp-graph') !== null"));
	}

	static void startPlugin() throws Exception {
		// The registry and the plug-in are made only when none exist, so later fixtures in the
		// same JVM reuse them.
		if (Platform.getExtensionRegistry() == null) {
			Object token = new Object();
			// The same token serves as master and user token, so the registry accepts the
			// contribution added with it.
			IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
			registry.addContribution(new FileInputStream("plugin.xml"),
					ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "plugin.xml", null, token);
			RegistryFactory.setDefaultRegistryProvider(() -> registry);
		}
		if (Activator.getDefault() == null) {
			BundleContext context = mock(BundleContext.class);
			when(context.getBundle()).thenReturn(mock(Bundle.class));
			new Activator().start(context);
		}
		// The diagram resource is pointed at stubs/diagram in the working directory, and this is
		// done on every call.
		when(Activator.getDefault().getBundle().getResource("diagram")).thenReturn(Paths.get("stubs/diagram").toUri().toURL());
	}

	PinCfgModelState state() {
		return (PinCfgModelState) editor.getInjector().getInstance(EMFModelState.class);
	}

	/** Runs the page's script on the element of the id. */
	void onElement(String id, String script) {
		// The id goes unescaped into a double-quoted attribute selector, so it must not contain a
		// double quote.
		editor.getBrowser().execute("document.querySelector('[data-id=\"" + id + "\"]')." + script);
	}

	Object evaluate(String script) {
		return editor.getBrowser().evaluate(script);
	}

	/** Runs the display's pending events. */
	void pump() {
		while (display.readAndDispatch()) {
		}
	}

	/** Runs the display's events until the condition holds (10 s at most). */
	void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is waiting, a 20 ms timer wakes the sleeping display so the condition
			// is checked again.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue(condition.getAsBoolean(), "condition not met within 10 s");
	}

	@Override
	public void close() {
		shell.dispose();
	}
}
