package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.testsupport.Example;

/** The diagram editor's own copy of its file: problems found in it, reloads after changes outside. */
class EditorResourcesTest {

	@TempDir
	Path folder;

	@Test
	void problemsOfABrokenFile() throws Exception {
		Path file = Example.copyTo(folder);
		Files.writeString(file, Files.readString(file).replace("-> PA2 {", "-> PA2"));
		PinCfgGLSPDiagramEditor editor = new PinCfgGLSPDiagramEditor();

		Resource broken = Example.load(file);
		Diagnostic diagnostic = editor.analyzeResourceProblems(broken, null);
		assertEquals(Diagnostic.ERROR, diagnostic.getSeverity());
		assertTrue(diagnostic.getMessage().contains(broken.getURI().toString()));
		assertEquals(broken.getErrors().size(), diagnostic.getChildren().size());
		assertSame(broken, diagnostic.getData().get(0));

		Resource sound = Example.load(Example.FOLDER.resolve("config.pincfg"));
		assertSame(Diagnostic.OK_INSTANCE, editor.analyzeResourceProblems(sound, null));
		IOException failure = new IOException("unreadable");
		diagnostic = editor.analyzeResourceProblems(sound, failure);
		assertEquals(Diagnostic.ERROR, diagnostic.getSeverity());
		assertSame(failure, diagnostic.getData().get(0));
	}

	@Test
	void changeOutsideIsReloadedUnlessADirtyEditorKeepsItsChanges() throws Exception {
		Path file = Example.copyTo(folder);
		boolean[] dirty = { false };
		PinCfgGLSPDiagramEditor editor = new PinCfgGLSPDiagramEditor() {
			@Override
			public boolean isDirty() {
				return dirty[0];
			}

			@Override
			protected boolean handleDirtyConflict() {
				return false;
			}
		};
		// as init loads the editor's input
		Resource resource = editor.getEditingDomain().getResourceSet()
				.getResource(URI.createFileURI(file.toString()), true);

		rename(file, "PIN_USART1_TX", "PIN_TX");
		editor.changedResources.add(resource);
		editor.handleChangedResources();
		assertEquals("PIN_TX", firstPin(resource));

		dirty[0] = true;
		rename(file, "PIN_TX", "PIN_OTHER");
		editor.handleChangedResources();
		assertEquals("PIN_TX", firstPin(resource));
	}

	private static void rename(Path file, String from, String to) throws IOException {
		Files.writeString(file, Files.readString(file).replace(from, to));
	}

	private static String firstPin(Resource resource) {
		return ((PinConfiguration) resource.getContents().get(0)).getPinSetting().getModules().get(0).getPins().get(0)
				.getName();
	}
}
