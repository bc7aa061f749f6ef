/*
 * Tests the OutlinePinMapView page against a mocked editor: the tree of families, peripherals,
 * functions and pads built from the example configuration, the name and pad filters, the link to
 * the diagram's selection, and the update after a model change. open stubs what the page reads
 * (the model state through the injector, a diagram whose model is already initialized, and the
 * configuration). It then creates the page in a new shell and dispatches events until the queue is
 * empty, so pending UI work runs before the tree is read.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isA;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.glsp.ide.editor.ui.GLSPDiagramComposite;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.google.inject.Injector;
import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pincfg.glsp.editor.Activator;
import com.st.stellar.pinmap.pincfg.glsp.editor.PinCfgGLSPDiagramEditor;
import com.st.stellar.pinmap.pincfg.glsp.editor.ResetSelection;
import com.st.stellar.pinmap.pincfg.glsp.server.model.PinCfgModelState;
import com.st.stellar.pinmap.testsupport.Example;

/** The Outline of the example's configuration, in a shell, for a mocked editor. */
class OutlinePinMapViewTest {
	/**
	 * Written in describe's form: an item's text, then its children in braces. For example, PA0
	 * carries USART1_TX, so PA[0] shows "Assigned on PA[0]" under USART1_TX and "PA[0] assigned to
	 * USART1_TX" under ADC1_IN0.
	 */
	static final String TREE = "ADC{ADC1{ADC1_IN0{PA[0] assigned to USART1_TX, PB[1] assigned to USART1_RX}, "
			+ "ADC1_IN1{PB[0]}}}, USART (2){USART1{USART1_RX{PA[1], Assigned on PB[1]}, "
			+ "USART1_TX{Assigned on PA[0], PA[3]}}, USART2{USART2_RX{Assigned on PA[2], PA[3]}, "
			+ "USART2_TX{PA[1], PA[2] assigned to USART2_RX}}}";

	/** Opens the page's tree viewer to the test. */
	static class View extends OutlinePinMapView {
		View(PinCfgGLSPDiagramEditor editor) {
			super(editor);
		}

		Tree widget() {
			return getTreeViewer().getTree();
		}

		String tree() {
			// Expands everything first, so the items of nodes that were never opened exist for
			// describe to read.
			getTreeViewer().expandAll();
			return describe(widget().getItems());
		}
	}

	PinConfiguration configuration;
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own editor mock.
	 */
	PinCfgGLSPDiagramEditor editor = mock(PinCfgGLSPDiagramEditor.class);
	Shell shell;
	View view;

	@BeforeAll
	static void startPlugin() throws Exception {
		// Creates the display on this thread, so Display.getCurrent() in dispatchEvents is not
		// null.
		Display.getDefault();
		// Starts the plugin once, with a mocked bundle context, so Activator.getDefault() is set
		// before any page is made.
		if (Activator.getDefault() == null) {
			BundleContext context = mock(BundleContext.class);
			when(context.getBundle()).thenReturn(mock(Bundle.class));
			new Activator().start(context);
		}
	}

	@BeforeEach
	void open() {
		open(Example.configuration());
	}

	void open(PinConfiguration configuration) {
		this.configuration = configuration;
		PinCfgModelState state = mock(PinCfgModelState.class);
		when(state.getPinConfiguration()).thenReturn(configuration);
		Injector injector = mock(Injector.class);
		when(injector.getInstance(EMFModelState.class)).thenReturn(state);
		GLSPDiagramComposite diagram = mock(GLSPDiagramComposite.class);
		// An already completed future, so work waiting for the model to be initialized runs at
		// once.
		when(diagram.onceModelInitialized()).thenReturn(CompletableFuture.completedFuture(null));
		when(editor.getDiagram()).thenReturn(diagram);
		when(editor.getInjector()).thenReturn(injector);
		when(editor.getPinConfiguration()).thenReturn(configuration);
		// getCategories runs its real code on the mock, so the tree's grouping is computed for
		// real.
		when(editor.getCategories(any())).thenCallRealMethod();
		shell = new Shell();
		view = new View(editor);
		view.createControl(shell);
		dispatchEvents();
	}

	@AfterEach
	void close() {
		view.dispose();
		shell.dispose();
	}

