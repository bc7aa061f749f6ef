/*
 * Tests of how the diagram editor treats its own EMF resource. One test checks the diagnostic
 * built from a file that fails to parse, or from a load exception. The other checks how
 * handleChangedResources reacts when the file changes on disk. That test uses an anonymous editor
 * subclass that overrides isDirty, handleDirtyConflict, getInjector and dispatch, so it needs no
 * workbench, and it records each dispatched action in sent.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.glsp.server.actions.Action;
import org.eclipse.glsp.server.features.core.model.RequestModelAction;
import org.eclipse.glsp.server.model.GModelState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.inject.Injector;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pincfg.glsp.editor.outline.OutlinePinMapView;
import com.st.stellar.pinmap.testsupport.Example;

/** The diagram editor's own copy of its file: problems found in it, reloads after changes outside. */
class EditorResourcesTest {

	@TempDir
	Path folder;

	@Test
	void problemsOfABrokenFile() throws Exception {
		Path file = Example.copyTo(folder);
		// Removing the brace after "-> PA2" makes the copied file fail to parse, so the loaded
		// resource carries errors.
		Files.writeString(file, Files.readString(file).replace("-> PA2 {", "-> PA2"));
		PinCfgGLSPDiagramEditor editor = new PinCfgGLSPDiagramEditor();

		Resource broken = Example.load(file);
		// With no exception, the diagnostic comes from the resource's errors alone: severity
		// ERROR, the resource URI in the message, one child per error and the resource as the
		// first data item.
		Diagnostic diagnostic = editor.analyzeResourceProblems(broken, null);
		assertEquals(Diagnostic.ERROR, diagnostic.getSeverity());
		assertTrue(diagnostic.getMessage().contains(broken.getURI().toString()));
		assertEquals(broken.getErrors().size(), diagnostic.getChildren().size());
		assertSame(broken, diagnostic.getData().get(0));

		Resource sound = Example.load(Example.FOLDER.resolve("config.pincfg"));
		// A resource that parsed and has no exception gives the shared OK_INSTANCE itself. An
		// exception alone is enough for ERROR, and the exception becomes the first data item.
		assertSame(Diagnostic.OK_INSTANCE, editor.analyzeResourceProblems(sound, null));
		IOException failure = new IOException("unreadable");
		diagnostic = editor.analyzeResourceProblems(sound, failure);
		assertEquals(Diagnostic.ERROR, diagnostic.getSeverity());
		assertSame(failure, diagnostic.getData().get(0));
	}

	@Test
	void changeOutsideIsReloadedUnlessADirtyEditorKeepsItsChanges() throws Exception {
		Path file = Example.copyTo(folder);
		// A one-element array, so the anonymous subclass reads a value the test changes later.
		boolean[] dirty = { false };
		// The client options the mocked model state hands out; the test expects the reload request
		// to carry this same map.
		Map<String, String> options = Map.of("sourceUri", file.toUri().toString());
		GModelState state = mock(GModelState.class);
		when(state.getClientOptions()).thenReturn(options);
		Injector session = mock(Injector.class);
		when(session.getInstance(GModelState.class)).thenReturn(state);
		List<Action> sent = new ArrayList<>();
		PinCfgGLSPDiagramEditor editor = new PinCfgGLSPDiagramEditor() {
			@Override
			public boolean isDirty() {
				return dirty[0];
			}

			@Override
			protected boolean handleDirtyConflict() {
				return false;
			}

			@Override
			public Injector getInjector() {
				return session;
			}

			@Override
			public CompletableFuture<Void> dispatch(Action action) {
				sent.add(action);
				return CompletableFuture.completedFuture(null);
			}
		};
		// as init makes the Outline and loads the editor's input
		OutlinePinMapView outline = mock(OutlinePinMapView.class);
		// The field is private, so it is set by reflection; renaming it makes getDeclaredField
		// throw NoSuchFieldException.
		Field field = PinCfgGLSPDiagramEditor.class.getDeclaredField("outline");
		field.setAccessible(true);
		field.set(editor, outline);
		// Loading with true puts the file into the editor's own resource set, so the editor
		// reloads this same resource object.
		Resource resource = editor.getEditingDomain().getResourceSet()
				.getResource(URI.createFileURI(file.toString()), true);

		rename(file, "PIN_USART1_TX", "PIN_TX");
		// handleChangedResources works through the resources queued in changedResources.
		editor.changedResources.add(resource);
		editor.handleChangedResources();
		// The editor is clean, so the resource is reloaded from disk, one RequestModelAction is
		// sent with the client options, and the Outline refresh is scheduled.
		assertEquals("PIN_TX", firstPin(resource));
		// the diagram's server reads the file again, then the Outline shows what it read
		assertEquals(options, ((RequestModelAction) sent.get(0)).getOptions());
		verify(outline).scheduleRefresh();

		// Now the editor is dirty and the conflict is refused: the resource keeps PIN_TX and
		// nothing more is dispatched.
		dirty[0] = true;
		rename(file, "PIN_TX", "PIN_OTHER");
		editor.handleChangedResources();
		assertEquals("PIN_TX", firstPin(resource));
		assertEquals(1, sent.size());
	}

	private static void rename(Path file, String from, String to) throws IOException {
		Files.writeString(file, Files.readString(file).replace(from, to));
	}

	private static String firstPin(Resource resource) {
		// Reads the name of the first pin of the first module under the first root; an empty list
		// at any level throws IndexOutOfBoundsException.
		return ((PinConfiguration) resource.getContents().get(0)).getPinSetting().getModules().get(0).getPins().get(0)
				.getName();
	}
}
