/*
 * Tests of the diagram editor's selection, driven through the example configuration that
 * DiagramEditorFixture opens in a fresh temporary folder for each test. Clicks run as script in
 * the drawing through fixture.onElement. Every selection the editor reports to its listeners is
 * appended to told. The drawing updates asynchronously, so each step waits with fixture.waitUntil
 * on told or on the editor's selection before asserting. One test stubs the editor site and mocks
 * the workbench statics, so that init links the editor to a mocked Properties view. The last test
 * shrinks the shell and runs FitToScreenHandler.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.glsp.graph.GModelElement;
import org.eclipse.glsp.graph.builder.impl.GLabelBuilder;
import org.eclipse.glsp.graph.builder.impl.GNodeBuilder;
import org.eclipse.glsp.server.actions.SelectAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

import com.st.stellar.pinmap.pincfg.glsp.editor.listeners.IdentifiableSelectionChangedListener;
import com.st.stellar.pinmap.pincfg.glsp.ui.handler.FitToScreenHandler;

/** Selecting in the drawing of the example (MyGLSPDiagramComposite), and fitting it to the view. */
class DiagramSelectionTest {
	/**
	 * JUnit makes a new folder for each test and deletes it afterwards, so one test's edits never
	 * reach another.
	 */
	@TempDir
	Path folder;
	DiagramEditorFixture fixture;
	/** The selections the editor handed to its listeners. */
	List<ISelection> told = new CopyOnWriteArrayList<>();

	@BeforeEach
	void open() throws Exception {
		fixture = new DiagramEditorFixture(folder);
		// Registered before any test step, so the first click is counted as told.get(0).
		fixture.editor.addSelectionChangedListener(event -> told.add(event.getSelection()));
	}

	@AfterEach
	void close() {
		fixture.close();
	}

	/**
	 * Expects a structured selection holding only GModelElement, and throws ClassCastException
	 * otherwise; the ids keep the selection's order, and an empty selection gives an empty list.
	 */
	static List<String> ids(ISelection selection) {
		return ((List<?>) ((IStructuredSelection) selection).toList()).stream()
				.map(it -> ((GModelElement) it).getId()).collect(Collectors.toList());
	}

	@Test
	void aClickSelectsTheElementClickedOnlyAndTellsTheListeners() {
		// Waiting for the first notification before the second click keeps the two reports in
		// order: told.get(0) is PA1 and told.get(1) is PA3_pin_label.
		fixture.onElement("PA1", "click()");
		fixture.waitUntil(() -> told.size() == 1);
		fixture.onElement("PA3_pin_label", "click()");
		fixture.waitUntil(() -> told.size() == 2);

		// The second click replaces the first: the selection holds the label alone, not PA1 as
		// well.
		assertEquals(List.of("PA3_pin_label"), ids(fixture.editor.getSelection()));
		assertEquals(List.of("PA1"), ids(told.get(0)));
		assertEquals(List.of("PA3_pin_label"), ids(told.get(1)));
	}

	@Test
	void aClickOnThePackageClearsTheSelectionWithoutTellingTheListeners() {
		fixture.onElement("PA1", "click()");
		fixture.waitUntil(() -> told.size() == 1);
		// LQFP8 is the package element; the wait ends once the editor's selection is empty.
		fixture.onElement("LQFP8", "click()");
		fixture.waitUntil(() -> fixture.editor.getSelection().isEmpty());
		// Pumps the queued events, so a late notification from the package click would be counted
		// before told is checked to be still 1.
		fixture.pump();

		assertEquals(1, told.size());
	}

	@Test
	void anUnknownIdSelectsTheElementAroundItsPinLabel() {
		// Adds a node with id other, holding a label with id X_pin_label, straight into the model
		// state's root; no element has the id X.
		fixture.state().getRoot().getChildren()
				.add(new GNodeBuilder("pin").id("other").add(new GLabelBuilder().id("X_pin_label").build()).build());

		// The test expects X, which names no element, to be found through its label X_pin_label
		// and to select that label's parent node, other.
		fixture.editor.getDiagram().updateSelection(new SelectAction(List.of("X")));
		fixture.waitUntil(() -> told.size() == 1);

		assertEquals(List.of("other"), ids(fixture.editor.getSelection()));
	}

	/** Once initialized, the editor hands a click on a pin's label to the Properties view, brought forward. */
	@Test
	void aClickOnAPinLabelReachesThePropertiesView() throws Exception {
		PinCfgGLSPDiagramEditor editor = fixture.editor;
		// The fixture's editor site is a mock, so these stubs give init a page, a context service
		// and a window.
		IEditorSite site = editor.getEditorSite();
		when(site.getPage()).thenReturn(mock(IWorkbenchPage.class));
		when(site.getService(IContextService.class)).thenReturn(mock(IContextService.class));
		when(site.getWorkbenchWindow()).thenReturn(mock(IWorkbenchWindow.class, RETURNS_DEEP_STUBS));
		// With deep stubs, repeating the same call chain returns the same mock, so the page
		// fetched next is the one the editor gets through PlatformUI. Closing the try block
		// restores both classes' real static methods.
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class, RETURNS_DEEP_STUBS);
				MockedStatic<ResourcesPlugin> resources = mockStatic(ResourcesPlugin.class, RETURNS_DEEP_STUBS)) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference reference = mock(IViewReference.class);
			PropertySheet sheet = mock(PropertySheet.class);
			when(reference.getId()).thenReturn(IdentifiableSelectionChangedListener.PROPERTY_VIEW_ID);
			when(reference.getView(true)).thenReturn(sheet);
			// The active page offers one view reference, with the Properties view's id, which
			// resolves to the mocked sheet.
			when(page.getViewReferences()).thenReturn(new IViewReference[] { reference });
			// Runs after all the stubs, so init finds the mocked page and view.
			editor.init(site, editor.getEditorInput());

			fixture.onElement("PA0_pin_label", "click()");
			fixture.waitUntil(() -> told.size() == 1);
			// Lets the hand-off to the sheet, queued after the click, run before it is verified.
			fixture.pump();

			verify(page).bringToTop(sheet);
			// The sheet must receive the editor as the part, and a selection of only the clicked
			// label.
			verify(sheet).selectionChanged(eq(editor), argThat(selection -> ids(selection).equals(List.of("PA0_pin_label"))));
		}
	}

	/** Every pin of the drawing lies inside the Browser's view. */
	boolean pinsInView() {
		// The script's boolean comes back as a Java Boolean; if there are no .pin elements,
		// every() gives true.
		return (Boolean) fixture.evaluate("return Array.from(document.querySelectorAll('.pin')).every(function(e) {"
				+ " var r = e.getBoundingClientRect();"
				+ " return r.left >= 0 && r.top >= 0 && r.right <= innerWidth && r.bottom <= innerHeight; })");
	}

	@Test
	void theFitToScreenCommandFitsTheDrawingIntoTheView() throws Exception {
		// At 200 by 150 pixels, some pin is expected to lie outside the view. Waiting for that
		// first shows the later check passes because of the handler.
		fixture.shell.setSize(200, 150);
		fixture.waitUntil(() -> !pinsInView());
		// The event carries only an application context that names the fixture's editor as the
		// active editor; its command and trigger are null.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_EDITOR_NAME, fixture.editor);

		new FitToScreenHandler().execute(new ExecutionEvent(null, Map.of(), null, context));

		fixture.waitUntil(this::pinsInView);
		assertTrue(pinsInView());
	}
}
