/*
 * Tests the diagram editor's action bar contributor. It checks the group markers it puts on a
 * toolbar. It also checks that activating an editor hands the diagram's undo, redo and select-all
 * actions to the editor's action bars and registers the contributor for selection changes.
 */
package com.st.stellar.pinmap.pincfg.glsp.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.glsp.ide.editor.ui.GLSPDiagramEditor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;

class ActionBarContributorTest {

	@Test
	void toolbarGroups() {
		ToolBarManager toolBar = new ToolBarManager();
		new PinCfgGLSPDiagramActionBarContributor().contributeToToolBar(toolBar);
		// Only group markers are kept, in toolbar order, so the assertion checks their order too.
		List<String> groups = Arrays.stream(toolBar.getItems()).filter(IContributionItem::isGroupMarker)
				.map(IContributionItem::getId).toList();
		assertEquals(List.of("pincfg-settings", "pincfg-additions"), groups);
	}

	@Test
	void theDiagramsGlobalActionsGoOnTheEditorsActionBars() {
		// Deep stubs let getDiagram().getGlobalActions() be stubbed as one chain.
		GLSPDiagramEditor editor = mock(GLSPDiagramEditor.class, RETURNS_DEEP_STUBS);
		IEditorSite site = mock(IEditorSite.class);
		ISelectionProvider selectionProvider = mock(ISelectionProvider.class);
		IActionBars actionBars = mock(IActionBars.class);
		// Both site getters return the same mock, so the contributor reaches the same action bars
		// and selection provider through either one.
		when(editor.getSite()).thenReturn(site);
		when(editor.getEditorSite()).thenReturn(site);
		when(site.getSelectionProvider()).thenReturn(selectionProvider);
		// The selection provider answers with an empty selection instead of the mock's null.
		when(selectionProvider.getSelection()).thenReturn(StructuredSelection.EMPTY);
		when(site.getActionBars()).thenReturn(actionBars);
		// These are empty subclasses because Action is abstract.
		IAction undo = new Action("Undo") {
		};
		IAction redo = new Action("Redo") {
		};
		IAction selectAll = new Action("Select all") {
		};
		when(editor.getDiagram().getGlobalActions()).thenReturn(Map.of(ActionFactory.UNDO.getId(), undo,
				ActionFactory.REDO.getId(), redo, ActionFactory.SELECT_ALL.getId(), selectAll));

		PinCfgGLSPDiagramActionBarContributor contributor = new PinCfgGLSPDiagramActionBarContributor();
		contributor.setActiveEditor(editor);

		verify(actionBars).setGlobalActionHandler(ActionFactory.UNDO.getId(), undo);
		verify(actionBars).setGlobalActionHandler(ActionFactory.REDO.getId(), redo);
		verify(actionBars).setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAll);
		// The contributor itself is the listener, so it must implement the selection-changed
		// listener.
		verify(selectionProvider).addSelectionChangedListener(contributor);
		assertSame(editor, contributor.getActiveEditor());
	}
}