	static void dispatchEvents() {
		// readAndDispatch returns false once no event is queued; the loop never sleeps.
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	static String describe(TreeItem[] items) {
		return Arrays.stream(items)
				.map(it -> it.getText() + (it.getItemCount() == 0 ? "" : "{" + describe(it.getItems()) + "}"))
				.collect(Collectors.joining(", "));
	}

	String roots() {
		return Arrays.stream(view.widget().getItems()).map(TreeItem::getText)
				.collect(Collectors.joining(", "));
	}

	/**
	 * The index counts the children of the page's control: 0 is the name filter and 1 the pad
	 * filter. A child that is not a Text throws ClassCastException.
	 */
	void filter(int field, String text) {
		((Text) ((Composite) view.getControl()).getChildren()[field]).setText(text);
	}

	@Test
	void showsFamiliesPeripheralsFunctionsAndPads() {
		assertEquals(TREE, view.tree());
	}

	@Test
	void nameFilter() {
		// The wildcard in "usart*" keeps only the USART family.
		filter(0, "usart*");
		assertEquals("USART (2)", roots());
		filter(0, "zzz");
		assertEquals("", roots());
		// a pad's name alone keeps the family and peripheral above it
		filter(0, "pa1");
		assertEquals("USART (2){USART1{USART1_RX{PA[1]}}, USART2{USART2_TX{PA[1]}}}", view.tree());
		// regex characters match themselves
		filter(0, "usart(");
		assertEquals("", roots());
		filter(0, "");
		assertEquals("ADC, USART (2)", roots());
	}

	@Test
	void padFilter() {
		filter(1, "pa1");
		assertEquals("USART (2){USART1{USART1_RX{PA[1]}}, USART2{USART2_TX{PA[1]}}}", view.tree());
		filter(1, "pz9");
		assertEquals("", roots());
		filter(1, "pa(");
		assertEquals("", roots());
		filter(1, "");
		assertEquals("ADC, USART (2)", roots());
	}

	@Test
	void aPadFunctionThatTheDeviceLacksIsLeftOut(@TempDir Path folder) throws IOException {
		// Closes the page opened before the test, then reopens it on a copy whose device file adds
		// ADC1_IN9 to a pad; the tree must equal TREE.
		close();
		Path config = Example.copyTo(folder);
		Path device = folder.resolve("device.pinmap");
		Files.writeString(device, Files.readString(device).replace("ADC1_IN1 input", "ADC1_IN1 input ADC1_IN9 input"));
		open((PinConfiguration) Example.load(config).getContents().get(0));
		assertEquals(TREE, view.tree());
	}

	@Test
	void linkedSelectionHighlightsInTheDiagram() {
		view.tree();
		// Second root (USART), its first peripheral (USART1), its second function (USART1_TX);
		// that function's first child is the "Assigned on PA[0]" pad.
		TreeItem function = view.widget().getItem(1).getItem(0).getItem(1);
		Object pad = function.getItem(0).getData();
		view.setLinkWithEditor(true);
		view.setSelection(new StructuredSelection(pad));
		// Selecting a pad highlights it with true; selecting a function passes false; an empty
		// selection sends a ResetSelection with false.
		verify(editor).updateMicro(argThat(it -> ((IStructuredSelection) it).getFirstElement() == pad), eq(true));
		view.setSelection(new StructuredSelection(function.getData()));
		verify(editor).updateMicro(any(IStructuredSelection.class), eq(false));
		view.setSelection(StructuredSelection.EMPTY);
		verify(editor).updateMicro(isA(ResetSelection.class), eq(false));

		view.setLinkWithEditor(false);
		// Clears the earlier calls, so never() checks only the calls made after unlinking.
		clearInvocations(editor);
		view.setSelection(new StructuredSelection(pad));
		verify(editor, never()).updateMicro(any(), anyBoolean());
	}

	@Test
	void followsTheModel() {
		view.tree();
		// clear PIN_USART2_RX (PA2)
		configuration.getPinSetting().getModules().get(0).getPins().remove(1);
		// No refresh is requested; the tree must follow the model change once the queued events
		// run.
		dispatchEvents();
		// PA2 loses both marks: "Assigned on PA[2]" under USART2_RX and "assigned to USART2_RX"
		// under USART2_TX.
		assertEquals(TREE.replace("Assigned on PA[2]", "PA[2]").replace("PA[2] assigned to USART2_RX", "PA[2]"),
				view.tree());
	}
}
