package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.builder.impl.GLabelBuilder;
import org.eclipse.glsp.graph.builder.impl.GNodeBuilder;
import org.eclipse.glsp.server.actions.SelectAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISources;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stellar.pinmap.pincfg.glsp.ui.handler.FitToScreenHandler;

/** Selecting in the drawing of the example (MyGLSPDiagramComposite), and fitting it to the view. */
class DiagramSelectionTest {
	@TempDir
	Path folder;
	DiagramEditorFixture fixture;
	/** The selections the editor handed to its listeners. */
	List<ISelection> told = new CopyOnWriteArrayList<>();

	@BeforeEach
	void open() throws Exception {
		fixture = new DiagramEditorFixture(folder);
		fixture.editor.addSelectionChangedListener(event -> told.add(event.getSelection()));
	}

	@AfterEach
	void close() {
		fixture.close();
	}

	static List<String> ids(ISelection selection) {
		return ((List<?>) ((IStructuredSelection) selection).toList()).stream()
				.map(it -> ((GModelElement) it).getId()).collect(Collectors.toList());
	}

	@Test
	void aClickSelectsTheElementClickedOnlyAndTellsTheListeners() {
		fixture.onElement("PA1", "click()");
		fixture.waitUntil(() -> told.size() == 1);
		fixture.onElement("PA3_pin_label", "click()");
		fixture.waitUntil(() -> told.size() == 2);

		assertEquals(List.of("PA3_pin_label"), ids(fixture.editor.getSelection()));
		assertEquals(List.of("PA1"), ids(told.get(0)));
		assertEquals(List.of("PA3_pin_label"), ids(told.get(1)));
	}

	@Test
	void aClickOnThePackageClearsTheSelectionWithoutTellingTheListeners() {
		fixture.onElement("PA1", "click()");
		fixture.waitUntil(() -> told.size() == 1);
		fixture.onElement("LQFP8", "click()");
		fixture.waitUntil(() -> fixture.editor.getSelection().isEmpty());
		fixture.pump();

		assertEquals(1, told.size());
	}

	@Test
	void anUnknownIdSelectsTheElementAroundItsPinLabel() {
		fixture.state().getRoot().getChildren()
				.add(new GNodeBuilder("pin").id("other").add(new GLabelBuilder().id("X_pin_label").build()).build());

		fixture.editor.getDiagram().updateSelection(new SelectAction(List.of("X")));
		fixture.waitUntil(() -> told.size() == 1);

		assertEquals(List.of("other"), ids(fixture.editor.getSelection()));
	}

	/** Every pin of the drawing lies inside the Browser's view. */
	boolean pinsInView() {
		return (Boolean) fixture.evaluate("return Array.from(document.querySelectorAll('.pin')).every(function(e) {"
				+ " var r = e.getBoundingClientRect();"
				+ " return r.left >= 0 && r.top >= 0 && r.right <= innerWidth && r.bottom <= innerHeight; })");
	}

	@Test
	void theFitToScreenCommandFitsTheDrawingIntoTheView() throws Exception {
		fixture.shell.setSize(200, 150);
		fixture.waitUntil(() -> !pinsInView());
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_EDITOR_NAME, fixture.editor);

		new FitToScreenHandler().execute(new ExecutionEvent(null, Map.of(), null, context));

		fixture.waitUntil(this::pinsInView);
		assertTrue(pinsInView());
	}
}
