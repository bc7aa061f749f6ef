/*
 * Drives the pin property section with a mocked diagram editor. Its model state maps a label to
 * the example's first pin setting and a node to that setting's pad. The test checks the section's
 * header labels and the texts shown for the setting, and that selecting the pad leaves those texts
 * unchanged. A real shell hosts the controls and is disposed at the end.
 */
package com.st.stellar.pinmap.glsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.glsp.graph.GLabel;
import org.eclipse.glsp.graph.GNode;
import org.eclipse.glsp.graph.GraphFactory;
import org.eclipse.glsp.ide.editor.ui.GLSPDiagramEditor;
import org.eclipse.glsp.server.emf.EMFModelIndex;
import org.eclipse.glsp.server.emf.EMFModelState;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.junit.jupiter.api.Test;

import com.st.stellar.pinmap.pinCfg.PinConfiguration;
import com.st.stellar.pinmap.pinCfg.PinSetting;
import com.st.stellar.pinmap.testsupport.Example;

class PinPropertySectionTest {

	@Test
	void aSelectedPinSettingRendersAPadKeepsTheLastRendering() {
		PinConfiguration configuration = Example.configuration();
		PinSetting setting = configuration.getPinSetting().getModules().get(0).getPins().get(0);
		GLabel label = GraphFactory.eINSTANCE.createGLabel();
		GNode node = GraphFactory.eINSTANCE.createGNode();
		EMFModelState state = mock(EMFModelState.class);
		EMFModelIndex index = mock(EMFModelIndex.class);
		when(state.getIndex()).thenReturn(index);
		when(index.getEObject(label)).thenReturn(Optional.of(setting));
		when(index.getEObject(node)).thenReturn(Optional.of(setting.getPad()));
		// Deep stubs let the chain from editor to diagram to injector be stubbed in one call, so
		// it yields the mocked state.
		GLSPDiagramEditor editor = mock(GLSPDiagramEditor.class, RETURNS_DEEP_STUBS);
		when(editor.getDiagram().getInjector().getInstance(EMFModelState.class)).thenReturn(state);
		TabbedPropertySheetPage page = mock(TabbedPropertySheetPage.class);
		Shell shell = new Shell();
		try {
			// The page is a mock, so its widget factory is stubbed with a real one.
			when(page.getWidgetFactory()).thenReturn(new TabbedPropertySheetWidgetFactory());
			PinPropertySection section = new PinPropertySection();
			section.createControls(shell, page);
			assertEquals(List.of("Pin Specific Information", "Shows the selected pin specific information"),
					texts(shell, Label.class));

			section.setInput(editor, new StructuredSelection(label));
			List<String> rendered = texts(shell, Text.class);
			// containsAll is used, so the order of the texts and any other texts shown do not
			// matter.
			assertTrue(rendered.containsAll(List.of("PIN_USART1_TX", "PA0", "USART1_TX", "output")), "" + rendered);

			section.setInput(editor, new StructuredSelection(node));
			// A pad is not a pin setting, so the section keeps what it showed for the label.
			assertEquals(rendered, texts(shell, Text.class));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Collects the text of every control of the given type, depth first from the control. The cast
	 * assumes the type is Label or Text.
	 */
	private static List<String> texts(Control control, Class<? extends Control> type) {
		List<String> texts = new ArrayList<>();
		if (type.isInstance(control)) {
			texts.add(control instanceof Label ? ((Label) control).getText() : ((Text) control).getText());
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				texts.addAll(texts(child, type));
			}
		}
		return texts;
	}
}
